/* Stand-in for the in-house login service's transport, supplied by the app: blocking GET / JSON POST returning the body text. */
package com.ximalaya.ting.android.loginservice.base;

import android.content.Context;

import java.util.Map;

public interface IRequestData {

    Context getContext();

    String get(String url, Map<String, String> params) throws LoginException;

    String postByJson(String url, Map<String, String> params) throws LoginException;
}
