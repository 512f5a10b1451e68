/*
 * Assigns ContentViewModel's package-private repository field, letting injection code supply the
 * use case from outside the class.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import com.ximalaya.ting.kid.domain.rx.recommend.ContentDetailUseCase;

public final class ContentViewModelInjector {

    public static void injectRepository(ContentViewModel instance,
                                        ContentDetailUseCase repository) {
        instance.repository = repository;
    }
}
