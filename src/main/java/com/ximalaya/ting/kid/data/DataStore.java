/*
 * Stores Java-serialized objects as one file per key under an "xxm_ds" folder in the app's private
 * files directory, and reads them back. The constructor creates the folder. getObject and
 * putObject then map a key to a file through resolveKey and open a stream on it. Both hold a lock
 * on the class object, so reads and writes from every instance run one at a time. Failures are
 * logged and swallowed: a missing or unreadable file yields null, and a failed write gives the
 * caller no signal.
 */
package com.ximalaya.ting.kid.data;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DataStore {

    private static final String TAG = "DataStore";
    private File dataDir;
    private Context context;

    public DataStore(Context context) {
        this.context = context;
        initDataDir();
    }

    /**
     * Throws FileNotFoundException when no file exists yet for the key, which getObject turns into
     * a null result.
     */
    private InputStream openInput(String key) throws FileNotFoundException {
        key = resolveKey(key);
        return new FileInputStream(new File(dataDir, key));
    }

    /**
     * A FileOutputStream opened this way truncates any existing file for the key, so the old value
     * is gone once writing starts.
     */
    private OutputStream openOutput(String key) throws FileNotFoundException {
        key = resolveKey(key);
        return new FileOutputStream(new File(dataDir, key));
    }

    /**
     * Returns the key unchanged, so each key becomes a file name directly inside dataDir.
     */
    private String resolveKey(String key) {
        return key;
    }

    private void initDataDir() {
        // Runs from the constructor, so dataDir is set before any get or put can use it.
        dataDir = new File(context.getFilesDir(), "xxm_ds");
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
    }

    public Object getObject(String key) {
        // All stores share one lock, as they may use the same files
        synchronized (DataStore.class) {

            ObjectInputStream ois = null;
            InputStream in = null;

            try {
                in = openInput(key);
                ois = new ObjectInputStream(in);
                // The caller must cast the result, which is null on any failure, including a class
                // that cannot be deserialized.
                return ois.readObject();
            } catch (Exception ex) {
                Log.w(TAG, "get " + key, ex);
                return null;
            } finally {
                try {
                    // Closing the ObjectInputStream also closes the file stream beneath it. The
                    // raw stream is closed directly only when the ObjectInputStream constructor
                    // threw, for example on an empty or corrupt file.
                    if (ois != null) {
                        ois.close();
                    } else if (in != null) {
                        in.close();
                    }
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    }

    public String getDataDirPath() {
        return dataDir.getAbsolutePath();
    }

    public void putObject(String key, Serializable o) {
        synchronized (DataStore.class) {

            ObjectOutputStream oos = null;

            try {
                oos = new ObjectOutputStream(openOutput(key));
                oos.writeObject(o);
            } catch (Exception ex) {
                Log.w(TAG, "put " + key, ex);
            } finally {
                try {
                    // Closing flushes the buffered serialized bytes into the file, so the value is
                    // complete on disk only after this step.
                    if (oos != null) {
                        oos.close();
                    }
                } catch (Exception ex) {
                    // do nothing
                }
            }
        }
    }
}
