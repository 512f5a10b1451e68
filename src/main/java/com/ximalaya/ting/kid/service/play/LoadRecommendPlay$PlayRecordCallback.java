package com.ximalaya.ting.kid.service.play;

import com.ximalaya.ting.kid.domain.model.userdata.PlayRecord;

/**
 * Package-private; only classes in this package can use it.
 */
interface LoadRecommendPlay$PlayRecordCallback {

    void callback(PlayRecord playRecord);
}
