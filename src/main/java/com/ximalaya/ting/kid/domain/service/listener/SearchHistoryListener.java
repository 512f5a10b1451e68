/*
 * Callback that receives a list of search history strings on change.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import java.util.List;

public interface SearchHistoryListener {
    void onSearchHistoryChanged(List<String> searchHistories);
}
