package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

/**
 * Reply of the make-file step of an upload: the url of the finished file.
 */
public class FileMakeWrapper {

    public String fileUrl;
}
