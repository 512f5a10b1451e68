/*
 * Shows a VIP header with the signed-in child's avatar, name and membership state above a looping
 * image banner that advances itself. bindData hands a BannerEntity to a lazily created
 * BannerAdapter whose page count is the image count plus one, so the last page repeats image 0;
 * once scrolling settles on that page, an unanimated jump back to page 0 makes the loop seamless.
 * AutoScrollHandler posts a message every five seconds while the view is attached and calls
 * scrollToNext unless a scroll is under way. currentPage is the state shared between that timer,
 * the page listener and the adapter count. Buy and login taps are reported to TraceReporter and
 * passed on through notifyItemClick or Navigator.
 */
package com.ximalaya.ting.kid.widget.vip;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BannerEntity;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.PlayerCircleImageView;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.HorizontalScrollView;
import com.ximalaya.ting.kid.widget.banner.LinePageIndicator;
import com.miroria.pad.tingkid.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

/**
 * Acts as its own page-change listener and as the click listener for every banner image, so both
 * page state and banner taps are handled in this class.
 */
public class VipBannerView extends BaseView implements ItemBindable<BannerEntity>, SortableItem,
        ViewPager.OnPageChangeListener {

    /**
     * Created on the first bindData that has images and reused afterwards; it is null until then,
     * which the page callbacks check before reading the count.
     */
    private BannerAdapter adapter;

    private ViewPager viewPager;

    private LinePageIndicator indicator;

    /**
     * Index of the selected page, from 0 to the adapter count minus one; written by
     * onPageSelected, scrollToNext and the loop reset.
     */
    private int currentPage = 0;

    /**
     * True from the start of a drag or settle until the pager is idle again; the auto-scroll timer
     * skips a step while it is set.
     */
    private boolean scrolling;

    /**
     * Built during field initialisation, so it uses the Looper of the thread that constructs the
     * view.
     */
    private AutoScrollHandler autoScrollHandler = new AutoScrollHandler(this);

    private PlayerCircleImageView avatarView;
    private ImageView vipStatusView;
    private TextView usernameView;
    private TextView userStateView;
    private TextView buyButton;

    private BannerEntity bannerData;

    /**
     * Ordering value kept for SortableItem; in this class only getSourceSort reads it.
     */
    private int sourceSort;

    /**
     * Holds the view only weakly, so a pending delayed message does not keep a detached view
     * alive.
     */
    private static class AutoScrollHandler extends Handler {

        WeakReference<VipBannerView> viewRef;

        AutoScrollHandler(VipBannerView view) {
            viewRef = new WeakReference<>(view);
        }

        private void scheduleNext() {
            // The delay is in milliseconds, so each step comes five seconds after the previous
            // message was handled.
            sendEmptyMessageDelayed(1911, 5000);
        }

        public void start() {
            // Clearing first means repeated starts still leave a single message chain rather than
            // several running at once.
            stop();
            scheduleNext();
        }

        public void stop() {
            // A null token removes every pending message and callback on this handler, which ends
            // the chain.
            removeCallbacksAndMessages(null);
        }

        @Override
        public void handleMessage(Message msg) {
            VipBannerView view = viewRef.get();
            if (view == null) {
                return;
            }
            // A step is skipped rather than postponed while a drag or settle runs, but the next
            // message is still scheduled below.
            if (!view.isScrolling()) {
                view.scrollToNext();
            }
            scheduleNext();
        }
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        indicator = findViewById(R.id.view_line_indicator);
        indicator.setBannerMode(true);

        replaceScroller();
    }

    /**
     * Limits the exposure event to at most one report per view instance, on the first scroll of
     * the rights row.
     */
    private boolean exposureReported = false;

    private void reportExposure(int x ,int y, int oldx, int oldy) {
        if (!exposureReported) {
            exposureReported = true;
            TraceReporter.reportWithItem(TraceEventId.VIP_LIMITLESS_EQUITY_EXPOSURE, null);
        }
    }

    // Swaps the ViewPager's scroller via reflection so page transitions run five times slower.
    private void replaceScroller() {
        try {
            @SuppressWarnings("JavaReflectionMemberAccess")
            Field scrollerField = ViewPager.class.getDeclaredField("j");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("p0");
            interpolatorField.setAccessible(true);

            Scroller scroller = new Scroller(getContext(),
                    (Interpolator) interpolatorField.get(null)) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    // Only the duration is scaled while distances stay the same; for example, a
                    // 200 ms page change takes 1000 ms.
                    super.startScroll(startX, startY, dx, dy, duration * 5);
                }
            };
            // Installed on this pager instance only.
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // Keep the default scroller.
        }
    }

    public VipBannerView(Context context) {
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
        initViewPager();
        avatarView = findViewById(R.id.iv_logo);
        vipStatusView = findViewById(R.id.iv_vip_status);
        usernameView = findViewById(R.id.tv_username);
        userStateView = findViewById(R.id.tv_user_state);
        buyButton = findViewById(R.id.btn_vip_buy);

        HorizontalScrollView scrollView = findViewById(R.id.layout_vip_rights);
        scrollView.setOnScrollChangedListener((x, y, oldx, oldy) -> reportExposure(x, y, oldx, oldy));

        // refreshUserInfo writes to all five header views, so it has to run after the lookups
        // above.
        refreshUserInfo();
        buyButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Builds an item detail for the VIP purchase route, so buying goes through the
                // same notifyItemClick path as banner items.
                ItemDetail itemDetail = new ItemDetail(2817, "itingKid://wireless/pay_vip", "");

                PageAction.PageActionPayload payload = new PageAction.PageActionPayload();
                payload.setType(14);
                payload.setName("limitless");

                itemDetail.setTarget(payload);
                notifyItemClick(v, itemDetail);
                // The head_land label separates these reports from the VipHeadView button, which
                // reports head_port.
                TraceReporter.report(TraceEventId.VIP_LIMITLESS_BUY_VIP, "head_land");
            }
        });

        final OnClickListener loginListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked on each tap, so a tap from a user who is already signed
                // in does nothing.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The timer runs only while the view is attached; onDetachedFromWindow stops it, and
        // attaching again restarts it.
        autoScrollHandler.start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each banner image carries its BannerItem under glideIndexTag, set in instantiateItem,
        // and that item's entry is passed on as the clicked item.
        notifyItemClick(v, ((BannerEntity.BannerItem)v.getTag(R.id.glideIndexTag)).getEntry());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        autoScrollHandler.stop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any state other than idle, whether dragging or settling, counts as scrolling.
        scrolling = state != ViewPager.SCROLL_STATE_IDLE;
        if (!scrolling && adapter != null) {
            // len is the index of the duplicate page: 3 images give a count of 4 and a len of 3.
            int len = adapter.getCount() - 1;
            // The jump happens only once idle and only from the duplicate page, which shows the
            // same picture as page 0, so the swap is not visible.
            if (len > 1 && currentPage >= len) {
                // false turns off the animation; an animated move would slide back through every
                // page.
                viewPager.setCurrentItem(0, false);
                currentPage = 0;
            }
        }
    }

    /**
     * With 3 images the count is 4. Position 3 shows image 0 (3 % 3), so once the slide to it
     * settles, onPageScrollStateChanged jumps straight to 0 without animation. With a single
     * image (count 2) there is no reset, and
     * scrolling alternates between pages 0 and 1.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
    }

    public void refreshUserInfo() {
        // Uses an opaque orange border, while VipHeadView uses a translucent white one.
        avatarView.setBorderAttributes(0, 1, 0xFFFFAC0F);

        // The button text is reset on every refresh, so the renewal label set for an active member
        // does not remain after logout or expiry.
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
            // A local drawable is picked whether or not there is a URL; it serves as placeholder,
            // as error image and as the avatar when the URL is empty.
            int drawableId = AvatarPicker.pickAvatar();
            String username = child.getName();

            if (!TextUtils.isEmpty(url)) {
                // The context is unwrapped before it reaches the image loader, whereas VipHeadView
                // passes getContext() as it is.
                GlideImageLoader.GlideBuild build = GlideImageLoader.forContext(ContextUtils.unwrap(getContext()));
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
            // The not-a-member text appears only when the account is not VIP and has no expiry
            // string or a zero expiry time; a non-VIP account with a stored date goes to the date
            // branch instead.
            if (!account.isVip() && (TextUtils.isEmpty(account.getExpiryTime()) || time == 0)) {
                userStateView.setText("未开通会员");
                vipStatusView.setSelected(false);
            } else {

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // SimpleDateFormat.format accepts a Number, here the millisecond timestamp, and
                // renders it in the device's default time zone.
                String dateString = sdf.format(time);
                // An expiry strictly earlier than now counts as expired; the selected badge and
                // the renewal label appear only for a later time.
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

    /**
     * Maps pager positions onto images by modulo and reuses page views between destroyItem and
     * instantiateItem.
     */
    public static class BannerAdapter extends PagerAdapter {

        private BannerEntity data;

        /**
         * Pages removed by destroyItem are queued here, and instantiateItem takes from this queue
         * before inflating new ones.
         */
        private LinkedList<View> recycledViews = new LinkedList<>();

        private Context context;

        private View.OnClickListener itemClickListener;

        public BannerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // The view keeps its click listener; instantiateItem replaces its tag and image when
            // it is reused.
            recycledViews.add(view);
        }

        @Override
        public int getCount() {
            if (data != null && data.bannerImgPaths != null) {
                // One extra page repeats image 0 at the end; for example, 3 images give 4 pages at
                // positions 0 to 3.
                return data.bannerImgPaths.size() + 1;
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView;
            // A reused view already has the listener it got when it was inflated, so the listener
            // is set only on new inflations.
            if (!recycledViews.isEmpty()) {
                imageView = (ImageView) recycledViews.poll();
            } else {
                imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.banner_item_view,
                        container, false);
                if (itemClickListener != null) {
                    imageView.setOnClickListener(itemClickListener);
                }
            }
            if (data != null && data.bannerImgPaths != null) {
                // Position 3 with 3 images maps to index 0. banners is read with the same index,
                // so it needs at least as many entries as bannerImgPaths.
                int index = position % data.bannerImgPaths.size();
                String path = data.bannerImgPaths.get(index);
                imageView.setTag(R.id.glideIndexTag, data.banners.get(index));
                BaseView.loadImage(imageView, path, 8, container.getWidth(),
                        container.getHeight(), R.mipmap.jaltalor_loading_img_2_to_1);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so new
            // data replaces all the visible images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setData(BannerEntity data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void setItemClickListener(View.OnClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_vip_banner;
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * From the duplicate-first page the next call goes to 1, because onPageScrollStateChanged has
     * already reset currentPage to 0. Without an adapter the counter grows without wrapping.
     */
    public void scrollToNext() {
        // With 3 images, a call on page 2 moves to 3, the duplicate, and the idle reset then moves
        // the pager to 0.
        currentPage++;
        if (adapter != null) {
            currentPage %= adapter.getCount();
        }
        // This animated change goes through the slowed scroller, so each step takes five times the
        // usual duration.
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void bindData(int position, BannerEntity item) {
        // A missing or empty image list is ignored, and the previous data and adapter stay as they
        // were.
        if (item.bannerImgPaths == null || item.bannerImgPaths.size() == 0) {
            return;
        }
        bannerData = item;

        // The adapter, pager and indicator are wired together only once; later binds only replace
        // the data.
        if (adapter == null) {
            adapter = new BannerAdapter(getContext());
            adapter.setItemClickListener(this);
            viewPager.setAdapter(adapter);
            currentPage = 0;
            viewPager.setCurrentItem(currentPage);
            indicator.setViewPager(viewPager);
        }
        adapter.setData(bannerData);
    }

    @Override
    public void setSourceSort(int sort) {
        this.sourceSort = sort;
    }

    public VipBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VipBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
