/*
 * Holds the context and the private preferences file that PrefAccessor reads and writes.
 */
package com.ximalaya.xiaoya.internal.core.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.xiaoya.internal.core.util.GlobalContext;

final class SharedPrefs {

    private Context context;
    private SharedPreferences prefs = null;

    /**
     * 使用默认的Context构造
     */
    public SharedPrefs() {
        // The context must be non-null, because the constructor calls getPrefs() at once and would
        // throw NullPointerException.
        this(GlobalContext.getContext());
    }

    private SharedPrefs(Context context) {
        this.context = context;
        this.prefs = getPrefs();
    }

    /**
     * Looks up the file by name on every call, whereas edit() uses the instance stored at
     * construction.
     */
    final SharedPreferences getPrefs() {
        return context.getSharedPreferences("com.ximalaya.xiaoya.devicesdk", Context.MODE_PRIVATE);
    }

    /**
     * 通过SharedPreferences获取Editor对象
     */
    public final SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
