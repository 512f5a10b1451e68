package com.ximalaya.ting.kid.fragment.story;

import com.jaltalor.platform.http.api.qiwu.QiwuApi;
import com.jaltalor.platform.http.bean.qiwu.SearchWorks;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.functions.Func1;

import java.util.List;
import java.util.Random;

/**
 * Keeps the search results for later switches and picks one work at random from them; the picked
 * work becomes the cached current work. An empty list fails the chain.
 */
class PickWorksFunction implements Func1<List<SearchWorks.Works>, Observable<String[]>> {

    private static final Random random = new Random();

    final InteractiveStoryFragment fragment;

    PickWorksFunction(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Observable<String[]> call(List<SearchWorks.Works> works) {
        if (works == null || works.isEmpty()) {
            return QiwuApi.AccountService.createExceptionObservable("no story works");
        }
        InteractiveStoryFragment.searchResults = works;
        SearchWorks.Works picked = works.get(random.nextInt(works.size()));
        InteractiveStoryFragment.workCache.setCurrentWorks(picked);
        return QiwuApi.AccountService.createObservable(new String[]{picked.getId(), picked.getName()});
    }
}
