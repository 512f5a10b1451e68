/*
 * Shows a promotional popup from a PopMsgResult.Data, choosing between an image layout and a text
 * layout by whether a background URL is present. onCreate inflates the layout, wires listeners,
 * binds title and text, starts the message's audio and reports a show event, and onStop stops the
 * audio. Tapping confirm or the image reports, opens the message link through SchemaController and
 * dismisses, while close reports and dismisses. Trace events carry the message's extValue.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.trace.TraceEventId;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.util.DialogUtil;
import com.ximalaya.ting.kid.util.VoicePlayUtils;
import com.miroria.pad.tingkid.R;

public class ActivityTipsDialog extends BaseImmersiveNavigationDialog {
    private final BaseActivity activity;
    private final PopMsgResult.Data data;
    /**
     * Computed once in the constructor, so the layout choice and the show-event label always
     * agree.
     */
    private final boolean hasImage;
    private TextView titleView;
    private TextView descView;
    private VoicePlayer voicePlayer;

    public ActivityTipsDialog(BaseActivity activity, PopMsgResult.Data data) {
        super(activity, R.style.BaseAppDialog);
        this.activity = activity;
        this.data = data;
        this.hasImage = !TextUtils.isEmpty(data.getBgUrl());
    }

    /**
     * Only titleView is null-checked, so any layout with tv_title must also provide tv_desc.
     */
    private void bindText() {
        if (titleView == null) {
            return;
        }
        titleView.setText(data.getMsgTitle());
        descView.setText(data.getMsgText());
    }

    /**
     * Views other than btn_close are optional across the two layouts, and btn_close is used
     * without a null check.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);

        TextView confirmButton = findViewById(R.id.btn_confirm);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this::onConfirmClicked);
            // Without button text from the message, the layout's own label stays.
            if (!TextUtils.isEmpty(data.getBtnText())) {
                confirmButton.setText(data.getBtnText());
            }
        }

        ImageView imageView = findViewById(R.id.iv_img);
        if (imageView != null) {
            imageView.setOnClickListener(this::onImageClicked);
            // Glide loads the background URL into the image view, which exists only in layouts
            // that declare iv_img.
            Glide.with(getContext()).load(data.getBgUrl()).into(imageView);
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    private void onConfirmClicked(View v) {
        onConfirmAction();
    }

    private void onImageClicked(View v) {
        onConfirmAction();
    }

    protected void onCloseClicked() {
        TraceReporter.report(TraceEventId.ALERT_ACTIVITY_CLOSE, null, new Pair<>("extValue", data.getExtValue()));
        dismiss();
    }

    /**
     * The confirm button and the image both end here: report OK, jump to the link with source
     * "activityDialog", then dismiss.
     */
    protected void onConfirmAction() {
        TraceReporter.report(TraceEventId.ALERT_ACTIVITY_OK, null, new Pair<>("extValue", data.getExtValue()));
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSource("activityDialog");
        SchemaController.jumpWithHint(activity, data.getLinkUrl(), sourceInfo);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text variant uses dialog_tips_activity, unlike ActivityRecommendDialog, which uses a
        // different text layout.
        setContentView(hasImage ? R.layout.dialog_activity_tips_img : R.layout.dialog_tips_activity);
        initViews();
        bindText();

        voicePlayer = VoicePlayUtils.playVoice(data.getAudioUrl());
        // The label is "image" when hasImage is true and the message title otherwise.
        TraceReporter.reportWithItem(TraceEventId.ALERT_ACTIVITY_SHOW, hasImage ? "image" : data.getMsgTitle(), new Pair<>("extValue", data.getExtValue()));
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogUtil.setDialogSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // playVoice may return null, so the player is only stopped when one was created.
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }
}
