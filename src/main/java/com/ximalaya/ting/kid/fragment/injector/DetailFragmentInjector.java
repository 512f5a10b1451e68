/*
 * Static setter that stores a TagDetailTask in TagDetailFragment's package-visible tagDetailTask
 * field, which works because the two classes share a package.
 */
package com.ximalaya.ting.kid.fragment.injector;

import com.ximalaya.ting.kid.domain.rx.recommend.TagDetailTask;

public final class DetailFragmentInjector {
    public static void injectTagDetailTask(TagDetailFragment fragment,
                                        TagDetailTask tagDetailTask) {
        fragment.tagDetailTask = tagDetailTask;
    }
}
