/*
 * Defers a fragment's data load until its view exists and it is visible, then runs it once.
 * onViewCreated and setVisibleToUser each retry through tryFetch, and tryFetchForced(true) repeats
 * the load after the first one.
 */
package com.ximalaya.ting.kid.util;

import android.os.Bundle;

public class FragmentLazyHelper {

    /**
     * Starts true, so a fragment never told otherwise fetches as soon as its view is created.
     */
    private boolean visibleToUser = true;
    private boolean viewCreated;
    private boolean dataFetched;

    private final OnFetchData fetchListener;

    public FragmentLazyHelper(OnFetchData fetchListener) {
        this.fetchListener = fetchListener;
    }

    public void fireFetch() {
        if (fetchListener != null) {
            fetchListener.fetchData();
        }
    }

    public void onViewCreated(Bundle savedInstanceState) {
        viewCreated = true;
        tryFetch();
    }

    public boolean tryFetch() {
        return tryFetchForced(false);
    }

    public boolean tryFetchForced(boolean force) {
        if (visibleToUser && viewCreated && (!dataFetched || force)) {
            fireFetch();
            // Set after fireFetch even when there is no listener, so the unforced path does
            // nothing afterwards.
            dataFetched = true;
            return true;
        }

        return false;
    }

    public void setVisibleToUser(boolean visibleToUser) {
        // Setting false never resets dataFetched, so becoming visible again does not reload
        // without force.
        this.visibleToUser = visibleToUser;
        tryFetch();
    }

    public interface OnFetchData {
        void fetchData();
    }
}
