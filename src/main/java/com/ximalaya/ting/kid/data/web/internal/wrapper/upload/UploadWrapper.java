/*
 * Holds the response of an upload request. convert copies md5, ctx and serverIp into an Upload,
 * while ret and msg stay only on the wrapper and in toString.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.Upload;

public class UploadWrapper implements Convertible<Upload> {
    public int ret;
    public String msg;
    public String md5;
    public String ctx;
    public String serverIp;

    public UploadWrapper() {
    }

    @Override
    public String toString() {
        return "UploadWrapper{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", md5='" + md5 + '\'' +
                ", ctx='" + ctx + '\'' +
                ", serverIp='" + serverIp + '\'' +
                '}';
    }

    @Override
    public Upload convert() {
        Upload upload = new Upload();
        upload.md5 = this.md5;
        upload.ctx = this.ctx;
        upload.serverIp = this.serverIp;
        return upload;
    }
}
