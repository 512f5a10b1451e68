/*
 * Offers re-record, delete or cancel for one follow track set beforehand. Re-record and delete
 * clear the close request, report the stored track to the listener if any, then dismiss, while
 * cancel only dismisses. The track is passed on as stored, null if setFollowTrack was never
 * called.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;

import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.miroria.pad.tingkid.R;

public class RecordAgainPopupWindow extends BasePopupWindow {

    private FollowTrack mFollowTrack;
    private OnRecordPopClickListener mListener;

    public RecordAgainPopupWindow(BaseActivity activity) {
        super(activity);
    }

    public void setFollowTrack(FollowTrack track) {
        mFollowTrack = track;
    }

    public void setClickListener(OnRecordPopClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void initContentView(View contentView) {
        contentView.findViewById(R.id.tv_record_again).setOnClickListener(view -> {
            clearCloseRequest();
            if (mListener != null) {
                mListener.onReRecord(mFollowTrack);
            }
            dismiss();
        });

        contentView.findViewById(R.id.tv_del).setOnClickListener(view -> {
            clearCloseRequest();
            if (mListener != null) {
                mListener.onDel(mFollowTrack);
            }
            dismiss();
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_record_again;
    }

    public interface OnRecordPopClickListener {

        void onReRecord(FollowTrack track);

        void onDel(FollowTrack track);

    }
}
