/*
 * Minimal callback that receives either the raw Response or an error code with a message.
 */
package com.ximalaya.xiaoya.mobilesdk.core.callback;

import com.zalrovo.task.Response;

public abstract class XYRequestCallBack {
    public abstract void onResponse(Response response);

    public abstract void onFailed(int errOrCode, String message);
}
