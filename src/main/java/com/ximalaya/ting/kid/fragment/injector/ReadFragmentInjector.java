/*
 * Static setter that stores a TagAlbumsUseCase in TagSingleFragment's package-visible
 * getAlbumByTags field; the method name differs from the field name.
 */
package com.ximalaya.ting.kid.fragment.injector;

import com.ximalaya.ting.kid.domain.rx.recommend.TagAlbumsUseCase;

public final class ReadFragmentInjector {
    public static void injectTagAlbumsUseCase(TagSingleFragment fragment,
                                      TagAlbumsUseCase albumByTags) {
        fragment.getAlbumByTags = albumByTags;
    }
}
