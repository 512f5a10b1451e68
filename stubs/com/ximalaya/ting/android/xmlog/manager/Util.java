/* Stand-in for the in-house log library's helpers: the current process name. */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.ProcessUtil;

public class Util {

    private Util() {
    }

    public static String getProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }
}
