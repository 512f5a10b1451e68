package com.ximalaya.ting.kid.fragment.voicesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.fragment.SearchFragment;
import com.ximalaya.xiaoya.bean.NluResult;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;
import com.ximalaya.xiaoya.observer.ObserverManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J55 Voice search: opened from the search screen's voice button; the voice SDK's results are
 * delivered the way the SDK delivers them (its observer manager).
 */
public class VoiceSearchScreensTest extends ScreenFixture {

    private VoiceSearchFragment openVoiceSearch() {
        // The SDK writes its log through its native library, which the JVM cannot load.
        XiaoyaLog.enabled = false;
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A device with a microphone: without one the search page hides its voice button.
        shadowOf(TingApplication.getInstance().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        main.findViewById(R.id.iv_search).performClick();
        SearchFragment[] search = new SearchFragment[1];
        assertTrue(await(() -> (search[0] = child(main.getSupportFragmentManager(), SearchFragment.class)) != null
                && search[0].getView() != null));
        View voiceButton = search[0].getView().findViewById(R.id.iv_voice);
        assertTrue("the voice button shows with a size",
                await(() -> voiceButton.isShown() && voiceButton.getWidth() > 0 && voiceButton.getHeight() > 0));
        tap(voiceButton);
        VoiceSearchFragment[] voice = new VoiceSearchFragment[1];
        assertTrue("voice search opens",
                await(() -> (voice[0] = child(main.getSupportFragmentManager(), VoiceSearchFragment.class)) != null
                        && voice[0].isResumed()));
        return voice[0];
    }

    /** J55: offline the hint words cannot load, and with the SDK not ready a tap on start only asks to wait. */
    @Test
    public void offlineShowsNetworkErrorAndStartWaitsForSdk() {
        VoiceSearchFragment voice = openVoiceSearch();
        assertEquals(string(R.string.tips_network_abnormally), awaitError(voice));
        voice.getView().findViewById(R.id.ivStartAsr).performClick();
        assertEquals("准备中，请等待", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, voice.getView().findViewById(R.id.ivStartAsr).getVisibility());
        assertEquals(string(R.string.voice_search_start_asr),
                ((android.widget.TextView) voice.getView().findViewById(R.id.tvAsrState)).getText().toString());
    }

    /** An NLU answer whose intent is not "play" is declined with the "can't do that yet" toast. */
    @Test
    public void nonPlayIntentIsDeclined() {
        openVoiceSearch();
        NluResult result = new NluResult();
        result.setIntent("weather");
        ObserverManager.onNluResultReceive("sid-1", result);
        assertEquals("我还不会这个技能哦，正在努力学习中～", ShadowToast.getTextOfLatestToast());
    }

    /** An NLU callback without a result asks the child to say it again. */
    @Test
    public void emptyNluResultAsksToRepeat() {
        openVoiceSearch();
        ObserverManager.onNluResultReceive("sid-2", (NluResult) null);
        assertEquals(string(R.string.voice_search_tips_asr_empty), ShadowToast.getTextOfLatestToast());
    }
}
