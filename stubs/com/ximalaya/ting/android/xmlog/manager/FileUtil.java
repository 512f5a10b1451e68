/* Stand-in for the in-house log library's file helper: lists the files of a directory, oldest first. */
package com.ximalaya.ting.android.xmlog.manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtil {

    private FileUtil() {
    }

    /** Regular files directly in dir, oldest first; empty when dir is missing or empty. */
    public static List<File> getAllFile(String dir) {
        List<File> result = new ArrayList<>();
        if (dir == null) {
            return result;
        }
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return result;
        }
        for (File f : files) {
            if (f.isFile()) {
                result.add(f);
            }
        }
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                long d = a.lastModified() - b.lastModified();
                return d < 0 ? -1 : (d > 0 ? 1 : 0);
            }
        });
        return result;
    }
}
