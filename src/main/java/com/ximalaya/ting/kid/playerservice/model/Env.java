/*
 * A thread-safe bag of Serializable values under string keys. Every accessor and the parcel writer
 * lock on the instance, so writing to a parcel sees a consistent map. The parcel constructor needs
 * no lock because the object is not yet visible to other threads.
 */
package com.ximalaya.ting.kid.playerservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class Env implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Serializable> props;

    public Env() {
        this.props = new HashMap<>();
    }

    public synchronized Serializable getProperty(String key) {
        return props.get(key);
    }

    public synchronized String getStringProperty(String key) {
        // Returns null for a missing key; a value that is not a String makes the cast throw
        // ClassCastException.
        return (String) props.get(key);
    }

    public synchronized void setProperty(String key, Serializable value) {
        props.put(key, value);
    }

    public synchronized void removeProperty(String key) {
        props.remove(key);
    }

    @Override
    public synchronized String toString() {
        return "Env{" +
                "props=" + props +
                '}';
    }

    protected Env(Parcel in) {
        // readHashMap restores the map that writeMap wrote, loading value classes with this
        // class's loader.
        this.props = in.readHashMap(this.getClass().getClassLoader());
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(props);
    }

    public static final Creator<Env> CREATOR = new Creator<Env>() {
        @Override
        public Env createFromParcel(Parcel in) {
            return new Env(in);
        }

        @Override
        public Env[] newArray(int size) {
            return new Env[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
