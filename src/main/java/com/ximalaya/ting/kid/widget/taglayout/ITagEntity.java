package com.ximalaya.ting.kid.widget.taglayout;

/**
 * One label shown by TagLayout / TagView.
 */
public interface ITagEntity {

    String getTagString();
}
