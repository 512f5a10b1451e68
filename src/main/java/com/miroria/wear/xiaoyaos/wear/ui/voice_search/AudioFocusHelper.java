/*
 * Requests and abandons permanent focus on the music stream, using this object as the listener.
 * Both return whether the system granted the call; focus changes are only logged.
 */
package com.miroria.wear.xiaoyaos.wear.ui.voice_search;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	private AudioManager getAudioManager(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean abandonFocus(Context context) {
		// 1 is AUDIOFOCUS_REQUEST_GRANTED. Abandoning must pass the same listener used in the
		// request, so one helper instance should make both calls.
		return 1 == getAudioManager(context).abandonAudioFocus(this);
	}

	public boolean requestFocus(Context context) {
		return 1 == getAudioManager(context).requestAudioFocus(this, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.i("AudioFocusHelp", "focusChange = " + focusChange);
	}

}
