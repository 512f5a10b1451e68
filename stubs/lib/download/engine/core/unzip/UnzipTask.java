/* Stand-in for the reader framework's unzip job: unpacks a .zip with java.util.zip into a folder. */
package lib.download.engine.core.unzip;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Run by UnzipManager on a worker thread; callbacks other than canInterceptZip arrive on the main
 * thread.
 */
public class UnzipTask implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String id;
    private final String zipPath;
    private final String folder;
    private final boolean overwrite;
    private final ZipCallback callback;
    private volatile boolean cancelled;

    public UnzipTask(String id, String zipPath, String folder, boolean overwrite) {
        this(id, zipPath, folder, overwrite, null);
    }

    /**
     * @param overwrite replace files that already exist in folder
     */
    public UnzipTask(String id, String zipPath, String folder, boolean overwrite, ZipCallback callback) {
        this.id = id;
        this.zipPath = zipPath;
        this.folder = folder;
        this.overwrite = overwrite;
        this.callback = callback;
    }

    /** Stops at the next entry; no further callbacks. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final ZipCallback cb = callback;
        try {
            if (cb != null && cb.canInterceptZip(zipPath, md5(new File(zipPath)), folder)) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (cb != null) cb.onStart(id);
                }
            });
            unzip();
            if (!cancelled) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onFinish(id);
                    }
                });
            }
        } catch (final Exception e) {
            if (!cancelled) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cb != null) cb.onError(id, String.valueOf(e.getMessage()));
                    }
                });
            }
        }
    }

    private void unzip() throws IOException {
        File zip = new File(zipPath);
        File outDir = new File(folder);
        if (!outDir.exists() && !outDir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        String root = outDir.getCanonicalPath() + File.separator;
        final long total = Math.max(1, zip.length());
        final long[] read = {0};
        InputStream counting = new FilterInputStream(new BufferedInputStream(new FileInputStream(zip))) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b >= 0) read[0]++;
                return b;
            }

            @Override
            public int read(byte[] buf, int off, int len) throws IOException {
                int n = super.read(buf, off, len);
                if (n > 0) read[0] += n;
                return n;
            }
        };
        ZipInputStream in = new ZipInputStream(counting);
        int lastPercent = -1;
        try {
            byte[] buffer = new byte[16 * 1024];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (cancelled) {
                    return;
                }
                File out = new File(outDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
                final int percent = (int) Math.min(100, read[0] * 100 / total);
                if (percent != lastPercent && callback != null) {
                    lastPercent = percent;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(id, percent);
                        }
                    });
                }
            }
        } finally {
            in.close();
        }
    }

    private static String md5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void post(Runnable r) {
        if (!cancelled) {
            MAIN.post(r);
        }
    }
}
