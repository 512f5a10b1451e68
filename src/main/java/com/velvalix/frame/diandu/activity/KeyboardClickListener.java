/*
 * Handles taps on the on-screen keyboard during spelling practice. The typed text lives in the
 * activity's userInput, and each change is announced by an EventBus event that other code reacts
 * to. Every tap is ignored while inputEnabled is false.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.adapter.KeyboardAdapter;
import com.velvalix.frame.diandu.event.AddCharacterEvent;
import com.velvalix.frame.diandu.event.CompletionEvent;
import com.velvalix.frame.diandu.event.DeleteCharacterEvent;
import com.velvalix.frame.diandu.utils.WordUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Typing while input is open: a letter is appended (and once every letter slot is filled the
 * answer is complete); the delete key removes the last letter.
 */
final class KeyboardClickListener implements KeyboardAdapter.OnItemClickListener {

    private final PracticeWordActivity activity;

    KeyboardClickListener(PracticeWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(String key, int position) {
        if (!activity.inputEnabled) {
            return;
        }
        if (WordUtils.KEY_DELETE.equals(key)) {
            // Delete on empty input posts nothing. This code never shortens userInput; the event's
            // subscriber does the removal.
            if (!activity.userInput.isEmpty()) {
                EventBus.getDefault().post(new DeleteCharacterEvent());
            }
            return;
        }
        // The limit is the number of answer chars that WordUtils.isLetter accepts, not the
        // answer's full length. If 3 of 4 chars count as letters, the third key fills the input
        // and a fourth key is ignored.
        int letters = 0;
        for (String c : activity.answerChars) {
            if (WordUtils.isLetter(c)) {
                letters++;
            }
        }
        if (activity.userInput.length() >= letters) {
            return;
        }
        activity.userInput += key;
        EventBus.getDefault().post(new AddCharacterEvent());
        // The check is equality rather than >=, so the completion event fires once, on the key
        // that fills the last slot.
        if (activity.userInput.length() == letters) {
            EventBus.getDefault().post(new CompletionEvent());
        }
    }
}
