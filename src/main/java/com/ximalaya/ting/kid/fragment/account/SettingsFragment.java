/*
 * Runs the settings screen: onViewCreated looks up every view, registers account and children
 * listeners, and routes nearly all clicks through one shared listener, mostly wrapped in
 * ThrottledClickListener. refreshView shows or hides the login, logout, children and preview-mode
 * sections from the account service's current state. The logout and clear-cache confirmation
 * dialogs are built on first use, cached and shown through showDialog. Their button presses come
 * back through onDialogClick, which tells the dialogs apart by instance. onDestroyView unregisters
 * both listeners and releases the share popup.
 */
package com.ximalaya.ting.kid.fragment.account;

import sdk.storage.cache.disk.CacheDirUtils;

import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.ChildAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.listener.AccountListener;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.ximalaya.ting.kid.fragmentui.BaseDialogFragmentCallback;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.listener.ThrottledClickListener;
import com.ximalaya.ting.kid.service.ConfigService;
import com.ximalaya.ting.kid.util.AlbumNavigator;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.CacheUtils;
import com.ximalaya.ting.kid.util.DownloadFeature;
import com.ximalaya.ting.kid.util.VersionUtils;
import com.ximalaya.ting.kid.widget.InnerListDivider;
import com.ximalaya.ting.kid.widget.dialog.BaseDialog;
import com.ximalaya.ting.kid.widget.popup.ActionPopup;

import java.io.File;
import java.util.List;

/**
 * 设置fragment
 */
public class SettingsFragment extends UpstairsFragment implements BaseDialogFragmentCallback {
    /**
     * Request codes handed to showDialog; onDialogClick does not read them and instead compares
     * the dialog instance against logoutDialog and clearCacheDialog.
     */
    private static final int REQUEST_CODE_LOGOUT = 1;
    private static final int REQUEST_CODE_CLEAR_CACHE = 2;

    /**
     * {@link #clickListener}  setOnClickListener
     * <p>
     * 退出
     */
    View logoutView;
    /**
     * 关于
     */
    private View aboutView;
    /**
     * 未登录页面
     */
    private View loginView;

    /**
     * 版本
     */
    private TextView versionText;
    /**
     * 缓存大小
     */
    private TextView cacheSizeText;
    private RecyclerView recyclerView;
    private ChildAdapter childAdapter;

    /**
     * 头部小孩页面
     */
    private View childrenContainer;
    /**
     * 无小孩时候页面
     */
    private View emptyChildrenView;
    /**
     * 添加小孩
     */
    private View addChildButton;
    /**
     * 开启预览模式
     */
    private View previewModeContainer;
    ToggleButton previewModeToggle;
    private BaseDialog logoutDialog, clearCacheDialog;
    private ActionPopup shareDialog;

    /**
     * Each of these three toggles starts from its own ConfigService flag in onViewCreated, and its
     * clicks go to the shared clickListener.
     */
    ToggleButton toggleOne, toggleTwo, toggleThree;
    int maxChildCount = 6;

    ConfigService configService;

    /**
     * Each listener object below is given this fragment in its constructor; the account and
     * children listeners are registered in onViewCreated and unregistered in onDestroyView.
     */
    private ChildrenListener childrenListener = new ChildrenChangeListener(this);

    private AccountListener accountListener = new AccountChangeListener(this);

    private OnItemClickListener<Child> childClickListener = new ChildItemClickListener(this);

    private View.OnClickListener clickListener = new SettingsClickListener(this);

    /**
     * Passed to the passport service's logout when the user confirms the logout dialog.
     */
    private TingService.Callback<Void> logoutCallback = new LogoutCallback(this);

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_setttings;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_setting;
    }

    /**
     * Recomputes section visibility from the account service on every call, and the empty-children
     * view is always hidden first. When logged out, the children list and logout button are
     * hidden, login is shown and the adapter gets no new data. The preview-mode row appears only
     * for an operator account, with its toggle synced to the stored flag.
     */
    final void refreshView() {
        List<Child> children = getAccountService().getChildren();

        emptyChildrenView.setVisibility(View.GONE);

        if (!getAccountService().hasLogin()) {
            childrenContainer.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
            loginView.setVisibility(View.VISIBLE);
        } else {
            childrenContainer.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);

            childAdapter.setChildren(children);
        }

        if (getAccountService().isCurrentAccountOperator()) {
            previewModeContainer.setVisibility(View.VISIBLE);
            previewModeToggle.setChecked(getAccountService().isPreviewModeEnabled());
        } else {
            previewModeContainer.setVisibility(View.GONE);
        }

        // A null children list leaves the add button's visibility as it was.
        if (children != null) {
            // Uses INVISIBLE rather than GONE, so the button keeps its space; with a limit of 6,
            // five children show the button and six hide it.
            addChildButton.setVisibility((children.size() < getTingApplication().getConfigService().getMaxChildCount()) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    final void openMainActivity() {
        MainActivity.start(activity2, false);
    }

    /**
     * configService is assigned before the toggles read their initial states from it. refreshView
     * runs last because it dereferences the view fields bound here, so calling it earlier would
     * hit null fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configService = getTingApplication().getConfigService();
        getAccountService().registerAccountListener(accountListener);
        getAccountService().registerChildrenListener(childrenListener);

        childrenContainer = findView(R.id.cl_children_container);
        emptyChildrenView = findView(R.id.rl_empty_children);

        addChildButton = findView(R.id.ibtn_add_child);
        // The throttling wrapper sits between the view and the shared clickListener, which decides
        // the action from the clicked view.
        addChildButton.setOnClickListener(new ThrottledClickListener(clickListener));

        recyclerView = (RecyclerView) findView(R.id.rv_children);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity2);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new InnerListDivider(activity2));

        childAdapter = new ChildAdapter(activity2);
        childAdapter.setOnItemClickListener(childClickListener);
        recyclerView.setAdapter(childAdapter);

        previewModeContainer = findView(R.id.preview_mode_container);
        previewModeToggle = (ToggleButton) findView(R.id.tb_preview_mode);
        previewModeToggle.setOnClickListener(new ThrottledClickListener(clickListener));

        toggleTwo = (ToggleButton) findView(R.id.tb_setting_two);
        toggleTwo.setChecked(configService.isSettingTwoEnabled());
        toggleTwo.setOnClickListener(new ThrottledClickListener(clickListener));

        toggleThree = (ToggleButton) findView(R.id.tb_setting_three);
        toggleThree.setChecked(configService.isSettingThreeEnabled());
        toggleThree.setOnClickListener(new ThrottledClickListener(clickListener));

        toggleOne = (ToggleButton) findView(R.id.tb_setting_one);
        toggleOne.setChecked(configService.isSettingOneEnabled());
        toggleOne.setOnClickListener(new ThrottledClickListener(clickListener));

        findView(R.id.ll_play_history).setOnClickListener(new ThrottledClickListener(clickListener));

        // With downloads disabled, both the entry and its divider are hidden, and no click
        // listener is attached.
        if (DownloadFeature.isEnabled()) {
            findView(R.id.ll_mobile_download).setOnClickListener(new ThrottledClickListener(clickListener));
        } else {
            findView(R.id.ll_mobile_download).setVisibility(View.GONE);
            findView(R.id.offline_cache_divider).setVisibility(View.GONE);
        }

        findView(R.id.ll_my_album).setOnClickListener(new ThrottledClickListener(clickListener));
        findView(R.id.ll_voiceprint).setOnClickListener(new ThrottledClickListener(clickListener));

        findView(R.id.ll_share).setOnClickListener(new ThrottledClickListener(clickListener));
        findView(R.id.ll_follow_weixin).setOnClickListener(new ThrottledClickListener(clickListener));
        findView(R.id.ll_scan_qr_code).setOnClickListener(new ThrottledClickListener(clickListener));
        findView(R.id.ll_clear_cache).setOnClickListener(new ThrottledClickListener(clickListener));

        logoutView = findView(R.id.btn_logout);
        logoutView.setOnClickListener(new ThrottledClickListener(clickListener));

        aboutView = findView(R.id.tv_about);
        aboutView.setOnClickListener(new ThrottledClickListener(clickListener));

        loginView = findView(R.id.btn_login);

        versionText = (TextView) findView(R.id.tv_version);
        // The version text is the one view that takes the shared listener directly, without the
        // throttling wrapper.
        versionText.setOnClickListener(clickListener);

        cacheSizeText = (TextView) findView(R.id.tv_cache_size);

        updateCacheSize();

        // Shows the version name with a "v" prefix, for example "v1.2.3".
        versionText.setText("v" + VersionUtils.getVersionName(activity2));

        refreshView();
    }

    @Override
    public Event.Page createPage() {
        return new Event.Page().setPage("me-setting");
    }

    /**
     * Listeners are unregistered before the view goes away. The share popup is released and nulled
     * so that a later showShareDialog builds a fresh one.
     */
    @Override
    public void onDestroyView() {
        getAccountService().unregisterChildrenListener(childrenListener);
        getAccountService().unregisterAccountListener(accountListener);
        if (shareDialog != null) {
            shareDialog.release();
            shareDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Any failure while measuring the cache is printed and leaves the previous text in place.
     */
    private void updateCacheSize() {
        try {
            cacheSizeText.setText(CacheUtils.getCacheSize(activity2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and reused on later calls. Back presses and outside touches cannot close it, so
     * the user must press confirm or cancel.
     */
    final void showClearCacheDialog() {
        if (clearCacheDialog == null) {
            BaseDialog.BaseDialogBuilder builder = new BaseDialog.BaseDialogBuilder();
            builder.setMessage(R.string.confirm_clear_image_cache);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_text_confirm);
            builder.setNegativeButton(R.string.btn_text_cancel);
            builder.setCanceledOnTouchOutside(false);
            clearCacheDialog = builder.build();
        }
        showDialog(clearCacheDialog, REQUEST_CODE_CLEAR_CACHE);
    }

    /**
     * Same lazy, non-cancelable pattern as the clear-cache dialog, with a logout button as the
     * positive action.
     */
    final void showLogoutDialog() {
        if (logoutDialog == null) {
            BaseDialog.BaseDialogBuilder builder = new BaseDialog.BaseDialogBuilder();
            builder.setMessage(R.string.confirm_log_out);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_text_logout);
            builder.setNegativeButton(R.string.btn_text_cancel);
            builder.setCanceledOnTouchOutside(false);
            logoutDialog = builder.build();
        }
        showDialog(logoutDialog, REQUEST_CODE_LOGOUT);
    }

    /**
     * The popup and its share content (app share URL, title, text and a compressed launcher-icon
     * thumbnail) are built only on the first call. A click event is sent each time it is shown.
     */
    final void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ActionPopup(activity2);
            ShareContent content = new ShareContent();
            content.setType(3);
            content.setUrl(getAccountService().getAppShareUrl());
            content.setTitle(getString(R.string.share_title));
            content.setContent(getString(R.string.share_content));
            content.setThumbnail(BitmapUtils.compress(
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),
                    32));
            shareDialog.setShareContent(content);
        }

        shareDialog.showPopup();
        createItemClickEvent("share").send();
    }

    @Override
    public void onDialogShow(BaseDialogFragment dialogFragment) {

    }

    @Override
    public void onDialogClick(BaseDialogFragment dialogFragment, int which) {
        if (dialogFragment == logoutDialog) {
            // -1 is the value of DialogInterface.BUTTON_POSITIVE, so only the confirm button
            // starts logout; the logout button is disabled once the request is sent.
            if (which == -1) {
                getPassportService().logout(logoutCallback);
                logoutView.setEnabled(false);
            }
        } else if (dialogFragment == clearCacheDialog) {
            // On confirm it sends the click event and clears caches through CacheUtils. It then
            // deletes the directory from CacheDirUtils if it exists. Exceptions in the try block
            // are only printed, and the size label is refreshed either way.
            if (which == -1) {
                sendClick(new Event.Item().setModule("function-bar").setItem("clear"));
                CacheUtils.clearCache(activity2);

                try {
                    CacheUtils.clearCache(activity2);
                    String filePath = CacheDirUtils.getCacheDirPath(activity2);
                    File cacheDir = new File(filePath);
                    if (cacheDir.exists()) {
                        CacheUtils.delete(cacheDir);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateCacheSize();
            }
        }
    }

    @Override
    public void onDialogDismiss(BaseDialogFragment dialogFragment) {
    }

    @Override
    public void onDialogCancel(BaseDialogFragment dialogFragment) {
    }

    /**
     * Request code 0 is handled as the camera permission for the QR scanner. A grant opens the
     * scanner; a denial, or an empty result array from an interrupted request, shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AlbumNavigator.openQrScanner(activity2);
            } else {
                showToast(R.string.toast_please_allow_camera_permission);
            }
        }
    }
}
