package com.ximalaya.ting.kid.playerservice.source;

import com.ximalaya.ting.kid.playerservice.model.Media;

import java.util.List;

/**
 * A MediaList whose items can change while it is played. Observers are told after each change,
 * so a camera over it can drop what it cached.
 */
public interface MutableMediaList<T extends Media> extends MediaList<T> {

    void add(T media, long index);

    void add(T media);

    void remove(T media);

    void clear();

    void addAll(List<T> medias);

    void addMediaListObserver(MediaListObserver observer);

    void removeMediaListObserver(MediaListObserver observer);

    interface MediaListObserver {
        void onMediaListChanged();
    }
}
