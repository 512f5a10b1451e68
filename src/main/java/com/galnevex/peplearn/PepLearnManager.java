package com.galnevex.peplearn;

import android.app.Application;

import com.galnevex.peplearn.bean.PepBook;
import com.galnevex.peplearn.bean.PepGrade;

import java.util.List;

/**
 * Every fetch reports failure through onError(0, ""). init and setDebugMode do nothing, and
 * isEnabled always returns true.
 */
public class PepLearnManager {

    private static class InstanceHolder {
        private static PepLearnManager instance = new PepLearnManager();
    }

    public static PepLearnManager getInstance() {
        return InstanceHolder.instance;
    }


    private PepLearnManager() {
    }


    public static void init(Application application, boolean isDebug) {
    }

    public static boolean isEnabled() {
        return true;
    }

    public void setDebugMode(boolean isDebug) {
    }

    public void fetchGrades(String token, Callback2<List<PepGrade>> callback) {
        // A null callback is ignored.
        if (callback != null) {
            callback.onError(0, "");
        }
    }

    public void fetchBooks(String token, Callback2<List<PepBook>> callback) {
        if (callback != null) {
            callback.onError(0, "");
        }
    }

    public interface Callback2<T> {
        void onError(int p1, String p2);
    }
}
