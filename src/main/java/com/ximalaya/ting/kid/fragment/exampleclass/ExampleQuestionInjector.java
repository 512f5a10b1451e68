/*
 * Static setters that fill ExampleQuestionFragment's two package-visible task fields,
 * getExampleItemInfo with an ExampleUnitItemTask and postExampleItemInfo with a
 * PostExampleUnitItemTask. The setter names end in Loader while the fields do not. Each is an
 * unchecked assignment, so a null argument is stored as given.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask;
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask;

public final class ExampleQuestionInjector {
    public static void setExampleItemInfoLoader(ExampleQuestionFragment fragment,
                                                ExampleUnitItemTask exampleItemInfoLoader) {
        fragment.getExampleItemInfo = exampleItemInfoLoader;
    }

    public static void setPostExampleItemInfoLoader(ExampleQuestionFragment fragment,
                                                    PostExampleUnitItemTask postExampleItemInfoLoader) {
        fragment.postExampleItemInfo = postExampleItemInfoLoader;
    }
}
