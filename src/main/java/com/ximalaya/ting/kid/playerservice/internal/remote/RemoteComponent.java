/*
 * Base for the remote-control parts of the player service, giving each a start/stop lifecycle
 * around its own player handle. start creates a fresh handle from the proxy before onStart, and
 * stop runs onStop before releasing that handle. Both return at once when already in the requested
 * state.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import com.ximalaya.ting.kid.playerservice.internal.ExtendedRemotePlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;

abstract class RemoteComponent {

    protected final String tag = getClass().getSimpleName();
    protected XPlayerHandle playerHandle;
    private DirectProxy handleFactory;
    private boolean started = false;

    public RemoteComponent(DirectProxy directProxy) {
        this.handleFactory = directProxy;
    }

    /**
     * started is set only after onStart returns, so if onStart throws, the component stays stopped
     * and stop will not call onStop.
     */
    public final void start() {
        if (started) {
            return;
        }
        stop();
        playerHandle = new ExtendedRemotePlayerHandle(handleFactory);
        onStart();
        started = true;
    }

    public final void stop() {
        if (!started) {
            return;
        }
        onStop();
        // Subclass cleanup runs before the handle is released, so onStop can still use
        // playerHandle.
        playerHandle.release();
        started = false;
    }

    protected abstract void onStart();

    protected abstract void onStop();

}
