package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 知识讲解视频：名称与视频地址(视频 id 或书内相对路径)
 */
public class Knowledges implements Serializable {

    private String name;
    private String video;

    public String getName() {
        return name;
    }

    public String getVideo() {
        return video;
    }
}
