/*
 * Audio focus listener for the story screen. It acts only on a full focus gain and on the loss
 * codes, and checks voicePlayer for null each time.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.media.AudioManager;

/**
 * Losing audio focus stops recording and pauses the dialog voice; regaining it resumes the voice.
 */
class StoryAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    final InteractiveStoryFragment fragment;

    StoryAudioFocusListener(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (fragment.voicePlayer != null) {
                fragment.voicePlayer.resume();
            }
        } else if (focusChange < 0) {
            fragment.stopRecording();
            if (fragment.voicePlayer != null) {
                fragment.voicePlayer.pause();
            }
        }
    }
}
