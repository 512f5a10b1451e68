/*
 * Extends the indexed camera to follow a MutableMediaList: it registers a list observer at
 * construction. When the list reports a change, it empties the media cache, rechecks the focus,
 * drops the index and tells its MediaCameraObservers that their data is outdated. The observer set
 * has its own read-write lock, separate from the camera lock. release unregisters from the list
 * and clears the set.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;
import com.ximalaya.ting.kid.playerservice.source.MediaSourceException;
import com.ximalaya.ting.kid.playerservice.source.MutableMediaList;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class MutableMediaListCamera extends IndexedMediaCamera {

    private static final String TAG2 = "MutableMediaListCamera";

    private MutableMediaList.MediaListObserver listObserver = () -> {
        onMediaListChanged();
    };

    private Set<MediaCameraObserver> observers = new HashSet<>();
    private ReadWriteLock lock2 = new ReentrantReadWriteLock();

    public MutableMediaListCamera(MediaList list) {
        super(list);
        if (list instanceof MutableMediaList) {
            ((MutableMediaList) list).addMediaListObserver(listObserver);
        }
    }

    private void clearObservers() {
        lock2.writeLock().lock();
        try {
            observers.clear();
        } finally {
            lock2.writeLock().unlock();
        }
    }

    private void onMediaListChanged() {
        invalidate();
    }

    private void notifyObserversOutdated() {
        lock2.readLock().lock();
        try {
            for (MediaCameraObserver observer : observers) {
                observer.onDataOutdatedUnexpected();
            }
        } finally {
            lock2.readLock().unlock();
        }
    }

    private void invalidate() {
        // The whole invalidation runs under the camera lock, so observers are called while it is
        // held; because the lock is reentrant, they may call back into this camera on the same
        // thread.
        lock.lock();
        try {
            cache.evictAll();
            refocus();
            notifyObserversOutdated();
        } finally {
            lock.unlock();
        }
    }

    private boolean reloadFocus() {
        try {
            // This runs before refocus clears the index, so it reads the old index's position and
            // takes whatever item now sits there.
            long index = ensureIndex().getCurrent();
            focus = list.get(index);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private boolean refocus() {
        boolean result = false;
        try {
            // indexOf serves only as a check: a MediaSourceException means the focus is no longer
            // found, so the focus is reloaded from the current position; other errors leave the
            // focus as it is.
            if (focus != null) {
                list.indexOf(focus);
            }
        } catch (MediaSourceException e) {
            Logger2.logThrowable(TAG2, e);
            result = reloadFocus();
        } catch (Throwable ignored) {
        }

        // The index is always dropped, so the next ensureIndex rebuilds it around the current
        // focus.
        index = null;
        return result;
    }

    public void addObserver(MediaCameraObserver observer) {
        lock2.writeLock().lock();
        try {
            // Because this is a HashSet, adding the same observer twice registers it once.
            observers.add(observer);
        } finally {
            lock2.writeLock().unlock();
        }
    }

    @Override
    public void init() throws Throwable {
        list.init();
    }

    @Override
    public void release() {
        clearObservers();
        if (list instanceof MutableMediaList) {
            ((MutableMediaList) list).removeMediaListObserver(listObserver);
        }
        super.release();
    }

    public interface MediaCameraObserver {
        /**
         * Called when the underlying media list changed and the
         * camera's cached data became outdated.
         */
        void onDataOutdatedUnexpected();
    }
}
