package com.ximalaya.ting.kid.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.utils.ClickFilter;
import com.miroria.pad.tingkid.R;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragment.album.AlbumContainerFragment;
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.service.startup.PassportInitTask;
import com.ximalaya.ting.kid.util.FileUtils;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.vipactivity.VipReceiveDialogActivity;
import com.ximalaya.ting.kid.widget.dialog.PrivacyPolicyDialog2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Shared start for screen tests: the real app (as AppStartTest starts it) with MainActivity past
 * its splash video and privacy consent. Servers are unreachable, so the screens load as offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land", shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = "com.tencent.mmkv")
public abstract class ScreenFixture {

    protected MainActivity main;

    /** A local server the test starts (serve, or its own); stopped after the test. */
    protected HttpServer server;

    /**
     * MainActivity as a returning user reaches it: splash video played out. The child is added
     * after the app's start, so no consent dialog shows and the privacy-gated start tasks wait;
     * tests that need them grant privacy as such a device would have it.
     */
    @Before
    public void startMain() throws Exception {
        // A device with free storage (the host's file system reports none).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // A returning user: the child's details were entered on an earlier start.
        TingApplication.getInstance().getServiceManager().getAccountService().addDefaultChild(new Child());
        main = startMainActivity(null);
        shadowOf(TingApplication.getInstance()).clearNextStartedActivities();
    }

    /** A new user's start (with the servers' stand-in): the first-child page shows and is skipped. */
    public static MainActivity startAsNewUser() {
        MainActivity main = startMainActivity(null);
        assertTrue("the first-child page shows", await(() -> {
            View skip = main.findViewById(R.id.btn_skip);
            return skip != null && skip.isShown();
        }));
        assertTrue("跳过 shows with a size", main.findViewById(R.id.btn_skip).getWidth() > 0 && main.findViewById(R.id.btn_skip).getHeight() > 0);
        main.findViewById(R.id.btn_skip).performClick();
        return main;
    }

    /**
     * The shared start of the whole-app fixtures: MainActivity (or the activity the intent names;
     * null: a plain start) as AppStartTest starts it, the splash video played out and privacy
     * consent given. Activities the start asked for stay recorded.
     */
    public static MainActivity startMainActivity(Intent intent) {
        MainActivity activity = startPastSplash(intent);
        agreeToPrivacy(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * As startMainActivity, but the privacy consent dialog is left open (consent starts requests
     * that need ShadowEncryptUtil in the test's @Config).
     */
    public static MainActivity startPastSplash(Intent intent) {
        useThisApplication();
        inForeground();
        allowClicks();
        knowClipLengths();
        MainActivity activity;
        try {
            activity = (intent == null ? Robolectric.buildActivity(MainActivity.class)
                    : Robolectric.buildActivity(intent.getComponent() == null ? MainActivity.class
                    : Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent))
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        endSplashVideo(activity);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * The host's media player knows no clip's length unless told, and without it never reports a
     * clip's end; a device reads it from the file. Tells the host the real length of each of the
     * app's sound clips (raw resources, played by their resource Uri), read from the file.
     */
    public static void knowClipLengths() {
        Context context = TingApplication.getAppContext();
        for (File clip : new File("src/main/res/raw").listFiles((dir, name) -> name.endsWith(".wav"))) {
            String name = clip.getName().substring(0, clip.getName().length() - ".wav".length());
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(clip)) {
                int ms = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, FileUtils.getResourceUri(context, id)),
                        new ShadowMediaPlayer.MediaInfo(ms, 0));
            } catch (IOException | UnsupportedAudioFileException e) {
                throw new AssertionError(clip + ": " + e);
            }
        }
    }

    /**
     * Robolectric's MediaPlayer reads no stream; as a device's player would, it fetches a network
     * source (through the JVM's proxy settings, so from the stand-in) and takes the WAV's length.
     */
    public static ShadowMediaPlayer.MediaInfo streamed(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            String url = (String) name.get(source);
            if (!url.startsWith("http")) {
                return null;
            }
            byte[] wav;
            try (InputStream in = new URL(url).openStream()) {
                wav = in.readAllBytes();
            }
            int byteRate = ByteBuffer.wrap(wav, 28, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            return new ShadowMediaPlayer.MediaInfo((int) ((wav.length - 44) * 1000L / byteRate), 0);
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A microphone paced like a real one (44.1 kHz) that hears a 440 Hz tone of this amplitude
     * (0: silence).
     */
    public static ShadowAudioRecord.AudioRecordSource microphone(int amplitude) {
        return new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = offsetInShorts; i < offsetInShorts + sizeInShorts; i++, sample++) {
                    audioData[i] = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 44100));
                }
                try {
                    Thread.sleep(sizeInShorts * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        };
    }

    /**
     * Navigator keeps the application of the first test that loaded it in a static field; point
     * it at this test's application so what it starts is recorded here.
     */
    public static void useThisApplication() {
        try {
            Field app = Navigator.class.getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, TingApplication.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A device's app is in the foreground while its activity shows. The host's ProcessLifecycleOwner
     * keeps its state from the run's first start, so a later start's app saw itself in the
     * background, and the timer of each start (TimeFlowTask, every 30 s of real time) popped every
     * page above the first whenever more than 3 were open: pages vanished mid-test on a slow run.
     */
    public static void inForeground() {
        try {
            Field foreground = TingApplication.class.getDeclaredField("inForeground");
            foreground.setAccessible(true);
            foreground.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** ClickFilter keeps the last passed click in a singleton; a fresh start has had none. */
    public static void allowClicks() {
        try {
            Field last = ClickFilter.class.getDeclaredField("lastPassTime");
            last.setAccessible(true);
            last.setLong(ClickFilter.getInstance(), 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An account as an earlier sign-in saved it: its user id, nothing more. */
    public static Account savedAccount(long uid) {
        Account.BasicInfo info = new Account.BasicInfo();
        info.uid = uid;
        Account account = new Account();
        account.setBasicInfo(info);
        return account;
    }

    /**
     * A request to the servers' stand-in as another device makes it (the phone that scans, or
     * another app): plain http through the JVM's proxy settings, an optional form body and cookie.
     * Returns the reply's body.
     */
    public static String standIn(String pathAndQuery, String form, String cookie) {
        try {
            java.net.HttpURLConnection request = (java.net.HttpURLConnection)
                    new java.net.URL("http://passport.service.example" + pathAndQuery).openConnection();
            request.setConnectTimeout(10_000);
            request.setReadTimeout(10_000);
            if (cookie != null) {
                request.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                request.setDoOutput(true);
                request.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                request.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            try (java.io.InputStream in = request.getResponseCode() < 400 ? request.getInputStream() : request.getErrorStream()) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From now on System.out also goes into the returned log (the stand-in prints what it answers,
     * and the SMS it sends, there); the caller keeps the old System.out and sets it back.
     */
    public static java.io.ByteArrayOutputStream teeSystemOut() {
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        return log;
    }

    /**
     * The phone signs in by SMS on the stand-in: asks for a code, reads it from the stand-in's log
     * (the SMS) and signs in with it. Returns the sign-in's reply (uid, token).
     */
    public static org.json.JSONObject signInOnPhone(String phone) {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream log = teeSystemOut();
        try {
            standIn("/mobile/sms/send", "mobile=" + phone, null);
        } finally {
            System.setOut(out);
        }
        java.util.regex.Matcher sms = java.util.regex.Pattern
                .compile("stand-in: SMS code for " + phone + ": (\\d{6})").matcher(log.toString());
        if (!sms.find()) {
            throw new AssertionError("no SMS code for " + phone);
        }
        try {
            return new org.json.JSONObject(standIn("/mobile/login/quick", "mobile=" + phone + "&code=" + sms.group(1), null));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An account as an earlier sign-in by SMS on the stand-in saved it: uid, passport token and
     * cookie, and the access token the stand-in issued for them.
     */
    public static Account signedInAccount(String phone) {
        try {
            org.json.JSONObject login = signInOnPhone(phone);
            Account account = savedAccount(login.getLong("uid"));
            Account.BasicInfo info = account.getBasicInfo();
            info.token = login.getString("token");
            info.cookie = "1&_token=" + info.uid + "&" + info.token + ";";
            org.json.JSONObject access = new org.json.JSONObject(standIn("/xxm-podcastos-api/openapi-jaltalor/oauth2/v2/authorize",
                    "uid=" + info.uid + "&token=" + info.token + "&domain=2", null));
            info.accessToken = savedToken(System.currentTimeMillis());
            info.accessToken.setAccessToken(access.getString("access_token"));
            info.accessToken.setRefreshToken("______" + info.token);
            info.accessToken.setExpiresIn(access.getLong("expires_in"));
            info.accessToken.addExpiresIn(info.accessToken.getExpiresIn());
            return account;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The tokens a sign-in at loginTime (ms) saved with the account. */
    public static Account.AccessToken savedToken(long loginTime) {
        Account.AccessToken token = new Account.AccessToken();
        token.setAccessToken("access-1");
        token.setRefreshToken("refresh-1");
        token.setLoginTime(loginTime);
        return token;
    }

    /**
     * A returning signed-in user: the account (and, unless null, its only child, selected) saved
     * in AccountManager's own store on an earlier run, read back as at start.
     */
    public static void restoreSignedInAccount(Account account, Child child) {
        long uid = account.getBasicInfo().uid;
        DataStore store = new DataStore(TingApplication.getAppContext());
        store.putObject("current_account", account);
        if (child != null) {
            store.putObject("children" + uid, new ArrayList<>(Collections.singletonList(child)));
            store.putObject("selected_child" + uid, child);
        }
        AccountManager.getInstance().reloadAccountData();
    }

    /**
     * The passport service as a start with privacy agreed to builds it: the sandbox keeps the
     * previous test's (bound to its app), so this test's app gets its own.
     */
    public static void restartPassport() {
        PassportServiceImpl.Factory.setInstance(null);
        new PassportInitTask().run();
    }

    /**
     * The first start plays the splash video; the host has no video surface, so this reports the
     * clip's end as the device's video view would.
     */
    public static void endSplashVideo(Activity activity) {
        VideoView splashVideo = activity.findViewById(R.id.videoView);
        if (splashVideo != null && splashVideo.isShown()) {
            shadowOf(splashVideo).getOnCompletionListener().onCompletion(null);
        }
    }

    /** The first start asks for privacy consent before anything else; the user agrees. */
    public static void agreeToPrivacy(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof PrivacyPolicyDialog2) {
                ((PrivacyPolicyDialog2) fragment).getDialog().findViewById(R.id.button_positive).performClick();
            }
            agreeToPrivacy(fragment.getChildFragmentManager());
        }
    }

    /** Runs what the main looper has due now, then the next second of it. */
    public static void idleOneSecond() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * The player service and its work thread outlive the test's app in this JVM (PlayerHelper keeps
     * its binding): a play still under way would land after the app is gone, where the player's
     * notification cannot be built, and end that thread for the tests after. The player is stopped
     * until it is idle.
     */
    public static void stopPlayer() {
        PlayerHandle[] player = new PlayerHandle[1];
        PlayerHelper.getInstance().addListener(handle -> player[0] = handle);
        if (player[0] != null && !player[0].getPlayerState().isIdle()) {
            player[0].stop();
            assertTrue("the player stops", await(() -> player[0].getPlayerState().isIdle()));
        }
    }

    /** The text of the last toast (the app's toasts carry their own view), or null. */
    public static String lastToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return String.join("", texts(toast.getView()));
    }

    /** The activity the app asked Android to start next (from the application context first), or null. */
    public static Intent nextStartedActivity(Activity activity) {
        Intent intent = shadowOf(TingApplication.getInstance()).getNextStartedActivity();
        intent = intent != null ? intent : shadowOf(activity).getNextStartedActivity();
        // The home's VIP offer, which the start's tasks open whenever the servers' config answers
        // (at any time), is passed over.
        return intent != null && intent.getComponent() != null
                && VipReceiveDialogActivity.class.getName().equals(intent.getComponent().getClassName())
                ? nextStartedActivity(activity) : intent;
    }

    /**
     * Glide keeps its singleton across tests; the next test's app starts it afresh. A start that
     * failed (an earlier test's app, still at work, reaching Glide after its package was gone)
     * leaves Glide marked as starting, and every later start in the JVM refuses: that mark is cleared.
     */
    @After
    public void resetGlide() throws ReflectiveOperationException {
        com.bumptech.glide.Glide.tearDown();
        Field starting = com.bumptech.glide.Glide.class.getDeclaredField("isInitializing");
        starting.setAccessible(true);
        starting.setBoolean(null, false);
    }

    /**
     * The app keeps the server's dictionary in a static live data, which the test's home (never
     * destroyed here) still observes: the next test's app, a new process on a device, gets its own.
     */
    @After
    public void resetDictionary() throws ReflectiveOperationException {
        Field dict = com.ximalaya.ting.kid.service.startup.DictConfigTask.class.getDeclaredField("dictLiveData");
        dict.setAccessible(true);
        dict.set(null, new androidx.lifecycle.MutableLiveData<>());
    }

    /** Serves the body at the path from a local server that the app's clients reach; stopped after the test. */
    protected void serve(String path, String body) throws IOException {
        server = LocalWebServer.start(TingApplication.getInstance(), path,
                exchange -> LocalWebServer.reply(exchange, 200, body));
    }

    /** Opens album 1234 as the app does, its detail (the given albumDetail object) served locally. */
    protected AlbumContainerFragment openServedAlbum(String albumDetail) throws IOException {
        serve("/mobile/album/album/v4/queryAlbumDetail", "{\"ret\":0,\"data\":{\"isPurchased\":false,"
                + "\"isSinglePurchased\":false,\"inAlbumBlackList\":false,\"whetherHasBulletScreen\":0,"
                + "\"isSpecialStyleSemiFloatingLayer\":false,\"albumDetail\":" + albumDetail + "}}");
        Navigator.openAlbumDefault(main, 1234L);
        return awaitTop(AlbumContainerFragment.class);
    }

    @After
    public void stopLocalServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Idles the main looper (and lets worker threads answer) until the condition holds: 20 s of the
     * looper's clock, then, on a busy machine, up to 30 s more for the worker threads with the clock
     * held, so a slow machine gets time without the app's own timers running further.
     */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 200);
    }

    /**
     * Lets worker threads answer until the condition holds, up to 30 s, with the looper's clock
     * held (what is due runs, the app's own timers run no further): a wait on worker threads alone,
     * on a busy machine as on an idle one. A frame a view asks for would move the clock on by the
     * frame delay (15 ms a poll): frames wait for the clock instead, with no delay, and each poll
     * moves it a nanosecond, so the due frame runs and the clock stays where it was.
     */
    public static boolean awaitHeld(BooleanSupplier condition) {
        Duration frameDelay = ShadowChoreographer.getFrameDelay();
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        try {
            return await(() -> {
                ShadowSystemClock.advanceBy(Duration.ofNanos(1));
                return condition.getAsBoolean();
            }, 0);
        } finally {
            ShadowChoreographer.setPaused(false);
            ShadowChoreographer.setFrameDelay(frameDelay);
        }
    }

    /** Idles the looper in the given number of 100 ms steps of its clock, then up to 30 s with the clock held. */
    private static boolean await(BooleanSupplier condition, int clockSteps) {
        long slowUntil = Long.MAX_VALUE;
        for (int i = 0; i < clockSteps || System.currentTimeMillis() < slowUntil; i++) {
            if (i == clockSteps) {
                slowUntil = System.currentTimeMillis() + 30_000;
            }
            if (i < clockSteps) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Starts a screen the way the app does (BaseActivity.startFragment) and waits until it is on top. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T open(Intent intent) {
        main.startFragment(intent);
        try {
            return (T) awaitTop(Class.forName(intent.getComponent().getClassName()).asSubclass(Fragment.class));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The child fragment of the given type (at any depth under the activity's fragments), or null. */
    public static <T> T child(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            if (fragment.isAdded()) {
                T found = child(fragment.getChildFragmentManager(), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the screen's error state (either base-class variant) once it shows, or null. */
    public static String awaitError(Fragment fragment) {
        String[] text = new String[1];
        if (!await(() -> (text[0] = errorText(fragment.getView())) != null)) {
            throw new AssertionError("no error state on " + fragment + ", shows " + texts(fragment.getView()));
        }
        return text[0];
    }

    /** Waits until a fragment of this type is on top of the activity's stack and returns it. */
    protected <T extends Fragment> T awaitTop(Class<T> type) {
        if (!await(() -> type.isInstance(main.getTopFragment()))) {
            throw new AssertionError("top is " + main.getTopFragment() + ", not " + type.getSimpleName());
        }
        return type.cast(main.getTopFragment());
    }

    /** Any visible error group in the tree (the screen's own or a child page's). */
    private static String errorText(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == R.id.app_base_grp_error) {
            return ((TextView) view.findViewById(R.id.txt_error)).getText().toString();
        }
        if (view.getId() == R.id.ll_retry) {
            return ((TextView) view.findViewById(R.id.tv_footer)).getText().toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = errorText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    public static String string(int resId) {
        return TingApplication.getAppContext().getString(resId);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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

    /** The view showing text that holds this text, or null. */
    public static View findHolding(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHolding(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Awaits a shown view under root holding the text, then taps it as a user does. */
    public static void tapShown(View root, String text) {
        View[] view = new View[1];
        assertTrue(text, await(() -> (view[0] = findHolding(root, text)) != null && view[0].isShown()));
        tap(view[0]);
    }

    /**
     * Scrolls the home's card list down, as a user does to a card below the first screen, until a
     * shown view in it holds the text; that view.
     */
    public static View scrolledTo(MainActivity main, String text) {
        View[] view = {null};
        assertTrue(await(() -> (view[0] = findHolding(main.getWindow().getDecorView(), "小兔子的彩虹伞")) != null));
        while (!(view[0] instanceof RecyclerView)) {
            view[0] = (View) view[0].getParent();
        }
        View list = view[0];
        assertTrue(text, await(() -> {
            list.scrollBy(0, list.getHeight() / 3);
            return (view[0] = findHolding(list, text)) != null && view[0].isShown();
        }));
        return view[0];
    }

    /** Taps the text as a user does: the nearest clickable view that holds it. */
    public static void tap(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
