/*
 * Coordinates value-info service binding across an app's processes using package-scoped
 * broadcasts. It handles three actions, each suffixed with the package name: bind-service,
 * update-listen-records and introduction. A newly registered process sends an introduction. A
 * process whose MmkvValueInfoCentreService is bound answers with a bind-service broadcast carrying
 * the service class name, and each receiver then binds through ComponentManager. Listen-record
 * lists from other processes are passed to ComponentManager to update its records.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.xmlymmkv.component.executor.MainThreadExecutor;

import java.util.ArrayList;

public class MmkvControlBroadCastReceiver extends BroadcastReceiver {

    /**
     * Cached from the first non-null context that supplies it and shared by all senders and
     * receivers in the process.
     */
    private static String packageName;

    public static IntentFilter createIntentFilter(Context context) {
        if (context == null) {
            return null;
        }
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        if (packageName == null) {
            return null;
        }

        // The package suffix keeps these actions distinct between apps that use the same library.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mmkv_control_bind_service_" + packageName);
        filter.addAction("mmkv_update_listen_records_" + packageName);
        filter.addAction("mmkv_introduction_" + packageName);
        return filter;
    }

    public static void sendBindServiceBroadcast(final Context context, final String serviceClazzName) {
        // The broadcast is built and sent from a task given to MainThreadExecutor, so the null
        // checks run inside that task rather than at the call.
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (context == null || serviceClazzName == null) {
                    return;
                }

                if (packageName == null) {
                    packageName = context.getPackageName();
                }

                if (packageName == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction("mmkv_control_bind_service_" + packageName);
                // Restricting the target package limits delivery to receivers in this app.
                intent.setPackage(packageName);
                intent.putExtra("extra_name_service_clazz_name", serviceClazzName);
                context.sendBroadcast(intent);
            }
        });
    }

    /**
     * Announces a newly registered process so that a process holding a bound service can reply
     * with its class name.
     */
    public static void sendIntroductionBroadcast(final Context context) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    return;
                }

                if (packageName == null) {
                    packageName = context.getPackageName();
                }

                if (packageName == null) {
                    return;
                }

                Intent intent = new Intent();
                intent.setAction("mmkv_introduction_" + packageName);
                intent.setPackage(packageName);
                context.sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        // The package name may not be cached yet in a fresh process, so it is taken from this
        // receiver's context before actions are compared.
        if (packageName == null) {
            if (context != null) {
                packageName = context.getPackageName();
            } else {
                return;
            }
        }
        if (packageName == null) {
            return;
        }
        String bindAction = "mmkv_control_bind_service_" + packageName;
        String updateRecordsAction = "mmkv_update_listen_records_" + packageName;
        String introductionAction = "mmkv_introduction_" + packageName;


        if (bindAction.equals(action)) {
            if (context == null) {
                return;
            }
            String serviceClazzName = intent.getStringExtra("extra_name_service_clazz_name");
            ComponentManager.getInstance()
                    .bindService(context.getApplicationContext(), serviceClazzName);
        } else if (updateRecordsAction.equals(action)) {
            ArrayList<String> records = intent.getStringArrayListExtra("value_info_all_records");
            // The process name is read from the same extra key that carries the service class name
            // in bind broadcasts.
            String processName = intent.getStringExtra("extra_name_service_clazz_name");
            ComponentManager.getInstance()
                    .updateListenRecords(processName, records);
        } else if (introductionAction.equals(action)) {
            // Only a process whose service is currently bound replies, so an introduction to
            // processes without one gets no answer.
            if (MmkvValueInfoCentreService.isBound()) {
                sendBindServiceBroadcast(context, MmkvValueInfoCentreService.getServiceClassName());
            }
        }
    }
}
