/*
 * Callback reporting an item's new subscribed flag along with its numeric id.
 */
package com.ximalaya.ting.kid.domain.service.listener;

public interface SubsTrackStateListener {
    void onSubsTrackStateChanged(boolean subscribed, long id);
}
