package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.UploadToken;

/**
 * Holds the response of an upload token request. convert keeps only the token and the converted
 * strategy; ret and msg appear only in toString.
 */
public class TokenWrapper implements Convertible<UploadToken> {
    public int ret;
    public String msg;
    public String token;
    public StrategyWrapper strategy;

    public TokenWrapper() {
    }

    @Override
    public String toString() {
        return "TokenWrapper{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", token='" + token + '\'' +
                ", strategy=" + strategy +
                '}';
    }

    @Override
    public UploadToken convert() {
        UploadToken uploadToken = new UploadToken();
        uploadToken.token = this.token;
        // strategy must be non-null, or this call throws NullPointerException. It is converted by
        // its own convert method.
        uploadToken.strategy = this.strategy.convert();
        return uploadToken;
    }
}
