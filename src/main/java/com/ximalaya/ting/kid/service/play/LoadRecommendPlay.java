package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

/**
 * 该接口用于回调参数.
 */
public interface LoadRecommendPlay$PlayCallback {

    /**
     * Single abstract method, so a lambda or method reference can implement it.
     */
    void callback(ConcreteTrack track);
}
