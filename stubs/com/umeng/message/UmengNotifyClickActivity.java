/* Stand-in for Umeng push's UmengNotifyClickActivity: the activity a vendor-channel notification click opens;
 * it passes its intent to onMessage(), which subclasses override. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onMessage(intent);
    }

    public void onMessage(Intent intent) {
        Log.d("UmengNotifyClick", "onMessage " + intent);
    }
}
