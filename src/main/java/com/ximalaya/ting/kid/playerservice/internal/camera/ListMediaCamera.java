/*
 * Builds a navigation index with IndexFactory.randomBuilder that spans positions 0 to size minus 1
 * and starts at the focus's position, or at 0 when there is no focus.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.internal.camera.index.Index;
import com.ximalaya.ting.kid.playerservice.internal.camera.index.IndexFactory;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;

class ListMediaCamera extends MutableMediaListCamera {

    public ListMediaCamera(MediaList list) {
        super(list);
    }

    @Override
    protected Index createIndex(MediaList list, Media focus) throws Throwable {
        long startAt = focus != null ? list.indexOf(focus) : 0;

        IndexFactory.RandomIndexBuilder builder = IndexFactory.randomBuilder();
        builder.setMin(0);
        // For a 10-item list with the focus at position 4, this gives min 0, max 9 and current 4.
        builder.setMax(list.size() - 1);
        builder.setCurrent(startAt);

        return builder.build();
    }

}
