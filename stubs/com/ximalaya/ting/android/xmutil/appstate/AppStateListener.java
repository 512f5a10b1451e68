/* Stand-in for the in-house util library's foreground/background listener; the intent is that of the activity that caused the change. */
package com.ximalaya.ting.android.xmutil.appstate;

import android.content.Intent;

public interface AppStateListener {

    void onForeground(Intent intent);

    void onBackground(Intent intent);
}
