/*
 * Read-only video entry with getters only; the class never assigns its fields, so an unset page
 * reads 0.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 知识讲解视频：名称、视频地址(视频 id 或书内相对路径)与所在页码
 */
public class Knowledges implements Serializable {

    private String name;
    private String video;
    private int page;

    public String getName() {
        return name;
    }

    public String getVideo() {
        return video;
    }

    public int getPage() {
        return page;
    }
}
