/*
 * A screen with no layout that settles the record-audio permission and reports the outcome by
 * broadcast. If the permission is already held, it reports at once without a prompt. Otherwise the
 * answer from the system dialog arrives in onRequestPermissionsResult. In both cases
 * finishWithResult logs, sends the granted or denied action limited to this app's package, and
 * finishes.
 */
package com.albera.xmdisney.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.ort.OrtRecordActions;

/**
 * Asks for the record permission on behalf of the Cocos page, broadcasts the granted or denied
 * action (inside this app) and closes.
 */
public class RequestPermissionActivity extends Activity {
    private static final String TAG = "RequestPermissionActivity";

    private static final int REQUEST_CODE_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED) {
            finishWithResult(true);
            // Returning skips the permission request, since the activity is already finishing.
            return;
        }
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_RECORD) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        finishWithResult(granted);
    }

    private void finishWithResult(boolean granted) {
        Logger2.log(TAG, "record permission granted = " + granted);
        Intent intent = new Intent(granted
                ? OrtRecordActions.getRecordGrantedAction()
                : OrtRecordActions.getRecordDeniedAction());
        // Setting the package limits the broadcast to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }
}
