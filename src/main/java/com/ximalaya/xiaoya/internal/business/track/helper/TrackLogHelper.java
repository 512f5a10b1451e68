/*
 * Hooks the dispatcher calls to build each Global header and to send each encrypted body.
 */
package com.ximalaya.xiaoya.internal.business.track.helper;

import okhttp3.Response;

public interface TrackLogHelper {

    Global createGlobal();

    Response uploadEncrypted(String originLog, byte[] encryptLogBody);
}
