/*
 * Tracks a focused media item in a MediaList through an Index that subclasses build in createIndex
 * and that is created lazily on first use. Each focus move steps a fork of the index and fetches
 * the item outside the lock, then commits the fork and the item together under the lock, caching
 * items by list position. After setFocus, the first move returns the given focus rather than
 * stepping. Previews walk their own fork, so they never move the shared index.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.camera.index.Index;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaList;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class IndexedMediaCamera implements MediaCamera {

    private static final String TAG = "c";

    protected MediaList list;
    /**
     * Holds up to 200 media keyed by list position; subclasses may evict it when the list changes.
     */
    protected LruCache<Long, Media> cache;
    protected Index index;
    protected Media focus;
    /**
     * Guards index, focus, cache and initialized; it must be reentrant because takeInitialFocus
     * calls getFocus and getFocus calls ensureIndex while the lock is already held.
     */
    protected Lock lock;

    /**
     * Reset to false by setFocus(). While false, the first focus move
     * sets it to true and returns the current focus instead of moving.
     */
    private boolean initialized = false;

    public IndexedMediaCamera(MediaList list) {
        this.cache = new LruCache<>(200);
        this.list = list;
        this.lock = new ReentrantLock();
    }

    @Override
    public Media getFocus() throws Throwable {
        lock.lock();
        long current;
        try {
            if (focus != null) {
                return focus;
            }

            // With no focus yet, the current position is looked up in the cache before the list is
            // asked.
            current = ensureIndex().getCurrent();
            Media ret = cache.get(current);
            if (ret != null) {
                focus = ret;
                return focus;
            }
        } finally {
            lock.unlock();
        }

        // The list is read outside the lock so a slow fetch does not block other callers; if it
        // throws, focus is left as it was.
        Media ret = list.get(current);

        lock.lock();
        try {
            focus = ret;
            if (focus != null) {
                cache.put(current, focus);
            }
        } finally {
            lock.unlock();
        }

        return focus;
    }

    @Override
    public void reset() {
        lock.lock();
        try {
            // Clearing both makes the next access rebuild the index through createIndex with a
            // null focus.
            index = null;
            focus = null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public MediaPreview getPreview(int maxCountAfter) throws Throwable {
        return buildPreview(ensureIndex().fork(), maxCountAfter);
    }

    private MediaPreview buildPreview(Index index, int max) {
        MediaPreview.MediaPreviewBuilder builder = MediaPreview.builder();
        try {
            // The do-while always reads at least one item: with max 0 the body runs once, --max
            // gives -1 and the loop ends, so one node is added; with max 3, up to three nodes are
            // added.
            do {
                long nextIndex = index.moveNext();
                Media next = list.get(nextIndex);
                // A missing item ends the preview early, keeping the nodes gathered so far.
                if (next == null) {
                    return builder.build();
                }
                builder.addNode(nextIndex, next);
            } while (--max > 0);
        } catch (Throwable t) {
            Logger2.logThrowable(TAG, t);
        }
        return builder.build();
    }

    private Media takeInitialFocus() throws Throwable {
        Media ret;
        lock.lock();
        try {
            if (!initialized) {
                initialized = true;
                // If getFocus yields null, moveFocus goes on to take a real step, because
                // initialized is already true.
                ret = getFocus();
            } else {
                ret = null;
            }
        } finally {
            lock.unlock();
        }
        return ret;
    }

    private Media moveFocus(Direction direction) throws Throwable {
        Media ret = takeInitialFocus();
        if (ret != null) {
            return ret;
        }

        // The step and the list fetch run on a fork without the lock; the fork replaces the shared
        // index only when the result is committed below.
        Index index = ensureIndex().fork();
        long index2;
        switch (direction) {
            case FORWARD:
                index2 = index.moveForward();
                break;
            case BACKWARD:
                index2 = index.moveBackward();
                break;
            case NEXT:
            default:
                index2 = index.moveNext();
                break;
        }
        Media media = list.get(index2);

        lock.lock();
        try {
            // Index and focus are committed together even when the item is null, so the position
            // still advances.
            this.index = index;
            focus = media;
            if (focus != null) {
                cache.put(index.getCurrent(), focus);
            }
        } finally {
            lock.unlock();
        }

        return focus;
    }

    @Override
    public Media focusBackward() throws Throwable {
        return moveFocus(Direction.BACKWARD);
    }

    @Override
    public Media focusForward() throws Throwable {
        return moveFocus(Direction.FORWARD);
    }

    @Override
    public Media focusNext() throws Throwable {
        return moveFocus(Direction.NEXT);
    }

    @Override
    public boolean canFocusBackward() {
        try {
            return ensureIndex().canMoveBackward();
        } catch (Throwable t) {
            Logger2.logThrowable(TAG, t);
            return false;
        }
    }

    @Override
    public boolean canFocusForward() {
        try {
            return ensureIndex().canMoveForward();
        } catch (Throwable t) {
            Logger2.logThrowable(TAG, t);
            return false;
        }
    }

    @Override
    public boolean canFocusNext() {
        lock.lock();
        try {
            // Before the first move, a next-move is always reported as possible, because that move
            // only returns the current focus.
            if (!initialized) {
                return true;
            }
        } finally {
            lock.unlock();
        }
        try {
            return ensureIndex().canMoveNext();
        } catch (Throwable t) {
            Logger2.logThrowable(TAG, t);
            return false;
        }
    }

    public IndexedMediaCamera setFocus(Media focus) {
        lock.lock();
        try {
            // Clearing the index makes the next ensureIndex build one positioned at this focus.
            initialized = false;
            this.focus = focus;
            this.index = null;
            return this;
        } finally {
            lock.unlock();
        }
    }

    protected final Index ensureIndex() throws Throwable {
        lock.lock();
        try {
            if (index == null) {
                // The index is built under the lock, so callers that arrive at the same time share
                // one index.
                index = createIndex(list, focus);
            }
            return index;
        } finally {
            lock.unlock();
        }
    }

    protected abstract Index createIndex(MediaList list, Media focus) throws Throwable;

    @Override
    public void release() {

    }

    private enum Direction {
        FORWARD, BACKWARD, NEXT
    }
}
