/*
 * Drives playback of a stage. loadStage parses a JSON description of screens, each with a display
 * window and elements, and prepares it. switchToScreen then selects a screen, and the host feeds
 * playback times into onPlaybackTime. A screen not yet downloaded is requested through the cache
 * manager and shown only if it is still current when its callback arrives. onPlaybackTime reports
 * each element once as its window is reached and schedules an end-of-screen notice on the
 * main-thread handler. All events go to the StageListener, and release() nulls it so the later
 * callback paths return early.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.ting.android.interactiveplayerengine.model.Element;
import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;
import com.ximalaya.ting.android.interactiveplayerengine.model.StageData;

import java.util.ArrayList;
import java.util.List;

public class StageEngine implements StageApi {

    private StageListener listener;

    /**
     * Bound to the main looper, so the end-of-screen runnable posted by onPlaybackTime runs on the
     * main thread.
     */
    private Handler     handler         = new Handler(Looper.getMainLooper());
    /**
     * Index of the selected screen: -1 after construction and after loadStage. switchToScreen sets
     * it before loading so that stale load callbacks can be recognised.
     */
    private int         currentIndex    = -1;
    /**
     * Set when the last screen's display time ends; the next onPlaybackTime that finds a screen
     * for its time clears it and switches there.
     */
    private boolean     pendingSwitch   = false;
    /**
     * Cleared at the start of each switchToScreen and set once that switch has shown a screen or
     * reported an error, so repeated load callbacks for the same switch act only once.
     */
    private boolean     switching       = false;
    private StageData   stageData;
    /**
     * Number of screens preloaded on each side of the one being shown.
     */
    private int         preloadCount;
    private ScreenCacheManager loader;

    public StageEngine(StageListener listener, CacheHost cacheHost) {
        this.listener   = listener;
        this.loader     = new ScreenCacheManager(cacheHost);
    }

    /**
     * Returns defaultValue both when Gson yields null and when parsing throws; the exception is
     * only logged, so a caller gets null only by passing null as the default.
     */
    public static <T> T parseJson(String str, Class<T> t, T defaultValue) {
        Gson gson;
        gson = new Gson();
        try {
            T obj = gson.fromJson(str, t);
            return obj == null ? defaultValue : obj;
        } catch (Exception ex) {
            Log.w("GsonHelper", "fromJson() InterPlayEngine " + t + ", " + ex);
            return defaultValue;
        }
    }

    /**
     * Collects the elements shown for the whole screen: those without their own window, or whose
     * window equals the screen's by value. Elements with a narrower window are left for
     * onPlaybackTime. Each collected element has hasDisplay cleared.
     */
    private List<Element> getDisplayElements(Screen screen) {
        List<Element> displayElements = new ArrayList<>();
        for (Element element: screen.getElements()) {
            if (element.getDisplayTime() != null && !element.getDisplayTime().equals(screen.getDisplayTime()))
                continue;
            element.setHasDisplay(false);
            displayElements.add(element);
        }
        return displayElements;
    }

    private boolean isLastScreen(Screen screen) {
        return screen.getScreenIndex() == stageData.getScreenCnt() - 1;
    }

    /**
     * Resets element state when reshowing or going back, records the screen as current, hands its
     * whole-screen elements to the listener, then requests up to preloadCount neighbours on each
     * side with no callback.
     */
    private void showScreen(Screen screen) {
        if (listener == null)
            return;

        // With currentIndex 3 and screen 1, screens 1 through 3 are reset so that their elements
        // are reported again.
        if (screen.getScreenIndex() <= currentIndex) {
            for (int i = screen.getScreenIndex(); i <= currentIndex; i ++) {
                stageData.getScreens().get(i).resetElementsDisplayState();
            }
        }
        currentIndex = screen.getScreenIndex();
        listener.onScreenPrepared(screen, getDisplayElements(screen));
        // 预加载当前 screen 前后相邻的 screen
        for (int i = 0; i < preloadCount; i ++) {
            int next = currentIndex + i + 1;
            if (next < stageData.getScreenCnt()) {
                loader.requestScreen(stageData.getScreens().get(next), null);
            }

            int previous = currentIndex - i - 1;
            if (previous >= 0) {
                loader.requestScreen(stageData.getScreens().get(previous), null);
            }
        }
    }

    @Override
    public String resolveUrl(String url) {
        return loader.getCachedPath(url);
    }

    @Override
    public void loadScreen(int index, final ScreenLoadListener listener) {
        if (index < 0 || index >= stageData.getScreenCnt()) {
            listener.onError(null, "");
            return ;
        }

        Screen screen = stageData.getScreens().get(index);
        loader.requestScreen(screen, new ScreenLoadListener() {
            @Override
            public void onError(Screen screen, String reason) {
                listener.onError(screen, reason);
            }

            @Override
            public void onReady(Screen screen) {
                listener.onReady(screen);
            }
        });
    }

    @Override
    public StageData getStageData() {
        return stageData;
    }

    public Screen getCurrentScreen() {
        if (currentIndex < 0)
            return null;

        return stageData.getScreens().get(currentIndex);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * No bounds check; an invalid index throws from List.get.
     */
    public Screen getScreen(int index) {
        return stageData.getScreens().get(index);
    }

    public int getScreenCount() {
        if (stageData == null)
            return 0;
        return stageData.getScreenCnt();
    }

    /**
     * 从当前 screen 的下一个开始循环查找，返回展示时间包含 time 的 screen
     */
    public Screen findScreenAt(int time) {
        // The search wraps around: with 4 screens and currentIndex 2 it checks 3, 0, 1, then 2;
        // with currentIndex -1 it checks 0 to 3. It returns null when no screen contains time,
        // including when there are no screens.
        for (int i = currentIndex + 1; i < currentIndex + 1 + stageData.getScreenCnt(); i ++) {
            int next = i % stageData.getScreenCnt();
            Screen screen = stageData.getScreens().get(next);
            if (screen.getDisplayTime().contains(time))
                return screen;
        }
        return null;
    }

    /**
     * A parse failure yields an empty StageData, so a later switchToScreen reports onNoScreen.
     * prepare() must run before any screen lookup because it assigns screen indices and fills
     * element display times.
     */
    public void loadStage(String stageDataString) {
        currentIndex = -1;
        stageData = parseJson(stageDataString, StageData.class, new StageData());
        stageData.prepare();
        if (listener != null)
            listener.onStageLoaded(stageData);
    }

    /**
     * Afterwards every path that checks listener returns without callbacks, including an already
     * posted end-of-screen runnable.
     */
    public void release() {
        listener = null;
        loader.shutdown();
    }

    /**
     * Does nothing before loadStage or after release. An out-of-range index reports onScreenError
     * with a null screen. A downloaded screen is selected and shown at once; otherwise
     * onScreenSelected fires first and the screen is shown when the loader reports it ready.
     */
    public void switchToScreen(final int index) {
        if (listener == null || stageData == null)
            return;

        switching = false;
        if (stageData.getScreenCnt() == 0) {
            listener.onNoScreen();
            return ;
        }

        if (index < 0 || index >= stageData.getScreenCnt()) {
            if (!switching) {
                listener.onScreenError(null, "");
                switching = true;
            }
            return ;
        }
        // Set before any download so that callbacks for an earlier selection can be ignored.
        currentIndex = index;
        Screen screen = stageData.getScreens().get(index);

        if (screen.isDownloaded()) {
            if (!switching) {
                listener.onScreenSelected(screen);
                showScreen(screen);
                switching = true;
            }
        }
        else {
            listener.onScreenSelected(screen);
            loader.requestScreen(screen, new ScreenLoadListener() {
                @Override
                public void onError(Screen screen, String reason) {
                    // Ignores results for a screen that is no longer current, for example after
                    // another switch.
                    if (screen.getScreenIndex() != currentIndex)
                        return;

                    if (!switching) {
                        if (listener != null)
                            listener.onScreenError(screen, reason);
                        switching = true;
                    }
                }

                @Override
                public void onReady(Screen screen) {
                    if (screen.getScreenIndex() != currentIndex)
                        return;

                    if (!switching) {
                        showScreen(screen);
                        switching = true;
                    }
                }
            });
        }
    }

    public void onPlaybackTime(int playbackTime) {
        if (listener == null)
            return ;

        final Screen current = getCurrentScreen();
        // Within the current screen's window, collects each element whose own window contains the
        // time and that was not yet reported, marks it, and reports them all in one
        // onElementsShown call.
        if (current != null && current.getDisplayTime().contains(playbackTime)) {
            List<Element> elements = new ArrayList<>();
            for (Element element: stageData.getScreens().get(currentIndex).getElements()) {
                if (!element.hasDisplay() && element.getDisplayTime().contains(playbackTime)) {
                    elements.add(element);
                    element.setHasDisplay(true);
                }
            }
            if (elements.size() > 0)
                listener.onElementsShown(currentIndex, elements);

            // 一秒后已不在当前 screen 的展示时间内时，在其结束时刻通知
            final int PLAYBACK_DELAY = 1000;
            // Example: with a screen window of 0 to 10000 and time 9500, 10500 is outside, so a
            // runnable is posted 500 ms later, at the screen's end.
            if (!current.getDisplayTime().contains(playbackTime + PLAYBACK_DELAY)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null)
                            return;

                        listener.onScreenShown(current);
                        if (isLastScreen(current)) {
                            pendingSwitch = true;
                            listener.onStageFinished();
                        }
                    }
                }, current.getDisplayTime().getEnd() - playbackTime);
            }
        }
        else {
            // Outside the current screen, or with none selected, the wrap-around search finds the
            // screen for this time. It switches only when pendingSwitch was set by the last screen
            // ending, and reports the stage finished when no screen covers the time.
            Screen next = findScreenAt(playbackTime);
            if (next != null) {
                if (pendingSwitch) {
                    pendingSwitch = false;
                    switchToScreen(next.getScreenIndex());
                }
            }
            else {
                listener.onStageFinished();
            }
        }
    }
}
