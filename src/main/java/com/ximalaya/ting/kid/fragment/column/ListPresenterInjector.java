/*
 * Hands a ColumnsUseCase to a ListPresenter by writing it directly into the presenter field.
 */
package com.ximalaya.ting.kid.fragment.column;

import com.ximalaya.ting.kid.domain.rx.recommend.ColumnsUseCase;

public final class ListPresenterInjector {

    public static void inject(ListPresenter object,
                              ColumnsUseCase useCase) {
        object.presenter = useCase;
    }

}
