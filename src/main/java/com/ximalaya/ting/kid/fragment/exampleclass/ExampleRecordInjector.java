/*
 * Static setters that assign an ExampleUnitItemTask and a PostExampleUnitItemTask to
 * ExampleRecordFragment's package-visible exampleItemInfoUseCase and postExampleItemUseCase
 * fields. Neither setter checks its argument, so a null task is stored as given, and the two calls
 * do not depend on each other.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask;
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask;

public final class ExampleRecordInjector {
    public static void setExampleItemInfoUseCase(ExampleRecordFragment fragment,
                                                 ExampleUnitItemTask exampleItemInfoUseCase) {
        fragment.exampleItemInfoUseCase = exampleItemInfoUseCase;
    }

    public static void setPostExampleItemUseCase(ExampleRecordFragment fragment,
                                                 PostExampleUnitItemTask postExampleItemUseCase) {
        fragment.postExampleItemUseCase = postExampleItemUseCase;
    }
}
