/* Stand-in for the framework downloader's description of one download. */
package com.velvalix.frame.download.data;

public class DownloadData {

    private String id;
    private String url;
    /** Folder the file goes to. */
    private String path;
    /** File name; taken from the URL when empty. */
    private String name;
    private int childTaskCount = 1;
    private int type;

    public DownloadData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Parallel connections wanted; this downloader always uses one. */
    public void setChildTaskCount(int childTaskCount) {
        this.childTaskCount = childTaskCount;
    }

    /** 0 direct download, 3 other; kept for the caller, the transfer is the same. */
    public void setType(int type) {
        this.type = type;
    }
}
