/*
 * Single no-argument callback signalling that children data has changed.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface ChildrenListener {
    void onChildrenChanged();
}
