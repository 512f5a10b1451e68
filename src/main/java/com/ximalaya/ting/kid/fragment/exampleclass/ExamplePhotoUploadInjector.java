/*
 * Static setter that stores a PostExampleUnitItemTask in ExamplePhotoUploadFragment's
 * package-visible postExampleItemInfo field. It does nothing beyond that single assignment.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import com.ximalaya.ting.kid.domain.rx.example.PostExampleUnitItemTask;

public final class ExamplePhotoUploadInjector {
    public static void setPostExampleItemInfo(ExamplePhotoUploadFragment fragment,
                                              PostExampleUnitItemTask postExampleItemInfo) {
        fragment.postExampleItemInfo = postExampleItemInfo;
    }
}
