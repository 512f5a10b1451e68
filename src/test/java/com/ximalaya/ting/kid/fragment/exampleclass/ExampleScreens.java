package com.ximalaya.ting.kid.fragment.exampleclass;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.example.ExampleSection;
import com.ximalaya.ting.kid.domain.model.example.ExampleSubject;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** MainActivity started as AppStartTest starts it, plus the example-class models the screens take. */
final class ExampleScreens {

    private ExampleScreens() {
    }

    static MainActivity startMain() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TingApplication.getAppContext(),
                        Uri.parse("android.resource://" + TingApplication.getAppContext().getPackageName() + "/2131755014")),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.widget.VideoView splashVideo = activity.findViewById(com.miroria.pad.tingkid.R.id.videoView);
        if (splashVideo != null && splashVideo.isShown()) {
            org.robolectric.Shadows.shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return activity;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** vipType 0 free, 1 VIP, 2 paid; campType 0 subject lock, 1 unit lock, else unsupported. */
    static ExampleSubject subject(int vipType, int campType) {
        com.ximalaya.ting.kid.domain.model.account.Price price = new com.ximalaya.ting.kid.domain.model.account.Price();
        return new ExampleSubject(vipType, 11, 21, "subject", null, 3, 5, null, false, false, 0, price,
                "", "", "", null, null, null, campType, false, "", "", "", 0, 0);
    }

    static ExampleSection section(long unitId, boolean authorized, int finishStatus) {
        return new ExampleSection(31, 21, unitId, 41, 11, "section", null, 3, 0, false, null,
                false, finishStatus, authorized, 0);
    }

    static ExampleUnit unit(long id, int unLockStatus, String reason) {
        return new ExampleUnit(id, 21, 11, "unit", false, true, reason, unLockStatus, null);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The text of the last toast the activity showed (the app's toast carries its own view). */
    static String lastToast() {
        idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return String.join("", texts(toast.getView()));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
