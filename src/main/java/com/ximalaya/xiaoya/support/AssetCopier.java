/*
 * Copies a bundled Android asset byte for byte into a file, streaming it through a 1 KB buffer.
 */
package com.ximalaya.xiaoya.support;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetCopier {

    /**
     * The output path is dirPath followed directly by name, so dirPath must end with a separator.
     * An existing file at that path is overwritten.
     */
    public static void copyAsset(AssetManager assetManager, String dirPath, String name) throws IOException {
        InputStream inputStream = assetManager.open(name);
        copyStream(inputStream, dirPath + name);
    }


    private static void copyStream(InputStream input, String outPath) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        File file = new File(outPath);
        // The nested finally blocks close the output and then the input, even when opening or
        // writing fails.
        try {
            OutputStream output = new FileOutputStream(file);
            try {
                while ((read = input.read(buffer)) >= 0) {
                    output.write(buffer, 0, read);
                }
                output.flush();
            } finally {
                output.close();
            }
        } finally {
            input.close();
        }
    }

}
