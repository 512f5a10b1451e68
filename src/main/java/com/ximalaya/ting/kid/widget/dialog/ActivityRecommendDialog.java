/*
 * Shows a server-pushed promotional popup built from a PopMsgResult.Data. It uses an image layout
 * when the message has a background URL and a text layout otherwise. onCreate inflates the layout,
 * wires listeners in initViews, fills title and body in bindText, starts the message's audio and
 * reports a show event, and onStop stops that audio. The confirm button and the image both lead to
 * onConfirmAction, which reports, opens the message's link and dismisses, while close reports and
 * dismisses. Every trace event here carries the message's extValue.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class ActivityRecommendDialog extends BaseImmersiveNavigationDialog {
    /**
     * Used as the context for link navigation in onConfirmAction, so the jump does not depend on
     * the dialog that is being dismissed.
     */
    private final BaseActivity activity;
    private final PopMsgResult.Data data;
    /**
     * Null when the inflated layout has no cb_show_again view, which is why each use checks it.
     */
    private CheckBox showAgainBox;
    private TextView titleView;
    private TextView descView;
    private VoicePlayer voicePlayer;

    public ActivityRecommendDialog(BaseActivity activity, PopMsgResult.Data data) {
        super(activity, R.style.BaseAppDialog);
        this.activity = activity;
        this.data = data;
    }

    /**
     * Title and description are treated as a pair: only titleView is null-checked, so a layout
     * that has tv_title must also have tv_desc.
     */
    private void bindText() {
        if (titleView == null) {
            return;
        }
        titleView.setText(data.getMsgTitle());
        descView.setText(data.getMsgText());
    }

    /**
     * Two layouts share this code, so each optional view is null-checked; btn_close is not
     * checked, so both layouts must contain it.
     */
    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);

        showAgainBox = findViewById(R.id.cb_show_again);
        if (showAgainBox != null) {
            // The checkbox only reports its state here; nothing in this class stores the choice.
            showAgainBox.setOnCheckedChangeListener((button, checked) -> onShowAgainChanged(button, checked));
        }
        TextView confirmButton = findViewById(R.id.btn_get);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(this::onConfirmClicked);
            // An empty or null button text keeps the label defined in the layout.
            if (!TextUtils.isEmpty(data.getBtnText())) {
                confirmButton.setText(data.getBtnText());
            }
        }
        ImageView imageView = findViewById(R.id.iv_img);
        if (imageView != null) {
            imageView.setOnClickListener(this::onImageClicked);
            // Only reached when the layout has iv_img, which in practice means the image layout
            // chosen in onCreate.
            Glide.with(getContext()).load(data.getBgUrl()).into(imageView);
        }

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    private void onShowAgainChanged(CompoundButton button, boolean checked) {
        // The checked flag is sent as the string "true" or "false".
        TraceReporter.report(TraceEventId.ALERT_ACTIVITY_NOT_SHOW, String.valueOf(checked), new Pair<>("extValue", data.getExtValue()));
    }

    private void onConfirmClicked(View v) {
        onConfirmAction();
    }

    private void onImageClicked(View v) {
        onConfirmAction();
    }

    /**
     * Returns false when the layout has no checkbox, so callers cannot tell "unchecked" from
     * "absent".
     */
    protected boolean isShowAgainChecked() {
        if (showAgainBox == null) {
            return false;
        }
        return showAgainBox.isChecked();
    }

    protected void onCloseClicked() {
        TraceReporter.report(TraceEventId.ALERT_ACTIVITY_CLOSE, null, new Pair<>("extValue", data.getExtValue()));
        dismiss();
    }

    /**
     * Reports first, then navigates with the activity, then dismisses; the same path serves both
     * the button and the image.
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
        // For example a null or empty bgUrl selects dialog_tips_recommend, and any non-empty URL
        // selects dialog_activity_tips_img.
        boolean hasImage = !TextUtils.isEmpty(data.getBgUrl());
        setContentView(hasImage ? R.layout.dialog_activity_tips_img : R.layout.dialog_tips_recommend);
        initViews();
        // Must follow initViews, because bindText reads the view fields that initViews assigns.
        bindText();

        // The returned player may be null, which onStop checks before stopping it.
        voicePlayer = VoicePlayUtils.playVoice(data.getAudioUrl());
        // The item label is "image" for the image layout and the message title otherwise.
        TraceReporter.reportWithItem(TraceEventId.ALERT_ACTIVITY_SHOW, hasImage ? "image" : data.getMsgTitle(), new Pair<>("extValue", data.getExtValue()));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applied on each start so the dialog window fills the screen in both directions.
        DialogUtil.setDialogSize(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }
}
