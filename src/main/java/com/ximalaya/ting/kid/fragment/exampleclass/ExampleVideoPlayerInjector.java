/*
 * Static setters that place an ExampleUnitItemTask into ExampleVideoPlayerFragment's
 * getExampleItemInfo field and a PostExampleUnitItemTask into its postExampleItemInfo field. Both
 * fields are package-visible, which is why this class sits in the same package; the setters only
 * assign.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitItemTask;
import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask;

public final class ExampleVideoPlayerInjector {
    public static void setExampleItemInfoService(ExampleVideoPlayerFragment fragment,
                                                 ExampleUnitItemTask exampleItemInfoService) {
        fragment.getExampleItemInfo = exampleItemInfoService;
    }

    public static void setPostExampleItemInfoService(ExampleVideoPlayerFragment fragment,
                                                     PostExampleUnitItemTask postExampleItemInfoService) {
        fragment.postExampleItemInfo = postExampleItemInfoService;
    }
}
