/*
 * Runs the login screen. If an account is already logged in it exits at once. Otherwise it builds
 * an agreement checkbox, shows a button for each third-party login that is detected (two of them
 * also need a stored switch), and switches between a QR-code fragment and a phone-login fragment.
 * Every third-party button refuses to act until the agreement is checked. Provider results arrive
 * through view-model LiveData or onActivityResult and all go to handleLoginResult, which records
 * the method, saves an account snapshot and closes the screen on success. When no provider is
 * available, a single toggle replaces the login-method list.
 */
package com.ximalaya.ting.kid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.baseutils.VoicePlayer;
import com.ximalaya.ting.kid.baseutils.router.DushulangModuleRouter;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.login.LoginInfo;
import com.ximalaya.ting.kid.fragment.WebPageFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.PhoneLoginFragment;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginFragment;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.huawei.support.bloom.BloomHelper;
import com.ximalaya.ting.kid.huawei.support.bloom.login.HuaweiLoginRouter;
import com.ximalaya.ting.kid.login.ThirdPartyLoginViewModel;
import com.ximalaya.ting.kid.account.phonelogin.PhoneAuthViewModel;
import com.ximalaya.ting.kid.util.DeviceUtil;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.VoicePlayUtils;
import com.ximalaya.ting.kid.util.ActivityUtils;
import com.ximalaya.ting.kid.util.webview.OnFinishPageListener;
import com.ximalaya.ting.kid.viewmodel.common.Resource;
import com.ximalaya.ting.kid.widget.dialog.BaseAppDialog;
import com.ximalaya.ting.kid.widget.dialog.BindPhoneDialog;
import com.miroria.pad.tingkid.R;

import youxuepai.login.sdk.api.YxpLogin;
import youxuepai.login.sdk.api.YxpLoginResult;

public class LoginActivity extends KidActivity {
    static final String ARG_PHONE_LOGIN = "arg.phone.login";
    private static final String TAG = "LoginTag";
    /**
     * The request codes double as labels: handleLoginResult maps each one to a trace label, and
     * saveLoginInfo stores it in the LoginInfo snapshot.
     */
    private static final int REQUEST_CODE_HUAWEI = 11;
    private static final int REQUEST_CODE_YOUXUEPAI = 12;
    private static final int REQUEST_CODE_DUSHULANG = 13;
    private static final int REQUEST_CODE_WECHAT = 3;
    /**
     * Set on the first agreement-link tap so openAgreementPage pushes EmptyFragment only once;
     * later taps skip the push.
     */
    private boolean agreementPageOpened = false;
    private View userAgreeCheckBox;
    private VoicePlayer voicePlayer;
    /**
     * Runs once when it is set and again after every checkbox toggle, so the owner can react to
     * the agreement state.
     */
    private Runnable agreementCallback;
    private YxpLogin yxpLoginSdk;
    /**
     * Cleared by setupLoginMethodSwitch when no provider is available. While it is false,
     * setLoginMethodVisible keeps the method list invisible and drives the toggle's selected state
     * instead.
     */
    private boolean loginMethodSwitchable = true;

    /**
     * The yxp and dushulang flows share this view model. It is created in setupYouxuepaiLogin or
     * lazily in obtainDushulangUserInfo2, and onActivityResult only authenticates once it exists.
     */
    private PhoneAuthViewModel dushulangViewModel;
    /**
     * Request code of the flow that last started phone authentication on dushulangViewModel.
     */
    private int phoneAuthRequestCode = REQUEST_CODE_YOUXUEPAI;
    /**
     * Holds the loginHuawei flow; it stays null unless setupHuaweiLogin ran, which
     * onActivityResult checks before delegating.
     */
    private ThirdPartyLoginViewModel huaweiLoginViewModel;
    private com.ximalaya.ting.kid.account.phonelogin.ThirdPartyLoginViewModel wechatLoginViewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * 点击登录的弹框
     */
    private BindPhoneDialog loginInfoDialog;
    /**
     * Each login fragment is added to layout_login once and is then only shown or hidden by
     * showPhoneLoginFragment and showQrCodeFragment.
     */
    private QrCodeLoginFragment qrCodeFragment;
    private PhoneLoginFragment phoneLoginFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.setup(this);

        // 如果已经登录，就不再需要显示登录页面
        if (TingApplication.getInstance().getServiceManager().getAccountService().hasLogin()) {
            ToastUtils.showShortToast(this, "账号已登录~");
            finish();
            // Returning here skips all view setup, because the activity is already finishing.
            return;
        }
        initViews();
        setupAgreement();
        // Each availability flag feeds setupLoginMethodSwitch. yxpAvailable only reflects whether
        // an SDK instance exists, not the stored switch that setupYouxuepaiLogin checks.
        boolean huaweiAvailable = false;
        // 华为登录可用时启用华为登录
        if (BloomHelper.INSTANCE.isBloomSupported() && HuaweiLoginRouter.LoginRouterHolder.getInstance() != null) {
            setupHuaweiLogin();
            huaweiAvailable = true;
        }

        boolean yxpAvailable = isYouxuepaiAvailable();
        if (yxpAvailable) {
            setupYouxuepaiLogin();
        }

        boolean dushulangAvailable = isDushulangAvailable();
        if (dushulangAvailable) {
            setupDushulangLogin();
        }

        boolean wechatAvailable = isWechatInstalled();
        if (wechatAvailable) {
            setupWechatLogin();
        }
        setupLoginMethodSwitch(huaweiAvailable, wechatAvailable, yxpAvailable, dushulangAvailable);

        loadVoiceUrl();

        // The phone fragment opens only when ARG_PHONE_LOGIN is present and true; any other intent
        // starts on QR-code login.
        if (getIntent().hasExtra(ARG_PHONE_LOGIN) &&
                getIntent().getBooleanExtra(ARG_PHONE_LOGIN, false)) {
            showPhoneLoginFragment();
        } else {
            showQrCodeFragment();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // voicePlayer stays null when onCreate returned early for an already logged-in account.
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Below API 23 no insets listener is installed, so the top spacers keep their layout
        // heights.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // Insets are passed to applyWindowInsets, which sizes the top spacers to the system
        // window's top inset.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.fragment_container), (v1, insets) -> applyWindowInsets(v1, insets));
    }

    private void setupAgreement() {
        findViewById(R.id.btn_login_phone).setOnClickListener(this::onPhoneLoginClick);
        TextView agreementView = findViewById(R.id.tv_user_agree);
        // The span ranges index this string. 5..13 covers 《用户服务协议》 (characters 5 to 12) and 14..20
        // covers 《隐私政策》 to the end. Changing the text means recomputing both ranges.
        SpannableString agreementSpan = new SpannableString("登录即同意《用户服务协议》和《隐私政策》");
        int primaryColor = 0xFFFF4612;
        // Each link first pushes EmptyFragment through openAgreementPage and then opens its
        // document through Navigator.
        agreementSpan.setSpan(new AgreementSpan() {
            @Override
            public void onSpanClick(View v) {
                openAgreementPage();
                Navigator.openUserProtocol(LoginActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(primaryColor);
            }
        }, 5, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementSpan.setSpan(new AgreementSpan() {
            @Override
            public void onSpanClick(View v) {
                openAgreementPage();
                Navigator.openPrivacyPolicy(LoginActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(primaryColor);
            }
        }, 14, 20, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementView.setText(agreementSpan);
        // A transparent highlight stops a coloured background from being drawn over a tapped link.
        agreementView.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the ClickableSpans would never receive taps.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

        userAgreeCheckBox = findViewById(R.id.rb_user_agree);
        userAgreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is a plain View whose selected state is the agreement flag that
                // isAgreementChecked reads.
                userAgreeCheckBox.setSelected(!userAgreeCheckBox.isSelected());
                if (null != agreementCallback) agreementCallback.run();
            }
        });
        // Starts unchecked, so every provider button refuses to log in until the user taps it.
        userAgreeCheckBox.setSelected(false);

        //加载顶部广告图
        String vipImage =
                SharedPreferencesUtil.getInstance(getApplicationContext()).getString("dict_app_login_top_ad");
        ImageView iv_vip = findViewById(R.id.iv_vip);
        // The top image URL comes from stored config, and Glide loads whatever string is stored
        // under that key.
        Glide.with(this).load(vipImage).into(iv_vip);
    }

    /**
     * A clickable span that routes taps through a ThrottledClickListener. Subclasses implement
     * onSpanClick rather than onClick, so that listener decides which taps get through.
     */
    public abstract static class AgreementSpan extends ClickableSpan {

        private ThrottledClickListener clickListener = new ThrottledClickListener() {

            @Override
            protected void onThrottledClick(View v) {
                onSpanClick(v);
            }
        };

        @Override
        public void onClick(View widget) {
            clickListener.onClick(widget);
        }

        public abstract void onSpanClick(View widget);
    }

    /**
     * Pushes an EmptyFragment onto the activity's fragment stack once, before the first agreement
     * document opens.
     */
    private void openAgreementPage() {
        if (agreementPageOpened) return;
        agreementPageOpened = true;
        startFragment(new Intent(this, EmptyFragment.class));
    }

    // 显示登录按钮，点击时先检查是否同意协议
    private void setupLoginButton(int viewId, TraceEventId traceEvent, Runnable loginAction) {
        // Makes the button visible. Its throttled click is refused with a toast while the
        // agreement is unchecked; otherwise it reports the trace event with the "auth" extra and
        // runs loginAction if it is non-null.
        View button = findViewById(viewId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onThrottledClick(View v) {
                if (!isAgreementChecked()) {
                    showToastMessage(getString(R.string.tips_check_agreement));
                    return;
                }
                TraceReporter.report(traceEvent, "auth");
                if (loginAction != null) {
                    loginAction.run();
                }
            }
        });
    }

    private void setupWechatLogin() {
        setupLoginButton(R.id.btn_login_wechat, TraceEventId.LOGIN_WECHAT, () -> loginWechat());
        //微信
        wechatLoginViewModel = ViewModelProviders.of(this).get(
                com.ximalaya.ting.kid.account.phonelogin.ThirdPartyLoginViewModel.class);
        // One observer serves both the message LiveData and the bind dialog, so a login completed
        // inside BindPhoneDialog also reaches handleLoginResult tagged REQUEST_CODE_WECHAT.
        Observer<Resource<String>> loginObserver = createLoginObserver(REQUEST_CODE_WECHAT);
        //监听登录
        wechatLoginViewModel.getLoginMessage().observe(this, loginObserver);
        // Each login result goes to showWechatBindDialog, which shows the shared BindPhoneDialog
        // with the result's data.
        wechatLoginViewModel.getLoginResult().observe(this, thirdPartyLoginInfo -> {
            showWechatBindDialog(loginObserver, thirdPartyLoginInfo);
        });
    }

    public void setupHuaweiLogin() {
        huaweiLoginViewModel = ViewModelProviders.of(this).get(
                ThirdPartyLoginViewModel.class);
        setupLoginButton(R.id.btn_login_huawei, TraceEventId.LOGIN_HUAWEI, () -> loginHuawei());

        // The same observer goes to the message LiveData and, through showHuaweiBindDialog, to the
        // bind dialog, so both paths are labelled REQUEST_CODE_HUAWEI.
        Observer<Resource<String>> loginObserver = createLoginObserver(REQUEST_CODE_HUAWEI);
        //监听登录
        huaweiLoginViewModel.getMessages().observe(this, loginObserver);
        huaweiLoginViewModel.getLoginResult().observe(this, thirdPartyLoginInfo -> {
            showHuaweiBindDialog(loginObserver, thirdPartyLoginInfo);
        });
    }

    private void setupDushulangLogin() {
        String switchState = SharedPreferencesUtil.getInstance(
                this).getString("dict_app_youxuepai_loign_open");
        // Only a stored value that converts to 2 shows this button; any other value leaves it
        // hidden and without a click handler.
        if (DensityUtils.toInt(switchState) != 2) {
            return;
        }
        View dushulangButton = findViewById(R.id.btn_login_dushulang);
        dushulangButton.setVisibility(View.VISIBLE);
        dushulangButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onThrottledClick(View v) {
                if (!isAgreementChecked()) {
                    showToastMessage(getString(R.string.tips_check_agreement));
                    return;
                }
                TraceReporter.report(TraceEventId.LOGIN_DUSHULANG, "auth");
                // The click passes the agreement check before asking the router for user info.
                obtainDushulangUserInfo2();
            }
        });
    }

    private void setupYouxuepaiLogin() {
        String switchState = SharedPreferencesUtil.getInstance(
                this).getString("dict_app_youxuepai_loign_open");
        // Returning here also skips creating and observing dushulangViewModel, which
        // onActivityResult then treats as not ready.
        if (DensityUtils.toInt(switchState) != 2) {
            return;
        }
        View yxpButton = findViewById(R.id.btn_login_yxp);
        yxpButton.setVisibility(View.VISIBLE);
        yxpButton.setOnClickListener(new ThrottledClickListener() {

            @Override
            protected void onThrottledClick(View v) {
                if (!isAgreementChecked()) {
                    showToastMessage(getString(R.string.tips_check_agreement));
                    return;
                }
                TraceReporter.report(TraceEventId.LOGIN_YOUXUEPAI, "auth");
                loginYouxuepai();
            }
        });

        dushulangViewModel = ViewModelProviders.of(this).get(PhoneAuthViewModel.class);
        // The lambda reads phoneAuthRequestCode when each result arrives, so a result is labelled
        // by whichever flow last set it before calling authenticate.
        dushulangViewModel.getMessageLiveData().observe(this,
                resource -> handleLoginResult(phoneAuthRequestCode, resource));
    }

    private Observer<Resource<String>> createLoginObserver(final int requestCode) {
        // Fixes the request code now so handleLoginResult can label whichever provider produced
        // the resource.
        return resource -> handleLoginResult(requestCode, resource);
    }

    private void loginHuawei() {
        huaweiLoginViewModel.signInHuawei(this);
    }

    /**
     * 显示华为登录绑定手机号dialog
     */
    private void showHuaweiBindDialog(Observer loginObserver,
                                      Resource loginInfo) {
        // A null resource is ignored and no dialog is shown.
        if (loginInfo == null) {
            return;
        }
        // Both bind paths reuse one dialog instance; its login info and observer are replaced
        // before each show.
        if (loginInfoDialog == null) {
            loginInfoDialog = new BindPhoneDialog();
        }
        loginInfoDialog.setLoginInfo((LoginInfoModelNew) loginInfo.getData());
        loginInfoDialog.setLoginObserver(loginObserver);
        showDialog(loginInfoDialog, 11111);
    }

    private boolean isWechatInstalled() {
        // Looks for the hard-coded package. When it is absent, the button stays hidden and
        // wechatLoginViewModel is never created.
        return DeviceUtil.isPackageInstalled(this, "com.tencent.mm");
    }

    private void loginWechat() {
        wechatLoginViewModel.loginWithThirdParty(this);
    }


    /**
     * 显示微信登录绑定手机号dialog
     */
    private void showWechatBindDialog(Observer loginObserver,
                                      Resource loginInfo) {
        if (loginInfo == null) {
            return;
        }
        if (loginInfoDialog == null) {
            loginInfoDialog = new BindPhoneDialog();
        }
        loginInfoDialog.setLoginInfo((LoginInfoModelNew) loginInfo.getData());
        loginInfoDialog.setLoginObserver(loginObserver);
        showDialog(loginInfoDialog, 11111);
    }

    private boolean isDushulangAvailable() {
        // Available only when the router holder has an instance; obtainDushulangUserInfo2 relies
        // on that and dereferences it directly.
        return DushulangModuleRouter.Holder.INSTANCE != null;
    }

    private void obtainDushulangUserInfo2() {
        DushulangModuleRouter.Holder.INSTANCE.requestUserInfo(getBaseContext(),
                new DushulangModuleRouter.UserInfoCallback() {
                    @Override
                    public void onSuccess(DushulangModuleRouter.UserInfo2 userInfo) {
                        // A null userInfo is dropped without any message.
                        if (userInfo != null) {
                            // nickname must be non-empty because it is the value passed to
                            // authenticate below.
                            if (TextUtils.isEmpty(userInfo.nickname)) {
                                showToast(R.string.dushulang_login_no_phone);
                                return;
                            }

                            // dushulangViewModel may still be null when setupYouxuepaiLogin
                            // returned early, so it is created and observed here on first use.
                            if (dushulangViewModel == null) {
                                dushulangViewModel = ViewModelProviders.of(LoginActivity.this).get(
                                        PhoneAuthViewModel.class);
                                //监听登录
                                dushulangViewModel.getMessageLiveData().observe(LoginActivity.this,
                                        resource -> handleLoginResult(phoneAuthRequestCode, resource));
                            }
                            // Set before authenticate so the observer labels this result
                            // "dushulang".
                            phoneAuthRequestCode = REQUEST_CODE_DUSHULANG;
                            dushulangViewModel.authenticate(userInfo.nickname);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Log.w("LoginActivity", "obtainDushulangUserInfo() onFailure " + message);
                        // Failures are always logged, but only a non-empty message is shown as a
                        // toast.
                        if (!TextUtils.isEmpty(message)) {
                            showToastMessage(message);
                        }
                    }
                }, true);
    }

    /**
     * Maps the request code to a trace label, giving an empty label for unknown codes. On success
     * it reports the method, saves the account snapshot with the same code, toasts the returned
     * text and finishes; on failure it toasts the error message and stays open. Example: a
     * successful result with REQUEST_CODE_WECHAT (3) reports "wechat" and stores a LoginInfo built
     * with 3.
     */
    private void handleLoginResult(int requestCode, Resource<String> taskResult) {
        if (taskResult == null) {
            return;
        }
        String label;
        if (requestCode == REQUEST_CODE_HUAWEI) {
            label = "huawei";
        } else if (requestCode == REQUEST_CODE_WECHAT) {
            label = "wechat";
        } else if (requestCode == REQUEST_CODE_YOUXUEPAI) {
            label = "youxuepai";
        } else if (requestCode == REQUEST_CODE_DUSHULANG) {
            label = "dushulang";
        } else {
            label = "";
        }
        if (taskResult.isSuccess()) {
            TraceReporter.report(TraceEventId.LOGIN_DONE_METHOD, label);
            saveLoginInfo(requestCode);
            ToastUtils.showShortToast(getApplicationContext(),
                    taskResult.getData());
            finish();
        } else {
            ToastUtils.showShortToast(getApplicationContext(),
                    taskResult.getError().getMessage());
        }
    }

    private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // The top inset becomes the height of space_top, and of space_top_1 when that view exists.
        // The casts require their parents to be a ConstraintLayout and a LinearLayout. A 72px
        // inset gives both spacers 72px.
        int paddingTop = insets.getSystemWindowInsetTop();
        View spaceView = findViewById(R.id.space_top);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) spaceView.getLayoutParams();
        lp.height = paddingTop;
        spaceView.setLayoutParams(lp);
        spaceView = findViewById(R.id.space_top_1);
        if (null != spaceView) {
            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) spaceView.getLayoutParams();
            lp1.height = paddingTop;
            spaceView.setLayoutParams(lp1);
        }
        Log.d("InsetTAG", "setOnApplyWindowInsetsListener() " + paddingTop);
        // Consuming the insets keeps them from reaching other views, so these spacers are the only
        // adjustment made.
        return insets.consumeSystemWindowInsets();
    }

    private void loginYouxuepai() {
        // yxpLoginSdk is non-null here because the button is only wired after isYouxuepaiAvailable
        // found an instance.
        yxpLoginSdk.login(this);
    }

    public boolean isAgreementChecked() {
        // A missing checkbox counts as agreed; once setupAgreement has run, the checkbox's
        // selected state decides.
        return null == userAgreeCheckBox || userAgreeCheckBox.isSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The huawei view model sees the result first; when it reports the result as handled,
        // nothing else inspects it.
        if (huaweiLoginViewModel != null
                && huaweiLoginViewModel.handleHuaweiActivityResult(this, requestCode, resultCode, data)) {
            return;
        }
        YxpLogin sdk = yxpLoginSdk;
        // The yxp SDK parses the result only when dushulangViewModel exists to authenticate with;
        // a null parse result is ignored.
        if (sdk != null && dushulangViewModel != null) {
            YxpLoginResult result = sdk.onActivityResult(
                    requestCode, resultCode, data);
            if (result != null) {
                // A result without a phone number shows a toast and starts no authentication.
                if (TextUtils.isEmpty(result.getPhone())) {
                    showToast(R.string.yxp_login_no_phone);
                    return;
                }

                // Set before authenticate so the shared observer labels this result "youxuepai".
                phoneAuthRequestCode = REQUEST_CODE_YOUXUEPAI;
                dushulangViewModel.authenticate(result.getPhone());
            }
        }
    }

    private void onPhoneLoginClick(View view) {
        showPhoneLoginFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the early one in onCreate, replaces the exit transition with a
        // slide-down.
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /**
     * Runs the callback immediately so the caller sees the current state, and it runs again on
     * every checkbox toggle.
     */
    public void setAgreementCallback(Runnable agreementCallback) {
        this.agreementCallback = agreementCallback;
        if (null != agreementCallback) {
            agreementCallback.run();
        }
    }

    /**
     * Closes the activity when the fragment stack reports that it is empty.
     */
    @Override
    protected void onStackEmpty() {
        finish();
    }

    /**
     * Placeholder pushed when an agreement link opens. It cannot be swiped away, and its root view
     * is set non-clickable.
     */
    public static class EmptyFragment extends BaseFragment {

        @Override
        protected boolean isSwipeEnabled() {
            return false;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_empty;
        }

        @Override
        protected boolean isChildFragment() {
            return false;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            View view = getView();
            if (null == view) return;
            view.setClickable(false);
        }
    }

    /**
     * Web page shown after login. Leaving it by back or by the page's finish request asks for
     * confirmation through showRecommendDialog, while onFinishPageImmediately closes the host
     * activity directly.
     */
    public static class LoginSuccessAdFragment extends WebPageFragment implements OnFinishPageListener {

        private BaseAppDialog feedbackDialog;

        @Override
        protected boolean isSwipeEnabled() {
            return false;
        }

        @Override
        protected boolean isTitleBarEnabled() {
            return false;
        }

        @Override
        protected View getInsetView() {
            return null;
        }

        @Override
        protected int getEnterAnimResId() {
            return 0;
        }

        @Override
        protected int getExitAnimResId() {
            return 0;
        }

        @Override
        public boolean onBackPressed() {
            // If the web page consumes back, stop there; otherwise the back press is still
            // consumed, by showing the dialog.
            if (super.onBackPressed()) return true;

            showRecommendDialog();
            return true;
        }

        @Override
        public boolean onFinishPage() {
            showRecommendDialog();
            return true;
        }

        @Override
        public boolean onFinishPageImmediately() {
            Activity activity = getActivity();
            if (null != activity)
                activity.finish();
            return true;
        }

        private void showRecommendDialog() {
            TraceReporter.report(TraceEventId.LOGIN_PHONE_RECOMMEND_DISMISS, null);
            // Built once and reused, so repeated back presses show the same non-cancelable dialog.
            if (null == feedbackDialog) {
                BaseAppDialog.Builder builder = new BaseAppDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("放弃领取额外的VIP权益");
                builder.setPositiveButton("扫码领取");
                builder.setNegativeButton("忍痛放弃");
                builder.setCancelable(false);
                feedbackDialog = builder.build();
                feedbackDialog.setCanceledOnTouchOutside(false);
                feedbackDialog.setCallback(new BaseAppDialog.DialogCallback() {
                    @Override
                    public void onDialogClick(BaseAppDialog dialogFragment, int which) {
                        BaseSharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(getActivity());
                        // Both branches read the stored count. The -2 branch records one more
                        // refusal and finishes the activity. The -1 branch increments only when
                        // the count is already above 1. Example: count 0 then refuse gives 1,
                        // refusing again gives 2, and from then on showFollowWeChatGuide2 skips
                        // the page.
                        int saveShowCount = sp.getInt("login_success_ad_show_count", 0);
                        if (which == -2) {
                            TraceReporter.report(TraceEventId.LOGIN_PHONE_RECOMMEND_ABANDON, null);
                            sp.saveInt("login_success_ad_show_count", saveShowCount + 1);
                            Activity activity = getActivity();
                            if (null != activity)
                                activity.finish();
                        } else if (which == -1) {
                            TraceReporter.report(TraceEventId.LOGIN_PHONE_RECOMMEND_OK, null);
                            if (saveShowCount > 1) {
                                sp.saveInt("login_success_ad_show_count", saveShowCount + 1);
                            }
                        }
                    }
                });
            }
            feedbackDialog.show();
        }
    }

    private void loadVoiceUrl() {
        // The player is kept so that onDestroy can release it.
        voicePlayer = VoicePlayUtils.playCachedVoice("dict_app_login_hint_voice_url");
    }

    /**
     * Always stores a LoginInfo under last_login_info. Account fields are filled only when both
     * the account and its basic info exist; otherwise only the request code is kept. It is static
     * so LoginDialogActivity can call it too.
     */
    public static void saveLoginInfo(int requestCode) {
        LoginInfo loginInfo = new LoginInfo(requestCode);
        Account account = AccountManager.getInstance().getAccount();
        if (null != account && null != account.getBasicInfo()) {
            loginInfo.setUid(account.getId());
            loginInfo.setVip(account.isVip());
            loginInfo.setPhoneNum(account.getPhone());
            Account.BasicInfo info = account.getBasicInfo();
            loginInfo.setNickname(info.nickname);
            loginInfo.setAvatarUrl(info.avatarUrl);
        }
        TingApplication.getInstance().getDataStore().putObject("last_login_info", loginInfo);
    }

    public void showFollowWeChatGuide2() {
        BaseSharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        String url =
                sp.getString("dict_app_login_succeed_url");
        // The page opens only for a non-empty URL that starts with http in any letter case and a
        // count below 2. A URL starting "HTTPS" passes, while a count of 2 finishes the activity
        // instead.
        if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http") &&
                sp.getInt("login_success_ad_show_count", 0) < 2) {
            Intent intent = new Intent(this, LoginSuccessAdFragment.class);
            intent.putExtra("arg.uri", url);
            startFragment(intent);
        } else {
            Log.i(TAG, "showFollowWeChatGuide() url is empty!");
            finish();
        }
    }

    private boolean isYouxuepaiAvailable() {
        // Caches the SDK instance; when getInstance returns null the provider counts as
        // unavailable, and the next call asks again.
        if (null != yxpLoginSdk) {
            return true;
        } else {
            yxpLoginSdk = YxpLogin.Companion.getInstance();
            return null != yxpLoginSdk;
        }
    }

    private void setLoginMethodVisible(boolean visible) {
        // The method list shows only when it is requested and switching is allowed; visible=true
        // with loginMethodSwitchable=false still gives INVISIBLE.
        int visibility = visible && loginMethodSwitchable ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.layout_login_method_title).
                setVisibility(visibility);
        findViewById(R.id.layout_login_method_content).
                setVisibility(visibility);
        // Without the list, the toggle's selected state mirrors the visible fragment: selected
        // while phone login shows, so onLoginMethodSwitchClick flips to the other one.
        if (!loginMethodSwitchable) {
            findViewById(R.id.iv_login_change).setSelected(!visible);
        }
    }

    // 没有可用的第三方登录时，显示切换按钮代替登录方式列表
    private void setupLoginMethodSwitch(boolean huawei,
                                        boolean wechat,
                                        boolean yxp,
                                        boolean dushulang) {
        // count starts at 1 for the built-in phone and QR login and adds one per available
        // provider. With only wechat it is 2 and the list stays; with none it is 1 and the toggle
        // replaces the list.
        int count = 1;
        if (huawei) {
            count += 1;
        }
        if (wechat) {
            count += 1;
        }
        if (yxp) {
            count += 1;
        }
        if (dushulang) {
            count += 1;
        }
        if (count == 1) {
            View switchView = findViewById(R.id.iv_login_change);
            switchView.setVisibility(View.VISIBLE);
            switchView.setOnClickListener(view ->
                    onLoginMethodSwitchClick(switchView, view));
            loginMethodSwitchable = false;
            setLoginMethodVisible(false);
        }
    }

    private void onLoginMethodSwitchClick(View switchView, View clickView) {
        // Selecting the toggle shows phone login and deselecting returns to QR; the show methods
        // then set the same selected state again through setLoginMethodVisible.
        boolean toCheck = !switchView.isSelected();
        switchView.setSelected(toCheck);
        if (toCheck) {
            showPhoneLoginFragment();
        } else {
            showQrCodeFragment();
        }
    }

    public void showPhoneLoginFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added only on first use and then toggled with show and hide, so its state survives
        // switching. commitAllowingStateLoss avoids the exception that commit throws after state
        // is saved.
        if (null == phoneLoginFragment) {
            phoneLoginFragment = new PhoneLoginFragment();
            ft.add(R.id.layout_login, phoneLoginFragment);
        }
        ft.show(phoneLoginFragment);
        if (null != qrCodeFragment) {
            ft.hide(qrCodeFragment);
        }
        ft.commitAllowingStateLoss();
        // The phone view hides the method list; showQrCodeFragment shows it again.
        setLoginMethodVisible(false);
    }

    public void showQrCodeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (null == qrCodeFragment) {
            qrCodeFragment = new QrCodeLoginFragment();
            ft.add(R.id.layout_login, qrCodeFragment);
        }
        ft.show(qrCodeFragment);
        if (null != phoneLoginFragment) {
            ft.hide(phoneLoginFragment);
        }
        ft.commitAllowingStateLoss();
        setLoginMethodVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause bracket the USER_LOGIN page for both TraceReporter and
        // MobclickAgent page statistics.
        TraceEvent traceEvent = TraceEvent.USER_LOGIN;
        TraceReporter.reportTraceEventCode(traceEvent);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(traceEvent.getLabel());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TraceEvent traceEvent = TraceEvent.USER_LOGIN;
        TraceReporter.reportTraceEvent(traceEvent);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(traceEvent.getLabel());
    }
}
