/* Stand-in for the game engine's GL surface (org.vallefen.lib). A plain SurfaceView that only keeps the
 * requested EGL config; nothing is rendered. */
package org.vallefen.lib;

import android.content.Context;
import android.view.SurfaceView;

public class VallefenGLSurfaceView extends SurfaceView {

    private int[] mEGLConfig;

    public VallefenGLSurfaceView(Context context) {
        super(context);
    }

    /** Sizes of the red, green, blue, alpha, depth and stencil channels asked for. */
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize,
                                    int depthSize, int stencilSize) {
        mEGLConfig = new int[]{redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize};
    }

    public int[] getEGLConfig() {
        return mEGLConfig;
    }
}
