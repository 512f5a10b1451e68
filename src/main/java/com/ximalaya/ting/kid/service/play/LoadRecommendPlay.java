/*
 * Declares two single-method callback interfaces, one taking a ConcreteTrack and a package-private
 * one taking a PlayRecord.
 */
package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

public class LoadRecommendPlay {

    /**
     * 该接口用于回调参数.
     */
    public interface PlayCallback {

        void callback(ConcreteTrack track);
    }

    interface PlayRecordCallback {

        void callback(PlayRecord playRecord);
    }
}
