/*
 * Callback that receives the frequently played entry when the user taps it.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlaying;

public interface MostListenAdapter$OnMostListenListener {
        void onMostListenClick(FrequentlyPlaying data);
    }
