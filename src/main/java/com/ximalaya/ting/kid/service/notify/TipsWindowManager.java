/*
 * Decides when to show pop-up dialogs: a VIP renewal dialog, an activity dialog, a recommendation
 * dialog and a login dialog. One shared instance holds the pop-message list fetched by
 * loadPopMsgs, per-instance shown flags, cached due days, a cached sign status and a
 * TipsWindowRecord with show counts and next allowed show times. Each try method runs a chain of
 * early-return checks and builds a dialog only when every check passes. The activity,
 * recommendation and VIP dialogs need a list stored by loadPopMsgs, because every lookup on a null
 * list returns null. The VIP path can start a sign-info request, and its callback then retries the
 * VIP path.
 */
package com.ximalaya.ting.kid.service.notify;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jaltalor.platform.http.bean.auth.VipSignInfo;
import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.AppContext;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.common.CommonObserver;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.service.play.PlayingStatisticsService;
import com.ximalaya.ting.kid.util.ActivityStack;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.dialog.ActivityRecommendDialog;
import com.ximalaya.ting.kid.widget.dialog.ActivityTipsDialog;
import com.ximalaya.ting.kid.widget.dialog.VipRenewDialog;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import app.presenter.VipUtils;
import app.service.ServiceFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TipsWindowManager {

    private static final String TAG = "TipsWindowTAG";

    /**
     * Eager singleton created when the class loads; the private constructor keeps it the only
     * instance.
     */
    private static TipsWindowManager instance = new TipsWindowManager();

    /**
     * Set by both showExitDialog and tryShowActivityWindow and never cleared here, but only
     * tryShowActivityWindow checks it.
     */
    private boolean activityWindowShown;
    /**
     * Blocks tryShowRecommendWindow after its first show for the life of this instance.
     */
    private boolean recommendWindowShown;

    /**
     * 数据来源于相应接口，异步获取.
     */
    private List<PopMsgResult.Data> popMsgs;
    /**
     * Keyed by "activity" and "recommend", plus a separate VIP time; it backs all the time and
     * count checks.
     */
    private TipsWindowRecord windowRecord;
    /**
     * Null until the sign-info request answers, then true or false; a failed request stores false,
     * and nothing here sets it back to null.
     */
    private Boolean vipSigned;

    /**
     * The VIP dialog being shown, or null; the dismiss listener clears it so a second dialog is
     * not stacked on the first.
     */
    private VipRenewDialog recordDialog;

    /**
     * Sorted positive day values, parsed once; after a non-null result the preference is not read
     * again.
     */
    private int[] dueDaysCache;

    private TipsWindowManager() {
        activityWindowShown = false;
        recommendWindowShown = false;
        windowRecord = new TipsWindowRecord();
    }

    /**
     * Returns the first entry whose content type equals type, so with duplicate types the earlier
     * one wins; a null list, an empty list or no match gives null.
     */
    private PopMsgResult.Data findByType(List<PopMsgResult.Data> from, int type) {
        if (from == null || from.isEmpty()) {
            return null;
        }
        for (PopMsgResult.Data e : from) {
            if (e.getContentType() == type) {
                return e;
            }
        }
        return null;
    }

    /**
     * Same search as findByType with type fixed to 1.
     */
    private PopMsgResult.Data findMainData(List<PopMsgResult.Data> from) {
        if (from == null || from.isEmpty()) {
            return null;
        }
        for (PopMsgResult.Data e : from) {
            if (e.getContentType() == 1) {
                return e;
            }
        }
        return null;
    }

    /**
     * Parses the comma-separated preference into positive ints and sorts them, for example
     * "30,7,-1,3" keeps 30, 7 and 3 and gives [3, 7, 30]. Duplicates are kept. Null is returned,
     * and nothing is cached, when the text is empty or no value is positive.
     */
    private int[] loadDueDays(Context context) {
        if (dueDaysCache != null) {
            return dueDaysCache;
        }

        String text = SharedPreferencesUtil.getInstance(context.getApplicationContext()).getString("dict_app_vip_due_alert");
        if (!TextUtils.isEmpty(text)) {
            String[] split = text.split(",");
            // Sized for every token and trimmed below to the count j of positive values.
            int[] temp = new int[split.length];
            int j = 0;
            for (String e : split) {
                int k = DensityUtils.parseInt(e);
                if (k > 0) {
                    temp[j++] = k;
                }
            }
            if (j == 0) {
                return null;
            }
            int[] ret = new int[j];
            System.arraycopy(temp, 0, ret, 0, j);
            // The binarySearch in tryShowVipWindow needs the array sorted.
            Arrays.sort(ret);
            dueDaysCache = ret;
            return ret;
        }

        return null;
    }

    public static TipsWindowManager getInstance() {
        return instance;
    }

    /**
     * Returns true to block the VIP dialog. A known status is returned as it is, so a valid signed
     * user is blocked. With no account or no basic info it returns false and allows the dialog.
     * Otherwise it starts the request and blocks for now.
     */
    private boolean interceptContinueVip(BaseActivity activity, Boolean vipSigned) {
        JaltalorLog.verbose("interceptContinueVip", vipSigned);
        if (vipSigned != null) {
            return vipSigned;
        }

        // vipSigned为空代表尚未请求接口判断该用户是否是续费用户和是否在有效期.
        Account account = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();
        if (account == null || account.getBasicInfo() == null) {
            return false;
        }
        VipUtils.loadVipSignInfo(null, account.getId(), account.getBasicInfo().cookie, new VipUtils.VipSignInfoCallback() {
            @Override
            public void onSuccess3(VipSignInfo.Data data) {
                // Storing the status first makes the retry take the known-status branch instead of
                // requesting again.
                TipsWindowManager.this.vipSigned = data.isStatusValid();

                // 重新尝试.
                TipsWindowManager.this.showVipWindowIfNeeded(activity);
            }

            @Override
            public void onFailure(String message) {
                // A failed request counts as not signed, so the retry can show the dialog.
                TipsWindowManager.this.vipSigned = Boolean.FALSE;

                // 重新尝试.
                TipsWindowManager.this.showVipWindowIfNeeded(activity);
            }
        });

        return true;
    }

    private void onVipDialogDismissed(DialogInterface dialog) {

        recordDialog = null;
    }

    /**
     * The show is counted when the dialog is built, before it is shown. Only confirm pushes the
     * next allowed time two days ahead, and closing leaves it unchanged.
     */
    private Dialog createActivityDialog(BaseActivity activity, final String key, PopMsgResult.Data data) {
        Dialog dialog = new ActivityTipsDialog(activity, data) {
            @Override
            protected void onCloseClicked() {
                super.onCloseClicked();
            }

            @Override
            protected void onConfirmAction() {
                super.onConfirmAction();
                windowRecord.setNextShowTime(key, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2));
            }
        };
        // Back press and outside touch do not dismiss it.
        dialog.setCancelable(false);
        windowRecord.recordDialogShow(key, System.currentTimeMillis());
        return dialog;
    }

    /**
     * Counts the show when the dialog is built. Confirm always delays the next show by two days,
     * and close delays it only when isShowAgainChecked is true.
     */
    private Dialog createRecommendDialog(BaseActivity activity, final String key, PopMsgResult.Data data) {
        Dialog dialog = new ActivityRecommendDialog(activity, data) {
            @Override
            protected void onCloseClicked() {
                super.onCloseClicked();
                if (isShowAgainChecked()) {
                    windowRecord.setNextShowTime(key, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2));
                }
            }

            @Override
            protected void onConfirmAction() {
                super.onConfirmAction();
                windowRecord.setNextShowTime(key, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(2));
            }
        };
        dialog.setCancelable(false);
        windowRecord.recordDialogShow(key, System.currentTimeMillis());
        return dialog;
    }

    /**
     * Returns true only when a VIP dialog is already showing or has just been shown. Each failed
     * filter returns false, and the filters run from cheapest to the one that may start a network
     * request.
     */
    private boolean tryShowVipWindow(BaseActivity activity, Boolean vipSigned) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }
        // 过滤主数据.
        PopMsgResult.Data mainData = findMainData(popMsgs);
        if (mainData == null) {
            return false;
        }
        // 过滤时间点.
        if (!windowRecord.isVipTimeReached()) {
            return false;
        }
        // 过滤配置日期.
        int[] dueDays = loadDueDays(activity);
        JaltalorLog.debug(TAG, "dueDays", Arrays.toString(dueDays));
        if (dueDays == null || dueDays.length == 0) {
            return false;
        }
        // The remaining days must equal a configured value exactly: with [3, 7, 30], 7 passes and
        // 5 gives a negative binarySearch result and stops here.
        int remain = VipRenewDialog.getRemainingDays();
        if (Arrays.binarySearch(dueDays, remain) < 0) {
            JaltalorLog.verbose(TAG, "tryShowVipWindow date without.");
            return false;
        }

        // Placed after the date filters so the sign-info request is only made when the date
        // already allows the dialog.
        boolean flag = interceptContinueVip(activity, vipSigned);
        if (flag) {
            return false;
        }

        // Reports success without building a second dialog.
        if (recordDialog != null && recordDialog.isShowing()) {
            return true;
        }
        recordDialog = new VipRenewDialog(activity, mainData) {
            @Override
            protected void onCloseClicked() {
                super.onCloseClicked();
                // 下一次过滤时间延后一天.
                windowRecord.setNextVipTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
            }

            @Override
            protected void onRenewClicked() {
                super.onRenewClicked();
                // Renewing also pushes the next VIP check one day ahead.
                windowRecord.setNextVipTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
            }
        };
        recordDialog.setCancelable(false);
        recordDialog.setOnDismissListener(dialog -> onVipDialogDismissed(dialog));
        recordDialog.show();


        return true;
    }

    /**
     * Resets only the VIP time; the activity and recommendation records and the shown flags stay
     * as they are.
     */
    public void resetRecords() {
        windowRecord.resetVipTime();
    }

    /**
     * Skips the request only when a non-empty list is cached, so a null or empty result lets a
     * later call fetch again.
     */
    public void loadPopMsgs(BaseActivity activity) {
        if (popMsgs != null && !popMsgs.isEmpty()) {
            JaltalorLog.verbose(TAG, "loadWindowRes exist data.");
            return;
        }
        ServiceFactory.getPopMsgApi().listAll(1, null).subscribeOnMainUI(new CommonObserver<PopMsgResult>() {
            @Override
            public void onNext(PopMsgResult bodyPopResult) {
                // An unsuccessful body goes through onError, so the cached list is cleared rather
                // than left stale.
                if (!bodyPopResult.isSuccess()) {
                    onError(bodyPopResult.getMsg());
                    return;
                }
                TipsWindowManager.this.popMsgs = bodyPopResult.getData();
                JaltalorLog.debug(TAG, "loadWindowRes success " + TipsWindowManager.this.popMsgs);
            }

            @Override
            public void onError(String errMsg) {
                TipsWindowManager.this.popMsgs = null;
                JaltalorLog.warn(TAG, "loadWindowRes error " + errMsg);
            }
        });
    }

    /**
     * Unlike tryShowActivityWindow, this does not check the shown flag, the next show time or the
     * show count, though it still counts the show and sets the flag. It returns false only for a
     * null activity or no type-2 data.
     */
    public boolean showExitDialog(BaseActivity activity) {
        PopMsgResult.Data data = findByType(popMsgs, 2);
        if (activity == null || data == null) {
            return false;
        }
        DialogShowState.showDialog(createActivityDialog(activity, "activity", data));
        TraceReporter.report(TraceEventId.DIALOG_EXIT_ACTIVITY_OK, null);

        activityWindowShown = true;

        return true;
    }

    /**
     * Acts only when playback has completed, the media is a ConcreteTrack and the top activity is
     * MainActivity.
     */
    public void onPlayerStateChanged(PlayerHandle handle, PlayerState playerState) {
        if (handle == null || playerState == null) {
            return;
        }
        if (!playerState.isCompleted()) {
            return;
        }
        boolean album = handle.getCurrentMedia() instanceof ConcreteTrack;
        JaltalorLog.debug(TAG, "tryShowActivityWindow() isAlbum", album);
        if (!album) {
            return;
        }
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity instanceof MainActivity) {
            tryShowActivityWindow((MainActivity) activity);
        }
    }

    /**
     * Returns false only for a null activity or when the dialog was already shown. Missing data, a
     * future next show time or a count of one or more stop the dialog but still return true.
     */
    public boolean tryShowActivityWindow(BaseActivity activity) {
        if (activity == null || activityWindowShown) {
            return false;
        }
        PopMsgResult.Data data = findByType(popMsgs, 2);
        JaltalorLog.verbose(TAG, "tryShowActivityWindow", "activity", data);
        // The count limit of 1 allows one recorded show in total under the "activity" key.
        if (data == null || !windowRecord.isNextShowTimeReached("activity") || windowRecord.getDialogShowCount("activity") >= 1) {
            return true;
        }
        DialogShowState.showDialog(createActivityDialog(activity, "activity", data));
        activityWindowShown = true;

        return true;
    }

    /**
     * Opens the login dialog only when at least two long plays are counted, the activity is not
     * null, DialogShowState.isRecentlyShown(2) is false, no account is logged in and it was not
     * already shown today.
     */
    public void tryShowLoginWindow(FragmentActivity activity) {
        // 播放记录大于等于2集.
        if (PlayingStatisticsService.getInstance().getLongPlayCount() < 2) {
            return;
        }

        if (activity == null || DialogShowState.isRecentlyShown(2)) {
            return;
        }
        boolean logged = ServiceLocator.getInstance().getAccountService().hasLogin();
        if (logged) {
            return;
        }
        // 登录弹框一天只出现一次.
        long lastShownTime = SharedPreferencesUtil.getInstance(AppContext.getContext()).getLong("play_complete_login_qrcode_show_time", 0);
        boolean flag = TimeUtils.isToday(lastShownTime);
        JaltalorLog.debug(TAG, "tryShowLoginWindow() ", flag);
        if (flag) {
            return;
        }
        // Saved before the dialog opens, so today's slot is used even if opening fails.
        SharedPreferencesUtil.getInstance(AppContext.getContext()).saveLong("play_complete_login_qrcode_show_time", System.currentTimeMillis());
        Navigator.openLoginDialog(activity);
    }

    /**
     * Uses the same gates as the activity dialog plus the recent-show check, and reports no
     * result.
     */
    public void tryShowRecommendWindow(BaseActivity activity) {
        if (activity == null || recommendWindowShown) {
            return;
        }
        if (DialogShowState.isRecentlyShown(2)) {
            return;
        }
        PopMsgResult.Data data = findByType(popMsgs, 3);
        JaltalorLog.verbose(TAG, "tryShowActivityWindow", "recommend", data);
        if (data == null || !windowRecord.isNextShowTimeReached("recommend") || windowRecord.getDialogShowCount("recommend") >= 1) {
            return;
        }
        DialogShowState.showDialog(createRecommendDialog(activity, "recommend", data));

        recommendWindowShown = true;
    }

    /**
     * Passes the cached sign status, which may be null, and so a first request can start.
     */
    public boolean showVipWindowIfNeeded(BaseActivity activity) {
        // 存在弹框显示时.
        if (DialogShowState.isDialogShowing()) {
            return false;
        }
        return tryShowVipWindow(activity, vipSigned);
    }
}
