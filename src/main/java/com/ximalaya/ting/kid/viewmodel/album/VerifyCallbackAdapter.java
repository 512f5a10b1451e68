/*
 * Adapts a TingService callback for one AlbumDetail request to a LiveData slot chosen by the
 * caller. On success the detail is wrapped in a Resource and posted to that slot. On failure the
 * error is posted there instead, so observers of the slot read either result.
 */
package com.ximalaya.ting.kid.viewmodel.album;

import androidx.lifecycle.MutableLiveData;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.viewmodel.common.Resource;

/**
 * Delivers one album detail request into its cache slot: the detail on success, the error
 * otherwise.
 */
class VerifyCallbackAdapter extends TingService.CallbackAdapter<AlbumDetail> {

    /**
     * The only state used by the handlers below; the caller decides which LiveData receives this
     * request's outcome.
     */
    private final MutableLiveData<Resource<AlbumDetail>> slot;

    VerifyCallbackAdapter(AlbumDetailViewModel viewModel, MutableLiveData<Resource<AlbumDetail>> slot, long albumId) {
        this.slot = slot;
    }

    @Override
    protected void handleSuccess(AlbumDetail albumDetail) {
        slot.postValue(new Resource<>(albumDetail));
    }

    @Override
    protected void handleError(Throwable error) {
        // The explicit type argument makes the error Resource match the slot's AlbumDetail type.
        slot.postValue(new Resource<AlbumDetail>(error));
    }
}
