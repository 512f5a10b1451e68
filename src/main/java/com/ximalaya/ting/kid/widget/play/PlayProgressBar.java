package com.ximalaya.ting.kid.widget.play;

import java.util.List;

/**
 * A seek bar for a playing video or recording. Stop points halt a seek that reaches them; play
 * points are marks drawn on the bar.
 */
public interface PlayProgressBar {

    void addStopPoint(int stopPoint);

    void clearStopPoints();

    /**
     * The position a seek to the given one would end at, taking the stop points into account.
     */
    Integer getCorrectPositionByStopPoint(int position);

    void removeStopPoint(int stopPoint);

    void setBufferingPercent(int percent);

    void setDuration(int duration);

    void setOnSeekListener(OnSeekListener l);

    void setPlayPointQueue(List<Integer> playPoints);

    void setPosition(int position);

    interface OnSeekListener {
        /**
         * A finger went down on the bar.
         */
        void onSeekStart();

        /**
         * The thumb moved under the finger; nothing has been sought yet.
         */
        void onPreSeek(int progress, int max);

        /**
         * The finger was lifted; progress is where playback should go.
         */
        void onSeek(int progress, int max);
    }
}
