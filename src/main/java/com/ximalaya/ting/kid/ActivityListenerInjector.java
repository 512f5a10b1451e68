/*
 * Static setters that write a recommend-album use case or a punch observer task straight into
 * fields of the given MainActivity, with no null or state checks.
 */
package com.ximalaya.ting.kid;

import com.ximalaya.ting.kid.domain.rx.recommend.NewerRecommendAlbumUseCase;
import com.ximalaya.ting.kid.domain.rx.task.punch.ConditionPunchObserverTask;

public final class ActivityListenerInjector {

    public static void setStateListener(MainActivity activity, NewerRecommendAlbumUseCase newerRecommendAlbumUseCase) {
        activity.recommendRepository = newerRecommendAlbumUseCase;
    }

    public static void setEventListener(MainActivity activity, ConditionPunchObserverTask observerTask) {
        activity.punchObserver = observerTask;
    }

}
