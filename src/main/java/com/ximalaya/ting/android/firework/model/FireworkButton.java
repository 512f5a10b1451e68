package com.ximalaya.ting.android.firework.model;

import java.io.Serializable;

/**
 * A clickable region of a firework. x1..x2 and y1..y2 are fractions of the image size; jumpUrl is
 * opened when the region is touched.
 */
public class FireworkButton implements Serializable {
    public int id;
    public String name;
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    public String jumpUrl;

    @Override
    public String toString() {
        return "FireworkButton{id=" + id + ", name=" + name + ", jumpUrl=" + jumpUrl + "}";
    }
}
