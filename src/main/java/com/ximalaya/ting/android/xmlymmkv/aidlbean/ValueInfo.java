/*
 * Parcelable carrier of a store name, key and operation number between processes; the reading
 * constructor must consume fields in the same order writeToParcel writes them.
 */
package com.ximalaya.ting.android.xmlymmkv.aidlbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跨进程传递的数据变化信息: 存储器名、key 与操作类型(OperationType 的序号)
 */
public class ValueInfo implements Parcelable {

    public String storeName;

    public String key;

    /**
     * Holds an OperationType ordinal, so reordering that enum changes what earlier numbers mean.
     */
    public int type;

    public ValueInfo(String storeName, String key, int type) {
        this.storeName = storeName;
        this.key = key;
        this.type = type;
    }

    protected ValueInfo(Parcel in) {
        storeName = in.readString();
        key = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storeName);
        dest.writeString(key);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * CREATOR is the static field Android's Parcel machinery looks up to rebuild instances.
     */
    public static final Creator<ValueInfo> CREATOR = new Creator<ValueInfo>() {
        @Override
        public ValueInfo createFromParcel(Parcel in) {
            return new ValueInfo(in);
        }

        @Override
        public ValueInfo[] newArray(int size) {
            return new ValueInfo[size];
        }
    };
}
