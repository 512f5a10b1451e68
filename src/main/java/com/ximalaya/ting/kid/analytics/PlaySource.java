package com.ximalaya.ting.kid.analytics;

/**
 * Root page and root item that later play reports are attributed to.
 */
public class PlaySource {

    private final Event.Page rootPage;

    private final Event.Item rootItem;

    public PlaySource(Event.Page rootPage, Event.Item rootItem) {
        this.rootPage = rootPage;
        this.rootItem = rootItem;
    }

    public Event.Page getRootPage() {
        return rootPage;
    }

    public Event.Item getRootItem() {
        return rootItem;
    }
}
