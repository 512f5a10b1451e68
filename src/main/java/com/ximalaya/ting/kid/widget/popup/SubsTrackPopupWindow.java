/*
 * Builds a more-actions menu for one subscribed track. bindTrack stores the track and display
 * mode, then recomputes download and share visibility and the album label. Download, share, album
 * and unsubscribe each clear the close request, pass the bound track to the listener if any, and
 * dismiss. Cancel only dismisses.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.utils.AppPreferences;
import com.ximalaya.ting.kid.domain.model.track.SubscribeTrack;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.miroria.pad.tingkid.R;

public class SubsTrackPopupWindow extends BasePopupWindow {

    private OnSubsTrackMoreListener mListener;
    private TextView mAlbumBtn;
    private TextView mShareBtn;
    private TextView mDownloadBtn;

    private SubscribeTrack mSubscribeTrack;
    private int mDisplayMode;
    private boolean allowTry;

    public SubsTrackPopupWindow(BaseActivity activity, boolean allowTry) {
        super(activity);
        this.allowTry = allowTry;
    }

    /**
     * Display modes 2 and 1 always hide download. Otherwise a track of vip type 1 shows it only
     * when it is a try-out or allowTry is set.
     */
    private void updateDownloadVisibility() {
        if (mSubscribeTrack == null || mDownloadBtn == null) {
            return;
        }

        if (mDisplayMode == 2
                || mDisplayMode == 1) {
            mDownloadBtn.setVisibility(View.GONE);
        } else {
            // vip type 1 can only be downloaded when it is a try-out or trying is allowed
            if (mSubscribeTrack.getVipType() == 1) {
                if (mSubscribeTrack.isRecordIsTryOut() || allowTry) {
                    mDownloadBtn.setVisibility(View.VISIBLE);
                } else {
                    mDownloadBtn.setVisibility(View.GONE);
                }
            } else {
                mDownloadBtn.setVisibility(View.VISIBLE);
            }
            // The app-wide download preference overrides the choice above, hiding the button for
            // every track when it is off.
            if (!AppPreferences.getDefault().isOpenDown()) {
                mDownloadBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs after updateDownloadVisibility, so an off-shelf or deleted track hides download as well
     * as share whatever was chosen before. Otherwise share follows ShareUtils.isKidAppActive.
     */
    private void updateShareVisibility() {
        if (mSubscribeTrack == null || mDownloadBtn == null) {
            return;
        }

        if (mSubscribeTrack.isOutOfShelf() || mSubscribeTrack.isRecordIsDelete()) {
            mShareBtn.setVisibility(View.GONE);
            mDownloadBtn.setVisibility(View.GONE);
        } else {
            if (!ShareUtils.isKidAppActive()) {
                mShareBtn.setVisibility(View.GONE);
            } else {
                mShareBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateAlbumTitle() {
        if (mAlbumBtn == null) {
            return;
        }

        // The subscribed track's title is formatted into the subs_album_detail string.
        String title = String.format(mAlbumBtn.getContext()
                .getString(R.string.subs_album_detail), mSubscribeTrack.getTitle());
        mAlbumBtn.setText(title);
    }

    /**
     * Before initContentView the update steps return early on null views. Once the views exist,
     * the track must be non-null because updateAlbumTitle reads its title.
     */
    public void bindTrack(SubscribeTrack subscribeTrack, int displayMode) {
        mSubscribeTrack = subscribeTrack;
        mDisplayMode = displayMode;

        updateDownloadVisibility();
        updateShareVisibility();
        updateAlbumTitle();
    }

    public void setMoreListener(OnSubsTrackMoreListener listener) {
        mListener = listener;
    }

    @Override
    protected void initContentView(View contentView) {
        mDownloadBtn = contentView.findViewById(R.id.tv_download);
        mDownloadBtn.setOnClickListener(view -> {
            clearCloseRequest();
            if (mListener != null) {
                mListener.onDownload(mSubscribeTrack);
            }
            dismiss();
        });

        mShareBtn = contentView.findViewById(R.id.tv_share);
        mShareBtn.setOnClickListener(view -> {
            clearCloseRequest();
            if (mListener != null) {
                mListener.onShare(mSubscribeTrack);
            }
            dismiss();
        });

        mAlbumBtn = contentView.findViewById(R.id.tv_album);
        mAlbumBtn.setOnClickListener(view -> {
            clearCloseRequest();
            if (mListener != null) {
                mListener.onAlbumDetail(mSubscribeTrack);
            }
            dismiss();
        });

        contentView.findViewById(R.id.tv_unsubscribe).setOnClickListener(view -> {
            clearCloseRequest();
            if (mListener != null) {
                mListener.onUnsubscribe(mSubscribeTrack);
            }
            dismiss();
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_subs_track;
    }

    public interface OnSubsTrackMoreListener {

        void onDownload(SubscribeTrack track);

        void onShare(SubscribeTrack track);

        void onAlbumDetail(SubscribeTrack track);

        void onUnsubscribe(SubscribeTrack track);
    }
}
