package com.ximalaya.ting.kid.repository;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

/**
 * Album data for one album page. The page calls release when it is destroyed.
 */
public class AlbumRepository {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Inject
    public AlbumRepository() {
    }

    /**
     * Cancels the requests still running for the page.
     */
    public void release() {
        disposables.clear();
    }
}
