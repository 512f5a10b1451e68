/*
 * Decorator around another JsonXYCallback that forwards each callback to mBase and skips the call
 * when mBase is null. Only onSucceed and onFailed also require canUpdateUi(). Results are
 * therefore dropped once the UI host is gone, while start, finish, request, logging and parsing
 * calls still reach the base.
 */
package com.ximalaya.xiaoya.mobilesdk.core.callback;

import com.zalrovo.task.HttpResponse;
import com.zalrovo.task.RequestLogInfo;
import com.ximalaya.xiaoya.mobilesdk.core.bean.RequestBean;

public abstract class JsonXYCallbackWrapper<T> extends JsonXYCallback<T> {
    private JsonXYCallback<T> mBase;

    public JsonXYCallbackWrapper(JsonXYCallback base) {
        this.mBase = base;
    }

    /**
     * Evaluated on each onSucceed and onFailed at delivery time, not when the wrapper is built.
     */
    protected abstract boolean canUpdateUi();

    @Override
    public void onFailed(int errOrCode, String message) {
        if (canUpdateUi() && mBase != null) {
            mBase.onFailed(errOrCode, message);
        }
    }

	@Override
	public void onFailedForLog(int errOrCode, String message, RequestLogInfo requestLogInfo) {
		// Logging callbacks bypass canUpdateUi, so they are recorded even after the host is
		// finished or detached.
		if (mBase != null) {
			mBase.onFailedForLog(errOrCode, message, requestLogInfo);
		}
	}

	@Override
    public void onFinish(int what) {
        if (mBase != null) {
            mBase.onFinish(what);
        }
    }

	@Override
	public void onFinishForLog(int errOrCode, RequestLogInfo requestLogInfo) {
		if (mBase != null) {
			mBase.onFinishForLog(errOrCode, requestLogInfo);
		}
	}

	@Override
    public void onRequest(RequestBean request) {
        if (mBase != null) {
            mBase.onRequest(request);
        }
    }

    @Override
    public void onStart(int what) {
        if (mBase != null) {
            mBase.onStart(what);
        }
    }

	@Override
	public void onStartForLog(int what, RequestLogInfo requestLogInfo) {
		if (mBase != null) {
			mBase.onStartForLog(what,requestLogInfo);
		}
	}

	@Override
    public void onSucceed(T value) {
        if (canUpdateUi() && mBase != null) {
            mBase.onSucceed(value);
        }
    }

	@Override
	public void onSucceedForLog(T value, RequestLogInfo requestLogInfo) {
		if (mBase != null) {
			mBase.onSucceedForLog(value,requestLogInfo);
		}
	}

	@Override
    public T parseNetworkResponse(HttpResponse response) throws Exception {
        if (null != mBase) {
            // Parsing runs on the base, so the generic type lookup in JsonXYCallback sees the
            // base's class and its declared type argument.
            return mBase.parseNetworkResponse(response);
        }
        return null;
    }
}
