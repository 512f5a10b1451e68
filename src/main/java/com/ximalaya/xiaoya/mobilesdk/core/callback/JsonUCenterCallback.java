/*
 * Adapts RequestListener so that subclasses only have to write onSucceed and onFailed. The other
 * lifecycle and logging hooks are empty, and the parsed result is simply the body's toString().
 */
package com.ximalaya.xiaoya.mobilesdk.core.callback;

import com.zalrovo.task.HttpResponse;
import com.zalrovo.task.RequestListener;
import com.zalrovo.task.RequestLogInfo;
import com.ximalaya.xiaoya.mobilesdk.core.bean.RequestBean;

public abstract class JsonUCenterCallback implements RequestListener {
    @Override
    public void onRequest(RequestBean request) {

    }

    @Override
    public void onStart(int what) {

    }

    @Override
    public String parseNetworkResponse(HttpResponse response) {
        return response.get().toString();
    }

    @Override
    public abstract void onSucceed(Object value);

    @Override
    public abstract void onFailed(int errOrCode, String message);

    @Override
    public void onFinish(int what) {

    }

	@Override
	public void onStartForLog(int what, RequestLogInfo requestLogInfo) {

	}

	@Override
	public void onFailedForLog(int errOrCode, String message, RequestLogInfo requestLogInfo) {

	}

	@Override
	public void onFinishForLog(int errOrCode, RequestLogInfo requestLogInfo) {

	}

	@Override
	public void onSucceedForLog(Object value, RequestLogInfo requestLogInfo) {
		// The String cast makes Java call the String overload below rather than this method again.
		// A value that is not a String throws ClassCastException here.
		onSucceedForLog((String) value,requestLogInfo);
	}

	public void onSucceedForLog(String value, RequestLogInfo requestLogInfo) {

	}
}
