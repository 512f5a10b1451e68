/*
 * Static setter that stores a TagAlbumsUseCase in TagAlbumFragment's package-visible albumByTags
 * field; it performs only that assignment.
 */
package com.ximalaya.ting.kid.fragment.injector;

import com.ximalaya.ting.kid.domain.rx.recommend.TagAlbumsUseCase;

public final class ListFragmentInjector {
    public static void injectTagAlbumsUseCase(TagAlbumFragment fragment,
                                      TagAlbumsUseCase albumByTags) {
        fragment.albumByTags = albumByTags;
    }
}
