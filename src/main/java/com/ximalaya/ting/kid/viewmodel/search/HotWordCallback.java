/*
 * Adapts a TingService callback for the search hot words to HotWordViewModel. Each outcome is
 * placed in a newly built Event2, holding either the word list or the error, and posted to the
 * view model's hotWords LiveData.
 */
package com.ximalaya.ting.kid.viewmodel.search;

import com.ximalaya.ting.kid.domain.model.search.HotWord;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.Event2;

import java.util.List;

/**
 * Posts the hot words, or the error, to HotWordViewModel.hotWords as a fresh Event2.
 */
class HotWordCallback extends TingService.CallbackAdapter<List<HotWord>> {

    private final HotWordViewModel viewModel;

    HotWordCallback(HotWordViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    protected void handleSuccess(List<HotWord> hotWords) {
        // A new Event2 is built for every post, so each outcome reaches observers as a distinct
        // object.
        Event2<List<HotWord>> event = new Event2<>();
        event.setValue(hotWords);
        viewModel.hotWords.postValue(event);
    }

    @Override
    protected void handleError(Throwable error) {
        Event2<List<HotWord>> event = new Event2<>();
        // The error goes into the same Event2 type, so observers tell success from failure by
        // reading the Result2 state.
        event.setError(error);
        viewModel.hotWords.postValue(event);
    }
}
