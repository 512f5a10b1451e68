/*
 * Hand-written Binder interface for the centre service: a service subclasses the stub to receive
 * ValueInfo changes and report its keys, and other processes call it through Proxy. Proxy and
 * onTransact must agree on the descriptor, the two transaction codes and the parcel layout, which
 * is an interface token followed, for putValueInfo, by a presence int and the fields. Any change
 * to this layout has to be made on both sides together.
 */
package com.ximalaya.ting.android.xmlymmkv.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;

import java.util.List;

/**
 * 数据变化中心服务的 Binder 端: 接收其他进程的数据变化, 并返回本进程监听的 key
 */
public abstract class ValueInfoStub extends Binder implements IInterface {

    /**
     * enforceInterface checks this string on every call, so both processes must use the same
     * value.
     */
    private static final String DESCRIPTOR = "com.ximalaya.ting.android.xmlymmkv.ipc.IValueInfo";

    /**
     * Codes must match between onTransact and Proxy: putValueInfo is FIRST_CALL_TRANSACTION and
     * getAllRecords the next one.
     */
    static final int TRANSACTION_putValueInfo = IBinder.FIRST_CALL_TRANSACTION;

    static final int TRANSACTION_getAllRecords = IBinder.FIRST_CALL_TRANSACTION + 1;

    public ValueInfoStub() {
        // attachInterface lets queryLocalInterface on this binder return the object itself within
        // the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void putValueInfo(ValueInfo info) throws RemoteException;

    public abstract List<String> getAllRecords() throws RemoteException;

    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * 把远端 Binder 包成代理
     */
    public static Proxy asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A Proxy is created even for a binder in this process, so local calls also go through
        // transact and parcels.
        return new Proxy(binder);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_putValueInfo: {
                data.enforceInterface(DESCRIPTOR);
                // A leading 0 marks a null ValueInfo, matching what Proxy writes.
                ValueInfo info = data.readInt() != 0 ? ValueInfo.CREATOR.createFromParcel(data) : null;
                putValueInfo(info);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getAllRecords: {
                data.enforceInterface(DESCRIPTOR);
                List<String> records = getAllRecords();
                reply.writeNoException();
                // writeNoException has to come before the result because Proxy calls readException
                // before reading the list.
                reply.writeStringList(records);
                return true;
            }
            default:
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * 调用远端服务的代理
     */
    public static class Proxy {

        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        public void putValueInfo(ValueInfo info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                if (info != null) {
                    data.writeInt(1);
                    info.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // Flags 0 makes this a blocking call that waits for the remote side to finish.
                remote.transact(TRANSACTION_putValueInfo, data, reply, 0);
                // readException rethrows an exception the remote side wrote into the reply.
                reply.readException();
            } finally {
                // Parcels come from a pool, so both are recycled even when transact throws.
                reply.recycle();
                data.recycle();
            }
        }

        public List<String> getAllRecords() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(TRANSACTION_getAllRecords, data, reply, 0);
                reply.readException();
                return reply.createStringArrayList();
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
