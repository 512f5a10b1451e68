/*
 * Callback reporting a resource's new collected flag together with its ResId.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.ResId;

public interface CollectionStateListener {
    void onCollectionStateChanged(boolean isCollected, ResId resId);
}
