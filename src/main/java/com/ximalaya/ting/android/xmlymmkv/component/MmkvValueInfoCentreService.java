/*
 * Bound service that gathers value information from the app's processes through a ValueInfoStub
 * binder. Incoming ValueInfo objects are handed to ValueInfoRouter together with a static
 * ServiceInfoStore. The store also holds the service class name and a bound flag, which binding
 * sets and unbinding clears. MmkvControlBroadCastReceiver reads that flag to decide whether to
 * reply to introductions. On creation the service broadcasts its class name so other processes
 * bind to it.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmlymmkv.ipc.ValueInfoStub;
import com.ximalaya.ting.android.xmlymmkv.component.controller.ValueInfoRouter;
import com.ximalaya.ting.android.xmlymmkv.component.store.ServiceInfoStore;

import java.util.ArrayList;
import java.util.List;

public class MmkvValueInfoCentreService extends Service {

    /**
     * Static, so every instance of the service and the static accessors share one class name,
     * bound flag and record data.
     */
    private static ServiceInfoStore infoStore = new ServiceInfoStore();

    private ValueInfoRouter centre = new ValueInfoRouter();

    private Binder binder = new ValueInfoStub() {
        @Override
        public void putValueInfo(ValueInfo info) throws RemoteException {
            // Null infos are ignored rather than routed.
            if (info == null || centre == null) {
                return;
            }
            centre.route(infoStore, info);
        }

        @Override
        public List<String> getAllRecords() throws RemoteException {
            // A new list is returned, so changes by the caller do not reach the store.
            List list = new ArrayList();
            list.addAll(infoStore.getServiceNames());
            return list;
        }
    };


    public static String getServiceClassName() {
        return infoStore.getClassName();
    }

    public static boolean isBound() {
        return infoStore.boundFlag().get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Set before the binder is returned, so introductions received afterwards are answered
        // with a bind broadcast.
        infoStore.boundFlag().set(true);
        return binder;
    }


    @Override
    public void onCreate() {
        // Prompts processes that receive the broadcast to bind, using the class name from the
        // shared store.
        MmkvControlBroadCastReceiver.sendBindServiceBroadcast(this, getServiceClassName());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Cleared on unbind so that this process stops answering introductions until it is bound
        // again.
        infoStore.boundFlag().set(false);
        return super.onUnbind(intent);
    }
}
