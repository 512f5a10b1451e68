/*
 * Receives one outcome: a JSON result string, or an error with a message.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

public interface ResultCallback {

    void success(String jsonResult);

    void onError(String error, String msg);

}
