/*
 * Single no-argument callback signalling that the XiPoint value has changed.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface XiPointListener {

    void onXiPointChanged();
}
