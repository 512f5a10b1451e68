/*
 * A process-wide singleton whose static dispatch methods let callers fan events out without
 * holding a reference. Observers are kept in copy-on-write lists, so registering from another
 * thread can overlap a dispatch. Each loop walks a snapshot and does not see changes made during
 * it. ASR observers get recognition, NLU and socket-status events; VAD observers get voice start,
 * end and long-silence events. @Keep stops the class from being stripped or renamed by shrinking.
 */
package com.ximalaya.xiaoya.observer;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.bean.NluResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the result observers and hands each event to all of them. The VAD events are called by the
 * native engine.
 */
@Keep
public final class ObserverManager {

    private static final ObserverManager INSTANCE = new ObserverManager();

    private final List<ASRResultObserver> asrObservers = new CopyOnWriteArrayList<>();
    private final List<VadResultObserver> vadObservers = new CopyOnWriteArrayList<>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    public void addASRResultObserver(ASRResultObserver observer) {
        // Null and already-registered observers, as judged by equals, are ignored, so adding the
        // same observer twice still delivers each event to it once.
        if (observer != null && !asrObservers.contains(observer)) {
            asrObservers.add(observer);
        }
    }

    public void removeASRResultObserver(ASRResultObserver observer) {
        asrObservers.remove(observer);
    }

    public void addVADResultObserver(VadResultObserver observer) {
        if (observer != null && !vadObservers.contains(observer)) {
            vadObservers.add(observer);
        }
    }


    public static void onASRResultReceive(String asrResult) {
        // An exception thrown by one observer ends this loop, so the observers after it miss that
        // event.
        for (ASRResultObserver observer : INSTANCE.asrObservers) {
            observer.onASRResultReceive(asrResult);
        }
    }

    public static void onNluResultReceive(String sid, NluResult nluResult) {
        for (ASRResultObserver observer : INSTANCE.asrObservers) {
            observer.onNluResultReceive(sid, nluResult);
        }
    }

    /**
     * The sid is not passed on; the JSON form carries no session.
     */
    public static void onNluResultReceive(String sid, String payload) {
        // This goes to the abstract single-argument JSON callback; the NluResult overload above
        // only logs unless a subclass overrides it.
        for (ASRResultObserver observer : INSTANCE.asrObservers) {
            observer.onNluResultReceive(payload);
        }
    }

    public static void onASRServiceStatusChanged(int status, String message) {
        for (ASRResultObserver observer : INSTANCE.asrObservers) {
            observer.onASRServiceStatusChanged(status, message);
        }
    }

    public static void onVoiceDetectStart(int confidence) {
        for (VadResultObserver observer : INSTANCE.vadObservers) {
            observer.onVoiceDetectStart(confidence);
        }
    }

    public static void onVoiceDetectEnd() {
        for (VadResultObserver observer : INSTANCE.vadObservers) {
            observer.onVoiceDetectEnd();
        }
    }

    public static void onVoiceLongSlienceEnd() {
        for (VadResultObserver observer : INSTANCE.vadObservers) {
            observer.onVoiceLongSlienceEnd();
        }
    }
}
