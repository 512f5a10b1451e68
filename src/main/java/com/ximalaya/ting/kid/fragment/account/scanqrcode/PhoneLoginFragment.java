/*
 * Runs a login screen that uses a phone number and SMS code. Text watchers enable the send-code
 * and login buttons only when their fields qualify. A successful code request starts a 60-second
 * countdown driven by an interval subscription. Login checks the inputs and the host's agreement
 * box, locks the button in Loading and calls the passport service. Its success callback hands uid
 * and token to the view model, whose navigator either unlocks the button or records the login and
 * notifies the activity. All subscriptions are pooled in one composite and cancelled in onDestroy.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.jaltalor.rxcore.Observable;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.functions.Action1;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.XMLoginCallBack;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.passport.PassportService;
import com.ximalaya.ting.kid.widget.ProgressButton;
import com.miroria.pad.tingkid.R;

import java.util.concurrent.TimeUnit;

/**
 * 手机号验证码登录：登录成功后用返回的 uid 和 token 完成应用登录
 */
public class PhoneLoginFragment extends Fragment implements SubscriptionEnable {
    private TextView phoneInput;
    private TextView codeInput;
    /**
     * 验证码倒计时按钮
     */
    private CountDownButton codeCountDown;
    private ImageView phoneIcon;
    private ImageView codeIcon;
    private ProgressButton loginButton;
    /**
     * Assigned only in login() right before the request is sent, and read later by loginCallback.
     */
    private String loginPhone;
    /**
     * While true, updateLoginButton leaves the button alone, so text edits cannot pull it out of
     * Loading. Only the failure paths reset it, so after success the button stays disabled.
     */
    private boolean loginLocked;

    private PhoneLoginViewModel viewModel;
    private PassportService passportService;

    /**
     * Created lazily by addSubscription and cancelled as a whole in unsubscribeAll.
     */
    private CompositeSubscription subscriptions;
    /**
     * Kept in a field so the countdown can unsubscribe itself from inside its own tick.
     */
    private Subscription countDownSubscription;
    /**
     * 发送验证码按钮
     */
    private TextView getCodeButton;

    /**
     * 发送验证码回调
     */
    private IDataCallBackUseLogin<BaseResponse> verifyCallback = new IDataCallBackUseLogin<BaseResponse>() {
        @Override
        public void onSuccess(BaseResponse result) {
            // The countdown starts only after the server accepts the request. Until then the
            // button stays disabled with the "getCode" tag.
            showToast("发送验证码成功");
            startCountDown();
        }

        @Override
        public void onError(int code, String message) {
            // Both steps are needed to allow a retry. If the tag were left set,
            // updateGetCodeButton would never enable the button again.
            getCodeButton.setEnabled(true);
            getCodeButton.setTag(null);
            if (TextUtils.isEmpty(message)) {
                message = "发送验证码失败";
            }
            showToast(message);
        }
    };

    private XMLoginCallBack loginCallback = new XMLoginCallBack() {
        // Passport success is not the end of login: the uid is turned into a string and sent with
        // the token and the captured phone to the view model. Only its navigator callbacks unlock
        // or finalize the button.
        @Override
        public void onXMLoginSuccess(LoginInfoModelNew xmLoginInfoV2, XmLoginInfo xmLoginInfo) {
            // The phone number is the one captured when login was sent.
            viewModel.loginWithPhone(loginPhone, String.valueOf(xmLoginInfoV2.getUid()), xmLoginInfoV2.getToken(), new PhoneLoginViewModel.UserNavigator() {
                @Override
                public void onFailed(String msg) {
                    // If the app-level step fails, the lock is released and the button set to
                    // Normal so the user can retry with the same inputs.
                    showToast(msg);
                    loginLocked = false;
                    loginButton.setState(ProgressButton.ButtonState.Normal);
                }

                @Override
                public void onSuccess() {
                    showToast("登录成功");
                    // loginLocked stays true here, so later text edits cannot re-enable the button
                    // after success.
                    loginButton.setState(ProgressButton.ButtonState.Disable);
                    TraceReporter.report(TraceEventId.LOGIN_DONE_METHOD, "phone");
                    // 保存用户的登录类型
                    LoginActivity.saveLoginInfo(1);
                    MainActivity.needsPlayerRestore = true;

                    // The host may be null or a different activity. Only a LoginActivity host gets
                    // the guide call.
                    FragmentActivity activity = getActivity();
                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).showFollowWeChatGuide2();
                    }
                }
            });
        }

        @Override
        public void onLoginBegin() {

        }

        @Override
        public void onLoginFailed(LoginFailMsg loginFailMsg) {
            // This default is used when loginFailMsg is null or carries no error text.
            String message = "登录失败";
            if (loginFailMsg != null && !TextUtils.isEmpty(loginFailMsg.getErrorMsg())) {
                message = loginFailMsg.getErrorMsg();
            }
            showToast(message);
            loginLocked = false;
            loginButton.setState(ProgressButton.ButtonState.Normal);
        }
    };

    /**
     * Checks only that the number is non-empty and at least 11 characters long; a 10-character
     * entry gets the second toast. On failure it also focuses the phone field and shows the toast
     * itself, so callers just return.
     */
    private boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            phoneInput.requestFocus();
            showToast("请输入手机号");
            return false;
        }
        if (phone.length() < 11) {
            phoneInput.requestFocus();
            showToast("请输入正确的手机号");
            return false;
        }
        return true;
    }

    /**
     * updateState(false) disables the button and shows the count CountDownButton last stored.
     * interval emits 0 at once, so the first tick shows 60 - 0 = 60. Tick 59 shows 1, and tick 60
     * restores the button, clears the tag and stops the timer.
     */
    private void startCountDown() {
        codeCountDown.updateState(false);
        getCodeButton.setTag("countDown");
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long seconds) {
                        if (seconds >= 60) {
                            codeCountDown.updateState(true);
                            getCodeButton.setTag(null);
                            if (countDownSubscription != null) {
                                // Unsubscribing ends the interval, so no tick after 60 touches the
                                // button text.
                                countDownSubscription.unsubscribe();
                            }
                        } else {
                            codeCountDown.showSeconds(60 - seconds.intValue());
                        }
                    }
                });
        // Also pooled in the composite, so onDestroy stops a countdown that is still running.
        addSubscription(countDownSubscription);
    }

    /**
     * 发送手机验证码
     */
    private void sendVerifyCode() {
        String phone = phoneInput.getText().toString();
        if (!isPhoneValid(phone)) {
            return;
        }
        // Disabling and tagging before the request blocks repeat sends. The tag also keeps phone
        // edits from re-enabling the button while the request is pending.
        getCodeButton.setEnabled(false);
        getCodeButton.setTag("getCode");
        if (getActivity() == null) {
            return;
        }
        passportService.sendVerifyCode2Login(getActivity(), phone, verifyCallback);
    }

    private void initViewModel() {
        viewModel = new PhoneLoginViewModel(this);
        // The passport service comes from the application instance. onCreateView runs this after
        // initViews, and both are set before the view is returned.
        passportService = TingApplication.getInstance().getPassportService();
    }

    private void initViews(View rootView) {
        phoneInput = rootView.findViewById(R.id.et_phone_number);
        codeInput = rootView.findViewById(R.id.et_valid_code);
        phoneIcon = rootView.findViewById(R.id.icon_mobile);
        codeIcon = rootView.findViewById(R.id.icon_code);
        loginButton = rootView.findViewById(R.id.btn_login);
        getCodeButton = rootView.findViewById(R.id.btn_get_code);
        // The countdown wrapper drives the same view as the direct setEnabled calls in this class,
        // so either can change its text or enabled state.
        codeCountDown = new CountDownButton(getCodeButton);

        getCodeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                sendVerifyCode();
            }
        });
        loginButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                login();
            }
        });

        // Both buttons start disabled; the text watchers enable them once the fields qualify.
        loginButton.setState(ProgressButton.ButtonState.Disable);
        getCodeButton.setEnabled(false);

        rootView.findViewById(R.id.iv_login_back).setOnClickListener(this::onBackClick);

        // 输入内容变化时更新按钮和图标
        phoneInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A phone change refreshes both buttons, while the code watcher refreshes only
                // login, because sending a code depends only on the phone.
                updateLoginButton();
                updateGetCodeButton();
                if (!TextUtils.isEmpty(phoneInput.getText().toString())) {
                    phoneIcon.setImageResource(R.mipmap.jaltalor_login_icon_mob_h);
                } else {
                    phoneIcon.setImageResource(R.mipmap.jaltalor_login_icon_mobl);
                }
            }
        });
        codeInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
                if (!TextUtils.isEmpty(codeInput.getText().toString())) {
                    codeIcon.setImageResource(R.mipmap.jaltalor_login_icon_yanzheng_h);
                } else {
                    codeIcon.setImageResource(R.mipmap.jaltalor_login_icon_yanzheng);
                }
            }
        });

        // 点击右侧图标清除手机号输入框的内容
        phoneInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable.
                Drawable drawable = phoneInput.getCompoundDrawables()[2];
                //如果右边没有图片，不再处理
                if (drawable == null) {
                    return false;
                }
                //如果不是抬起事件，不再处理
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                // A hit counts when x lies past width minus right padding minus the icon width.
                // For width 600, padding 20 and icon 40 the threshold is 540. Every path returns
                // false, so the TextView still handles the touch as usual.
                if (event.getX() > phoneInput.getWidth() - phoneInput.getPaddingRight() - drawable.getIntrinsicWidth()) {
                    phoneInput.setText("");
                }
                return false;
            }
        });
    }

    private void onBackClick(View view) {
        // Back returns to the QR-code screen only when the host is LoginActivity; elsewhere the
        // click does nothing.
        if (getActivity() instanceof LoginActivity) {
            ((LoginActivity) getActivity()).showQrCodeFragment();
        }
    }

    /**
     * 用手机号登录
     */
    private void login() {
        // The checks run in order: phone, code, attached activity, agreement. Each failure returns
        // before any state changes, so loginPhone and loginLocked are set only when a request is
        // actually sent.
        String phone = phoneInput.getText().toString();
        if (!isPhoneValid(phone)) {
            return;
        }
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            codeInput.requestFocus();
            showToast("请输入验证码");
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof LoginActivity
                && !((LoginActivity) getActivity()).isAgreementChecked()) {
            showToast(getActivity().getString(R.string.tips_check_agreement));
            return;
        }

        loginPhone = phone;
        // Locking before the call stops the text watchers from overriding Loading; the failure
        // callbacks unlock it.
        loginLocked = true;
        loginButton.setState(ProgressButton.ButtonState.Loading);
        passportService.loginWithPhone(getActivity(), phone, code, loginCallback);
    }

    private void showToast(String msg) {
        ToastUtils.showShortToast(getContext(), msg);
    }

    /**
     * Login becomes Normal as soon as both fields are non-empty, whatever the phone length. The
     * 11-character rule is enforced at click time by isPhoneValid.
     */
    private void updateLoginButton() {
        if (loginLocked) {
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString()) || TextUtils.isEmpty(phoneInput.getText().toString())) {
            loginButton.setState(ProgressButton.ButtonState.Disable);
        } else {
            loginButton.setState(ProgressButton.ButtonState.Normal);
        }
    }

    /**
     * A phone shorter than 11 characters always disables the button, even mid-countdown. A valid
     * phone enables it only when no request or countdown tag is set. The countdown's last tick
     * re-enables it through updateState(true) whatever the phone holds.
     */
    private void updateGetCodeButton() {
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 11) {
            getCodeButton.setEnabled(false);
        } else {
            if (getCodeButton.getTag() == null || getCodeButton.getTag().toString().isEmpty()) {
                getCodeButton.setEnabled(true);
            }
        }
    }

    @Override
    public void addSubscription(Subscription subscription) {
        // The composite is created on first use, so unsubscribeAll must tolerate a null field.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    public void unsubscribeAll() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_login, null);
        initViews(rootView);
        initViewModel();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the countdown and any other pooled subscriptions before the fragment is destroyed.
        unsubscribeAll();
        super.onDestroy();
    }

    /**
     * Remembers the last shown count in seconds, starting at 60, so updateState(false) can redraw
     * it.
     */
    public class CountDownButton {
        private int seconds = 60;
        private TextView button;

        public CountDownButton(TextView button) {
            this.button = button;
        }

        /**
         * true restores the send label and enables the button; false shows the stored count and
         * disables it.
         */
        public void updateState(boolean active) {
            if (active) {
                button.setText(R.string.lbl_send_verify_code);
                button.setEnabled(true);
            } else {
                showSeconds(seconds);
                button.setEnabled(false);
            }
        }

        public void showSeconds(int seconds) {
            // Stores the count before rendering it, e.g. 45 shows "45" followed by the retry
            // suffix.
            this.seconds = seconds;
            button.setText(seconds + "s后重新获取");
        }
    }

    /**
     * Stubs out the two other TextWatcher methods, so the anonymous watchers only override
     * afterTextChanged.
     */
    public abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
