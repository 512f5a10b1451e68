/*
 * Receives log text from the script side and forwards it to XmLogger after URL-decoding it as
 * UTF-8, so "a%20b" is logged as "a b". Null or empty text is dropped, and text with malformed
 * percent escapes is logged undecoded.
 */
package com.ximalaya.ting.android.xmccbusiness.bridge;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.xmlog.XmLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@Keep
public class XMCCBridgeLogger {

    private static final String TAG = "cocos";

    @SuppressWarnings("unused")
    @Keep
    public static void xmLog(String log) {
        try {
            if (!TextUtils.isEmpty(log)) {
                XmLogger.log(URLDecoder.decode(log, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            XmLogger.log(log);
        }
    }
}
