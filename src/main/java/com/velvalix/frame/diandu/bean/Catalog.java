/*
 * Catalog node whose private fields have getters but no setters or value constructor, so the class
 * never assigns them and unset pages read 0.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 目录节点：章节 id、名称与所占页码范围(含两端)
 */
public class Catalog implements Serializable {
    private String nodeID;
    private String nodeName;
    private int startPage;
    private int endPage;

    public String getNodeID() {
        return nodeID;
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getEndPage() {
        return endPage;
    }
}
