/*
 * Maps a home partition entry, whose public fields hold the response values, field by field into a
 * new HomePartition domain object.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.HomePartition;

public class HomePartitionWrapper implements Convertible<HomePartition> {
    public int id;
    public String name;
    public int sortIndex;
    public String url;
    public String action;
    public int isDeleted;
    public String minVersion;
    public int status;
    public String dataPoint;
    public String dataType;
    public long dataTypeId;
    public int label;


    @Override
    public HomePartition convert() {
        HomePartition home = new HomePartition();
        home.setAction(action);
        home.setUrl(url);
        home.setId(id);
        home.setIsDeleted(isDeleted);
        home.setMinVersion(minVersion);
        home.setName(name);
        home.setSortIndex(sortIndex);
        home.setStatus(status);
        home.setDataPoint(dataPoint);
        home.setLabel(label);
        // The value returned by setDataType receives setDataTypeId, so both type fields are set in
        // one chained statement.
        home.setDataType(dataType).setDataTypeId(dataTypeId);
        return home;
    }
}
