package com.ximalaya.ting.kid.domain.model.history;

/**
 * 收听历史条目, as delivered by TrackDbListener.onSearchListenHistoryItems.
 */
public class ListenHistoryItem {
}
