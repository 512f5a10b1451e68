/*
 * Shows a VIP renewal popup from a PopMsgResult.Data. The title's "[dueTime]" placeholder is
 * filled with the time left on the current account, and the expiry date is shown. onCreate
 * inflates the layout, binds listeners, then initData reads the account and sets dueDate, which
 * labels the show, close and renew trace events. Renew opens the message's link through
 * SchemaController, or the VIP purchase screen when there is no link. A static getRemainingDays
 * gives whole days left without a dialog.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.VoicePlayUtils;
import com.miroria.pad.tingkid.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VipRenewDialog extends BaseImmersiveNavigationDialog {
    private final BaseActivity activity;
    private final PopMsgResult.Data data;
    private TextView titleView;
    private TextView descView;
    private TextView renewButton;
    private ImageView closeView;
    private VoicePlayer voicePlayer;
    private TextView dueDateView;
    /**
     * The remaining-time text from formatRemaining; it stays null if initData found no account,
     * and trace events then carry null.
     */
    private String dueDate;

    public VipRenewDialog(BaseActivity activity, PopMsgResult.Data data) {
        super(activity, R.style.BaseAppDialog);
        this.activity = activity;
        this.data = data;
    }

    /**
     * Whole days left until the current account's VIP expires, or -1 when not logged in or already expired.
     */
    public static int getRemainingDays() {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        Account account = accountService.getCurrentAccount();
        // Requires both a logged-in state and a non-null account before reading the expiry.
        if (!accountService.hasLogin() || account == null) {
            return -1;
        }
        long expiryTime = account.getExpiryTimeMs();
        if (System.currentTimeMillis() > expiryTime) {
            return -1;
        }
        // Integer division drops partial days, so an expiry 2.5 days away returns 2, and less than
        // one day returns 0.
        return (int) ((expiryTime - System.currentTimeMillis()) / TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Returns "0" once expired, whole days when more than a day is left, otherwise whole hours;
     * for example 30 hours gives " 1 天" and 90 minutes gives " 1 小时".
     */
    private String formatRemaining(long expiryTime) {
        if (System.currentTimeMillis() > expiryTime) {
            return "0";
        }
        long remaining = expiryTime - System.currentTimeMillis();
        long oneDay = TimeUnit.DAYS.toMillis(1);
        if (remaining > oneDay) {
            // The leading space is part of the text because it is spliced into the title template.
            return String.format(" %d 天", remaining / oneDay);
        } else {
            long remainingHour = remaining % oneDay;
            long oneHour = TimeUnit.HOURS.toMillis(1);
            return String.format(" %d 小时", remainingHour / oneHour);
        }
    }

    /**
     * Must run after initViews because it writes to the view fields; with no account it dismisses
     * and returns, leaving the views unfilled.
     */
    private void initData() {
        Account account = TingApplication.getInstance().getServiceManager()
                .getAccountService().getCurrentAccount();
        if (account == null) {
            dismiss();
            JaltalorLog.info("VipRenewDialog initData account is null.");
            return;
        }
        dueDate = formatRemaining(account.getExpiryTimeMs());
        // Replaces every literal "[dueTime]" in the title with the remaining-time text.
        titleView.setText(data.getMsgTitle().replace("[dueTime]", dueDate));
        descView.setText(data.getMsgText());
        // The pattern formats the expiry milliseconds as a Chinese-style year-month-day date in
        // the China locale.
        String dueDateText = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                .format(account.getExpiryTimeMs());
        dueDateView.setText("到期时间 " + dueDateText);
        // An empty or null button text keeps the layout's label.
        if (!TextUtils.isEmpty(data.getBtnText())) {
            renewButton.setText(data.getBtnText());
        }
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);

        dueDateView = findViewById(R.id.tv_due_date);
        renewButton = findViewById(R.id.btn_renew);
        closeView = findViewById(R.id.btn_close);

        renewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRenewClicked();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    protected void onCloseClicked() {
        TraceReporter.report(TraceEventId.ALERT_VIP_RENEW_CLOSE, dueDate, new Pair<>("extValue", data.getExtValue()));
        dismiss();
    }

    /**
     * Dismisses before navigating; an empty link opens the VIP purchase screen with -1 and source
     * "renewDialog", otherwise the link is opened with the same source.
     */
    protected void onRenewClicked() {
        TraceReporter.report(TraceEventId.ALERT_VIP_RENEW_OK, dueDate, new Pair<>("extValue", data.getExtValue()));
        dismiss();
        if (TextUtils.isEmpty(data.getLinkUrl())) {
            SourceInfo sourceInfo = new SourceInfo();
            sourceInfo.setSource("renewDialog");
            Navigator.openVipPurchase(activity, -1L, sourceInfo);
            return;
        }
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSource("renewDialog");
        SchemaController.jumpWithHint(activity, data.getLinkUrl(), sourceInfo);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_renew);
        // initViews must come first, since initData fills the views it finds.
        initViews();
        initData();

        voicePlayer = VoicePlayUtils.playVoice(data.getAudioUrl());
        // Reported after initData so the event carries the computed dueDate.
        TraceReporter.reportWithItem(TraceEventId.ALERT_VIP_RENEW_SHOW, dueDate, new Pair<>("extValue", data.getExtValue()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // playVoice may return null, so the player is stopped only when present.
        if (voicePlayer != null) {
            voicePlayer.stop();
        }
    }

}
