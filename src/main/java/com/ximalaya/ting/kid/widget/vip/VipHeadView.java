/*
 * Shows the signed-in child's avatar, name and VIP state as a standalone header, with a buy button
 * and login shortcuts but no banner. findViews looks up the five views, fills them through
 * refreshUserInfo and then installs the listeners. bindData ignores its arguments, so the content
 * comes only from the account service. The buy button sends a purchase item through
 * notifyItemClick and reports head_port, while taps on the avatar, name or state open login only
 * when no one is signed in.
 */
package com.ximalaya.ting.kid.widget.vip;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.PlayerCircleImageView;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.Navigator;
import com.miroria.pad.tingkid.R;

import java.text.SimpleDateFormat;

public class VipHeadView extends BaseView implements SortableItem, ItemBindable<Object> {

    private PlayerCircleImageView avatarView;
    private ImageView vipStatusView;
    private TextView usernameView;
    private TextView userStateView;
    private TextView buyButton;

    /**
     * Stored for SortableItem and returned by getSourceSort.
     */
    private int sourceSort;

    public VipHeadView(Context context) {
        super(context);
    }

    public int getSourceSort() {
        return sourceSort;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        avatarView = findViewById(R.id.iv_logo);
        vipStatusView = findViewById(R.id.iv_vip_status);
        usernameView = findViewById(R.id.tv_username);
        userStateView = findViewById(R.id.tv_user_state);
        buyButton = findViewById(R.id.btn_vip_buy);

        // refreshUserInfo writes to every header view, so it has to run after the lookups above.
        refreshUserInfo();
        buyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Builds the same purchase detail as the VipBannerView button, so both reach the
                // host the same way through notifyItemClick.
                ItemDetail itemDetail = new ItemDetail(2817, "itingKid://wireless/pay_vip", "");

                PageAction.PageActionPayload payload = new PageAction.PageActionPayload();
                payload.setType(14);
                payload.setName("limitless");

                itemDetail.setTarget(payload);
                notifyItemClick(v, itemDetail);
                // head_port separates this button's reports from the head_land reports of the
                // banner header.
                TraceReporter.report(TraceEventId.VIP_LIMITLESS_BUY_VIP, "head_port");
            }
        });

        final OnClickListener loginListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked on each tap; a tap from a signed-in user does nothing.
                if (!TingApplication.getInstance().getServiceManager().getAccountService().hasLogin()) {
                    TraceReporter.report(TraceEventId.VIP_LIMITLESS_LOGIN, null);
                    Navigator.openLogin();
                }
            }
        };
        avatarView.setOnClickListener(loginListener);
        usernameView.setOnClickListener(loginListener);
        userStateView.setOnClickListener(loginListener);
    }

    public void refreshUserInfo() {
        // Uses a translucent white border, unlike the orange one in VipBannerView.
        avatarView.setBorderAttributes(0, 0, 0x22FFFFFF);

        // Reset first, so the renewal label left from an earlier active membership is cleared
        // whenever the state changes.
        buyButton.setText("开通");

        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        if (!accountService.hasLogin()) {
            avatarView.setImageResource(R.drawable.ic_me_default_avatar);
            usernameView.setText("点击登录");
            userStateView.setText("立即登录查看我的会员");

            vipStatusView.setSelected(false);

        } else {
            Child child = accountService.getSelectedChild();
            String url = child.getAvatar();
            // This fallback drawable serves as placeholder, as error image and as the avatar when
            // the URL is empty.
            int drawableId = AvatarPicker.pickAvatar();
            String username = child.getName();

            if (!TextUtils.isEmpty(url)) {
                // Passes getContext() unchanged, whereas the banner header unwraps it first.
                GlideImageLoader.GlideBuild build = GlideImageLoader.forContext(getContext());
                build.setUrl(url);
                build.placeholder(drawableId);
                build.error(drawableId);
                build.into(avatarView);
            } else {
                avatarView.setImageResource(drawableId);
            }
            usernameView.setText(username);

            Account account = accountService.getCurrentAccount();
            long time = account.getExpiryTimeMs();
            // Shows not-a-member only when the account is not VIP and has no expiry string or a
            // zero time; otherwise the date decides between expired and active.
            if (!account.isVip() && (TextUtils.isEmpty(account.getExpiryTime()) || time == 0)) {
                userStateView.setText("未开通会员");
                vipStatusView.setSelected(false);
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sdf.format(time);
                // A time strictly earlier than now is expired; only a later time selects the badge
                // and switches the button to the renewal label.
                if (time < System.currentTimeMillis()) {
                    userStateView.setText(String.format("%s已过期", dateString));
                    vipStatusView.setSelected(false);
                } else {
                    userStateView.setText(String.format("VIP有效期：%s", dateString));
                    vipStatusView.setSelected(true);
                    buyButton.setText("续费");
                }
            }
        }
    }

    @Override
    public void setSourceSort(int sort) {
        this.sourceSort = sort;
    }

    public VipHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_head_vip_limitless;
    }

    /**
     * Left empty, since the header takes nothing from bound items.
     */
    @Override
    public void bindData(int position, Object item) {

    }
}
