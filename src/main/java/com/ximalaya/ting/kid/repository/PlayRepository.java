package com.ximalaya.ting.kid.repository;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/**
 * Play data for one album page. The page calls release when it is destroyed.
 */
public class PlayRepository {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Inject
    public PlayRepository() {
    }

    /**
     * Cancels the requests still running for the page.
     */
    public void release() {
        disposables.clear();
    }
}
