/*
 * Assigns the injected TracksUseCase to a repository; the field is package-private, so this class
 * must stay in the same package.
 */
package com.ximalaya.ting.kid.preload.repository;

import com.ximalaya.ting.kid.domain.rx.recommend.TracksUseCase;

public final class TrackRepositoryInjector {

    public static void setTrackService(TrackRepository injectionTarget, TracksUseCase trackService) {
        injectionTarget.trackService = trackService;
    }
}
