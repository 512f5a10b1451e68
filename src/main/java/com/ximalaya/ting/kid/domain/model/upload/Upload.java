/*
 * Plain holder of three public strings. toString wraps each value in quotes, so a null shows as
 * 'null'.
 */
package com.ximalaya.ting.kid.domain.model.upload;

public class Upload {

    public String md5;
    public String ctx;
    public String serverIp;

    @Override
    public String toString() {
        return "Upload{" +
                "md5='" + md5 + '\'' +
                ", ctx='" + ctx + '\'' +
                ", serverIp='" + serverIp + '\'' +
                '}';
    }
}
