/*
 * Shows the outcome of a punch activity and acts on the user's choice. onCreate picks one of two
 * layouts from punch.isFinished(), fills the title, description and action texts, and reports a
 * show event. For a finished punch, the action dismisses, reports, then queries a recommended
 * album for the selected child and opens the first one returned. For an unfinished punch, it asks
 * XyPunchClient to start again. Every click path and the show event report a trace event tagged
 * with the punch's activity id.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.http.bean.punch.PunchActivity;
import com.jaltalor.platform.http.bean.res.RecommendAlbum;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.DeviceIdUtil;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.xmplayeradapter.xypunch.XyPunchClient;
import com.miroria.pad.tingkid.R;

import app.service.ServiceFactory;

public class PunchResultDialog extends BaseImmersiveNavigationDialog {

    private PunchActivity.Punch punch;
    /**
     * Kept as a BaseActivity because Navigator needs it to open an album after the dialog has
     * already been dismissed.
     */
    private final BaseActivity activity;

    public PunchResultDialog(BaseActivity context, PunchActivity.Punch punch) {
        super(context, R.style.BaseAppDialog);
        this.activity = context;
        this.punch = punch;
    }

    private void bindViews() {
        TextView titleView = findViewById(R.id.tv_title);
        TextView descView = findViewById(R.id.tv_desc);
        TextView actionView = findViewById(R.id.btn_get);

        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClicked);

        // The layout chosen in onCreate and these texts both depend on isFinished. The ids looked
        // up above must therefore exist in both layouts.
        if (punch.isFinished()) {
            // 打卡完成
            titleView.setText("恭喜完成打卡");
            descView.setText("在\"我的\"查看VIP权益");
            actionView.setText("去听推荐专辑");
            actionView.setOnClickListener(this::onConfirmClicked);
        } else {
            // 未完成
            titleView.setText(punch.getActivityTitle());
            descView.setText("任务已中断，请重新开始");
            actionView.setText("重新参加");
            actionView.setOnClickListener(this::onRetryClicked);
        }
    }

    /**
     * Returns silently when no child is selected, so no request is made.
     */
    private void jumpToRecommendPage() {
        TingApplication app = TingApplication.getInstance();
        Child child = app.getServiceManager().getAccountService().getSelectedChild();
        if (child == null) {
            return;
        }
        // Sends the child's id and age group plus the device id. The other fixed arguments are
        // passed through unchanged. The observer runs after the dialog was dismissed, which is why
        // it navigates with activity.
        ServiceFactory.getXxmApi().queryRecommendAlbum(
                child.getId(),
                "android",
                DeviceIdUtil.getInstance(getContext()).getDeviceId(),
                child.getAgeGroup().id,
                0,
                "0,1",
                1,
                1
                )
                .subscribeOnMainUI(new CommonObserver<RecommendAlbum>() {
                    @Override
                    public void onNext(RecommendAlbum response) {
                        // A failed response, missing data or a missing page are all routed to
                        // onError with the server message, so nothing is opened.
                        if (!response.isSuccess() || response.getData() == null || response.getData().getQueryCategoryAlbumPage() == null) {
                            onError(response.getMsg());
                            return;
                        }
                        RecommendAlbum.QueryCategoryAlbumPage data = response.getData().getQueryCategoryAlbumPage();
                        if (data.getAlbums() == null || data.getAlbums().isEmpty()) {
                            onError("albums is null.");
                            return;
                        }
                        // Only the first album is used. For albums [A, B], the album page opens
                        // for A.
                        RecommendAlbum.Albums album = data.getAlbums().get(0);
                        Navigator.openAlbumDefault(activity, album.getAlbumId());
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Errors are only logged at verbose level, and the user is shown nothing.
                        JaltalorLog.verbose("jumpRecommendPage onError()", errorMsg);
                    }
                });
    }

    private void onCloseClicked(View view) {
        dismiss();
        // Reports the close with the activity id as extValue; for example, id 42 is sent as the
        // string "42".
        TraceReporter.report(TraceEventId.ALERT_CLOCK_IN_CLOSE, null, new Pair<>("extValue", String.valueOf(punch.getActivityId())));
    }

    private void onConfirmClicked(View view) {
        dismiss();

        // Shares its event id with the retry path; the two are told apart by the "ok" versus
        // "again" label.
        TraceReporter.report(TraceEventId.ALERT_CLOCK_IN_OK,
                "ok",
                new Pair<>("extValue", String.valueOf(punch.getActivityId())));

        // 打卡完成后需要跳转到推荐页
        jumpToRecommendPage();
    }

    private void onRetryClicked(View view) {
        // Unlike the other handlers, the retry request is sent before the dialog dismisses.
        XyPunchClient.getInstance().requestPunchAgain();

        dismiss();

        TraceReporter.report(TraceEventId.ALERT_CLOCK_IN_OK,
                "again",
                new Pair<>("extValue", String.valueOf(punch.getActivityId())));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before bindViews, because bindViews looks up its views with
        // findViewById.
        setContentView(punch.isFinished() ? R.layout.dialog_xy_punch : R.layout.dialog_xy_punch_failure);

        bindViews();

        TraceReporter.reportWithItem(TraceEventId.ALERT_CLOCK_IN_SHOW,
                punch.getActivityTitle(),
                new Pair<>("extValue", String.valueOf(punch.getActivityId()))
                );
    }
}
