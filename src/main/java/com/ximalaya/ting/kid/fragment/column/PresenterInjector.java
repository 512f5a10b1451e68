/*
 * Hands a ColumnItemsUseCase to a SubscriptionPresenter by writing it directly into its
 * columnItems field.
 */
package com.ximalaya.ting.kid.fragment.column;

import com.ximalaya.ting.kid.domain.rx.recommend.ColumnItemsUseCase;

public final class PresenterInjector {

    public static void inject(SubscriptionPresenter object,
                              ColumnItemsUseCase useCase) {
        object.columnItems = useCase;
    }

}
