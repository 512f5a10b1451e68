/*
 * Mutable bean for one home partition entry, covering its navigation target, ordering, version
 * gate, status and label badge. Most setters return void, but setDataType and setDataTypeId return
 * this so the data type pair can be set in one chain. label takes one of the NO_, NEW_ or
 * HOT_LABEL constants.
 */
package com.ximalaya.ting.kid.domain.model.column;

public class HomePartition {

    /**
     * Codes for label. A new instance starts at 0, which is NO_LABEL.
     */
    public static final int NO_LABEL  = 0;
    public static final int NEW_LABEL = 1;
    public static final int HOT_LABEL = 2;

    private int id;
    private String name;
    private String url;
    private String action;
    private String dataPoint;
    /**
     * Kept as a raw String. Nothing here compares it with a version.
     */
    private String minVersion;
    /**
     * Nothing here sorts by this value; it is only stored and returned.
     */
    private int sortIndex;
    /**
     * 0------------无标签
     * 1------------new标签
     * 2------------hot标签
     */
    private int label;
    /**
     * isDeleted and status are raw ints with no constants or checks in this class.
     */
    private int isDeleted;
    private int status;
    private String dataType;
    private long dataTypeId;

    public String getAction() {
        return action;
    }

    public String getDataPoint() {
        return dataPoint;
    }

    public String getDataType() {
        return dataType;
    }

    public long getDataTypeId() {
        return dataTypeId;
    }

    public int getId() {
        return id;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public int getLabel() {
        return label;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public String getName() {
        return name;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setDataPoint(String dataPoint) {
        this.dataPoint = dataPoint;
    }

    /**
     * Returns this for chaining, e.g. p.setDataType(t).setDataTypeId(id), unlike the void setters.
     */
    public HomePartition setDataType(String dataType) {
        this.dataType = dataType;
        return this;
    }

    public HomePartition setDataTypeId(long dataTypeId) {
        this.dataTypeId = dataTypeId;
        return this;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setLabel(int label) {
        this.label = label;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
