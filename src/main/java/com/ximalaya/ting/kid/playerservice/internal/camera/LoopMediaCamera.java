/*
 * Builds a loop index over the whole list whose settings come from the constructor flags: looped
 * feeds setLoop, reversed feeds setReverse and the start position, and shuffled feeds
 * setRepeatCurrent.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.internal.camera.index.Index;
import com.ximalaya.ting.kid.playerservice.internal.camera.index.IndexFactory;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;

class LoopMediaCamera extends MutableMediaListCamera {

    private final boolean cyclic;
    private final boolean shuffled;
    private final boolean startsAtEnd;

    public LoopMediaCamera(MediaList list, boolean looped, boolean reversed, boolean shuffled) {
        super(list);
        this.cyclic = looped;
        this.shuffled = shuffled;
        this.startsAtEnd = reversed;
    }

    @Override
    protected Index createIndex(MediaList list, Media focus) throws Throwable {
        long startAt;
        if (focus == null) {
            // With no focus, a reversed camera starts at the last item, so a 5-item list starts at
            // 4; a non-reversed camera starts at 0.
            startAt = startsAtEnd ? list.size() - 1 : 0;
        } else {
            startAt = list.indexOf(focus);
        }

        IndexFactory.LoopIndexBuilder builder = IndexFactory.loopBuilder();
        builder.setMin(0);
        builder.setMax(list.size() - 1);
        builder.setRepeatCurrent(shuffled);
        builder.setCurrent(startAt);
        builder.setLoop(cyclic);
        builder.setReverse(startsAtEnd);

        return builder.build();
    }

}
