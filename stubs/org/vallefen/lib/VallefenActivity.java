/* Stand-in for the game engine's host Activity (org.vallefen.lib). No GL rendering: the content is a
 * plain FrameLayout holding the view from onCreateView(); runOnGLThread runs on the main thread. */
package org.vallefen.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VallefenActivity extends Activity {

    private static final String TAG = "VallefenActivity";

    private static VallefenActivity sContext = null;

    /** Root content; subclasses add their own views (e.g. a loading view) on top. */
    protected FrameLayout mFrameLayout = null;

    private VallefenGLSurfaceView mGLSurfaceView = null;

    private boolean mStarted = false;

    /** The engine activity now alive, or null when none is. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = onCreateView();
        if (mGLSurfaceView != null) {
            mFrameLayout.addView(mGLSurfaceView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(mFrameLayout);
    }

    /** The surface the engine draws on; subclasses may configure their own. */
    public VallefenGLSurfaceView onCreateView() {
        return new VallefenGLSurfaceView(this);
    }

    public VallefenGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    /** Starts the game (the engine would load the script bundle here). */
    protected void start() {
        Log.i(TAG, "start");
        mStarted = true;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** The engine's GL thread is the main thread in this stand-in. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        super.onDestroy();
    }
}
