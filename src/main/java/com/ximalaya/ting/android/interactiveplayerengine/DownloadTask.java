/*
 * Downloads every resource URL of one Screen, in order, into a DiskLruCache on an executor thread,
 * and posts results to a Handler that ScreenCacheManager builds on the main looper. run stops at
 * the first URL that fails and reports it. The listener gets onReady only when every URL succeeds.
 * failAll lets the pool's rejection handler fail a task that will not run.
 */
package com.ximalaya.ting.android.interactiveplayerengine;

import android.os.Handler;

import com.ximalaya.ting.android.interactiveplayerengine.model.Screen;
import com.ximalaya.ting.android.xmutil.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ConcurrentModificationException;

import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask implements Runnable {

    private CacheHost host;
    private Handler handler;
    private String[] urls;
    private Screen screen;
    private ScreenLoadListener listener;
    private ResultCallback callback;
    private DiskLruCache diskCache;

    public DownloadTask(Screen screen, CacheHost host, ScreenLoadListener listener, Handler handler, DiskLruCache diskCache) {
        this.handler = handler;
        this.host = host;
        // The URL list is fixed when the task is built, not when it runs.
        urls = host.getResourceUrls(screen);
        this.screen = screen;
        this.host = host;
        this.listener = listener;
        this.diskCache = diskCache;
    }

    /**
     * Both notifications are posted, so they run on the handler's thread rather than the download
     * thread.
     */
    private void notifyFailure(final String url) {
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(url, "资源下载失败");
                }
            });
        }
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(screen, "资源下载失败");
                }
            });
        }
    }

    /**
     * A null editor means an edit on the same key is already open. This is signalled with
     * ConcurrentModificationException, so run() reports a failure and abandons the task.
     */
    private boolean downloadUrl(String url) throws Exception {
        boolean success=false;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // A blocking call on the executor thread. An exception here propagates before there is any
        // response to close.
        Response response = host.getHttpClient().newCall(builder.build()).execute();
        try {
            // Any status outside 200–299 counts as a failure without touching the cache.
            if (!response.isSuccessful()) {
                return false;
            }
            String key = host.getCacheKey(url);
            DiskLruCache.Editor editor = diskCache.edit(key);
            if (editor == null) {
                throw new ConcurrentModificationException("DiskLruCache.Editor get null");
            }
            OutputStream outputStream;
            // If the stream cannot be opened, the edit is aborted before the error is rethrown, so
            // the edit is not left open.
            try {
                outputStream = editor.newOutputStream(0);
            } catch (Exception e) {
                editor.abort();
                throw e;
            }
            // Commits and flushes only after a full copy. A failed copy aborts the edit instead of
            // committing it.
            if (copyStream(response.body().byteStream(), outputStream)) {
                editor.commit();
                diskCache.flush();
                success=true;
            }else{
                editor.abort();
            }
            return success;
        } finally {
            // Closes the response on every path after execute, including early returns and thrown
            // errors.
            response.close();
        }
    }

    /**
     * Copies byte by byte through buffers of StreamConfig.bufferSize. Closing out flushes the last
     * buffered bytes into the editor's stream. An IOException while copying returns false.
     */
    private boolean copyStream(InputStream inputStream, OutputStream outputStream){
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(inputStream, StreamConfig.bufferSize);
            out = new BufferedOutputStream(outputStream, StreamConfig.bufferSize);
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts one failure per URL. ScreenCacheManager's listener acts only on the first of these.
     */
    public void failAll() {
        for (String url : urls) {
            notifyFailure(url);
        }
    }

    @Override
    public void run() {
        for (final String url : urls) {
            boolean res;
            try {
                res = downloadUrl(url);
            }catch (ConcurrentModificationException e){
                res=false;
            }catch (Exception e){
                res=false;
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(url, "资源下载失败");
                        }
                    });
                }
            }
            if (res) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(diskCache.getPath(host.getCacheKey(url)));
                        }
                    });
                }
            }else{
                // A failed URL ends the whole task: later URLs are not fetched and onReady is
                // never posted.
                notifyFailure(url);
                return;
            }
        }
        // With an empty URL list the loop is skipped and onReady is posted straight away.
        if (screen!=null&&listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady(screen);
                }
            });
        }
    }
}
