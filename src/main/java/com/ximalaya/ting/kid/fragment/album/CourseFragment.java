/*
 * Shows a course's detail screen: a header with cover, title, plan days and attendance; a bottom
 * bar whose buttons depend on authorization, the course VIP type and a limit-free promotion; and a
 * two-page pager for the introduction and the course units. onCreate reads the album id, source,
 * course detail and limit-free id from the arguments. onViewCreated registers the account listener
 * and starts the limit-free lookup, and both of its callbacks end in bindCourseDetail, so nothing
 * is bound until that lookup answers. Account changes, an expired countdown, a claimed promotion
 * or a finished payment lead to onRetry, which queries the view model and rebinds through
 * onCourseDetailLoaded. Click, share and payment handlers read the courseDetail field taken from
 * the arguments, not the course last passed to bindCourseDetail.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jaltalor.platform.http.bean.MembershipRecommend;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.ximalaya.ting.android.shareservice.ShareContent;
import com.ximalaya.ting.kid.album.viewmodel.AlbumCourseViewModel;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.Price;
import com.ximalaya.ting.kid.domain.model.course.CourseDetail;
import com.ximalaya.ting.kid.domain.model.payment.AlbumPaymentInfo;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.AlbumFragment;
import com.ximalaya.ting.kid.fragment.AlbumIntroductionFragment;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.preload.CourseUnitsCache;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.service.VipSkuService;
import com.ximalaya.ting.kid.service.notify.TipsWindowManager;
import com.ximalaya.ting.kid.util.BitmapUtils;
import com.ximalaya.ting.kid.util.CountFormatter;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.util.ShareUtils;
import com.ximalaya.ting.kid.util.ViewUtils;
import com.ximalaya.ting.kid.util.VipTextUtils;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.DowntimeTextView;
import com.ximalaya.ting.kid.widget.popup.AlbumPaymentQrCodePopupWindow;
import com.ximalaya.ting.kid.widget.popup.SharePopupWindow;
import com.miroria.pad.tingkid.R;

import app.presenter.LimitFreePresenter;

import kotlin.Unit;

public class CourseFragment extends SlideTitleFragment {

    /**
     * Holds the two detail pages. It keeps created fragments by position so that repeated getItem calls
     * return the same instance.
     */
    public static class CourseDetailPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * Read only when getItem builds a page, and placed unchanged into that page's arguments.
         */
        private CourseDetail mCourseDetail;
        /**
         * Null when no promotion was loaded; it is handed to the course page as a Serializable
         * argument.
         */
        private LimitFreeAlbumResult.LimitFreeAlbum mLimitFreeAlbum;
        /**
         * Keyed by pager position, so getItem returns one instance per live page.
         */
        private SparseArray<Fragment> mFragmentCache;
        /**
         * getPageTitle indexes this array by position, so the string array needs at least getCount
         * entries, or it throws ArrayIndexOutOfBoundsException.
         */
        private String[] mTabTitles;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the cached entry makes the next getItem(position) build a new fragment rather
            // than hand back this one.
            mFragmentCache.remove(position);
            // The base state adapter then saves the page's state and removes it from the fragment
            // manager.
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Matches the two positions getItem can build. getItem returns null for any other position and
            // caches that null, so this value and the branches in getItem must change together.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The ViewPager and TabLayout only ask for positions below getCount, here 0 or 1.
            return mTabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {

            // A SparseArray returns null for an absent key, so a missing entry and a stored null
            // both fall into the build branch.
            Fragment result = mFragmentCache.get(position);

            if (result == null) {
                if (position == 0) {
                    // The device flag chooses between a text introduction fragment, which needs
                    // only the album id, and a rich introduction fragment, which is given the
                    // title and the rich info URL.
                    if (DeviceUtils.isTextIntroEnabled()) {
                        result = new TextIntroFragment();
                        Bundle args = new Bundle();
                        args.putLong(TextIntroFragment.Companion.getArgAlbumId(), mCourseDetail.getAlbumId());
                        result.setArguments(args);
                    } else {
                        result = new AlbumIntroductionFragment();
                        Bundle args = new Bundle();
                        args.putString("arg.name", mCourseDetail.getTitle());
                        args.putString("arg.url", mCourseDetail.getRichInfo());
                        // auto_load is always true, and the title and rich info come straight from
                        // the course detail.
                        args.putBoolean("arg.auto_load", true);
                        result.setArguments(args);
                    }
                } else if (position == 1) {
                    // handleClick casts getItem(1) to CourseDetailFragment, so this position must
                    // keep building that type.
                    result = new CourseDetailFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("arg.course", mCourseDetail);
                    args.putSerializable("arg.limit_album", mLimitFreeAlbum);
                    result.setArguments(args);
                }

                // Stored right after building, so a second getItem call for the same position gets
                // this instance and no duplicate.
                mFragmentCache.put(position, result);
            }

            return result;
        }

        /**
         * Private and created only in bindPaymentState; the context is used just to read the tab
         * titles and is not kept.
         */
        private CourseDetailPagerAdapter(Context context, FragmentManager fm, CourseDetail courseDetail, LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum) {
            super(fm);
            mCourseDetail = courseDetail;
            mLimitFreeAlbum = limitFreeAlbum;
            mFragmentCache = new SparseArray<>();
            mTabTitles = context.getResources().getStringArray(R.array.class_detail_column);
        }
    }

    @BindView(R.id.tv_learn_duration)
    TextView tvLearnDuration;
    @BindView(R.id.tv_price_normal)
    TextView tvPriceNormal;
    @BindView(R.id.tv_price_vip)
    TextView tvPriceVip;
    @BindView(R.id.tv_limit_free_downtime)
    DowntimeTextView mDowntimeTextView;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.header)
    View mHeaderView;
    @BindView(R.id.img_title)
    AlbumTagImageView mImgTitle;
    @BindView(R.id.img_cover)
    ImageView mImgCover;
    @BindView(R.id.txt_title)
    TextView mTxtTitle;
    @BindView(R.id.txt_name)
    TextView mTvName;
    @BindView(R.id.tv_short_info)
    TextView mTvShortInfo;
    @BindView(R.id.tv_learn_people)
    TextView tvLearnPeople;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.app_base_grp_title_bar)
    View mToolbar;
    @BindView(R.id.img_vip_in_listening)
    View mImgVipInListening;

    /**
     * Lives inside the inflated bottom bar; it is found again and hidden on each unauthorized
     * bind.
     */
    private TextView tvListenButton;

    /**
     * Scoped to this fragment through ViewModelProvider(this), so the same instance outlasts
     * configuration changes.
     */
    private AlbumCourseViewModel viewModel;
    /**
     * Zero when the fragment has no arguments; used for retries, the page id, share URL, payment
     * info and the VIP purchase.
     */
    private long albumId;
    /**
     * Compared with AlbumFragment.FROM_OUT_OF_TRACK to choose the off-shelf action button.
     */
    private int sourceFrom;
    /**
     * Taken only from the arguments; a null value makes the first bind pop the fragment.
     */
    private CourseDetail courseDetail;
    /**
     * Created on the first payment click and reused afterward, so it keeps the payment info built
     * at that first click.
     */
    private AlbumPaymentQrCodePopupWindow paymentQrPopup;
    private SharePopupWindow sharePopup;
    /**
     * Replaced with a new adapter on every bind of the payment state.
     */
    private CourseDetailPagerAdapter pagerAdapter;
    /**
     * Null until the bottom-bar stub is inflated the first time; after that it is only shown or
     * hidden.
     */
    private LinearLayout bottomBar;
    /**
     * Created in onViewCreated and disposed in onDestroyView, so it belongs to a single view
     * lifetime.
     */
    private LimitFreePresenter limitFreeRepository;
    private String limitFreeAlbumId;
    /**
     * Set only by the success callback of the limit-free lookup; the failure callback leaves the
     * old value in place.
     */
    private LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, every field keeps its default of zero or null.
        if (getArguments() != null) {
            albumId = getArguments().getLong("albumId");
            sourceFrom = getArguments().getInt("arg.from");
            courseDetail = (CourseDetail) getArguments().getParcelable("arg.course_detail");
            limitFreeAlbumId = getArguments().getString("arg.limit_free_album_id");
        }
        viewModel = new ViewModelProvider(this).get(AlbumCourseViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onViewCreated, so account events stop arriving while
        // there is no view.
        getAccountService().unregisterAccountListener(accountListener);
        if (paymentQrPopup != null) {
            // Drops the success listener that points back at refreshAccountState.
            paymentQrPopup.clearPaymentSuccessListener();
        }
        if (sharePopup != null) {
            sharePopup.destroy();
        }
        if (mImgVipInListening != null) {
            // Stops any badge slide that is still running.
            mImgVipInListening.clearAnimation();
        }
        if (limitFreeRepository != null) {
            limitFreeRepository.dispose();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView; events then post a reload through
        // onRetry.
        getAccountService().registerAccountListener(accountListener);
        // The offset listener toggles the toolbar and pushes the tabs below it while the header
        // scrolls away.
        mAppBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        mImgTitle.setVisibility(View.GONE);
        //兼容沉浸式状态栏
        View titleBar = findChild(R.id.app_base_grp_title_bar);
        // Only the top padding changes, to the inset height; the other three paddings keep their
        // layout values.
        titleBar.setPadding(
                titleBar.getPaddingLeft(),
                getTopInset2(),
                titleBar.getPaddingRight(),
                titleBar.getPaddingBottom()
        );
        // Posted so it runs after the first layout pass, when CoordinatorLayout has resolved the
        // app bar behavior; if the behavior is still null, dragging stays enabled.
        mAppBarLayout.post(this::disableAppBarDrag);

        // Must exist before loadLimitFreeAlbum, which sends its request through this presenter.
        limitFreeRepository = new LimitFreePresenter();
        loadLimitFreeAlbum(courseDetail);

        // Does anything only in landscape.
        applyStatusBarInset();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_base;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    protected int getRightIconRes() {
        // Uses the same check bindCourseDetail applies to the header share button.
        return ShareUtils.isKidAppActive() ? R.drawable.ic_share : -1;
    }

    @Override
    protected void onTitleRightClick() {
        shareCourse();
    }

    @Override
    public void hideTitleBar2() {
        // INVISIBLE keeps the toolbar's space, so toggling it does not shift the layout.
        mToolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTitleBar2() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected View getInsetView() {
        // getView is non-null only between view creation and onDestroyView.
        return getView().findViewById(R.id.view_status);
    }

    @Override
    public Event.Page getCurPage2() {
        // The page id is the album id as text, and is "0" when the arguments were missing.
        return new Event.Page()
                .setPage("course")
                .setPageId(String.valueOf(albumId));
    }

    private void applyStatusBarInset() {
        // In landscape the title bar is hidden and a spacer in the top-right corner is set to the
        // status bar inset height.
        if (isLandscape()) {
            hideTitleBar2();
            View view = findChild(R.id.space_right_top_inset);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            params.height = getTopInset2();
            view.setLayoutParams(params);
        }
    }

    /**
     * Typed to Unit so it can be passed as a Kotlin callback; it returns null on every path.
     */
    private Unit onCourseDetailLoaded(CourseDetail course) {
        // The query may answer after the fragment has left its activity, so the result is then
        // dropped.
        if (isDetached()) {
            return null;
        }

        // A null course is shown as a network error; a non-null course gets the content shown and
        // is then bound.
        if (course != null) {
            showContent();
            bindCourseDetail(course);
        } else {
            showNetworkError();
        }
        return null;
    }

    @Override
    protected void onRetry() {
        // Also reached from the account listener, so every account change reloads the course from
        // the view model.
        viewModel.queryCourseDetail(albumId, this::onCourseDetailLoaded);
    }

    private void bindCourseDetail(CourseDetail courseDetail) {
        // No context means the fragment is not attached, so nothing is bound.
        if (getContext() == null) {
            return;
        }

        // A null detail, such as arguments without a course, closes the page.
        if (courseDetail == null) {
            popBack2();
            return;
        }
        findChild(R.id.img_back).setOnClickListener(clickListener);
        if (ShareUtils.isKidAppActive()) {
            findChild(R.id.img_share).setOnClickListener(clickListener);
        } else {
            findChild(R.id.img_share).setVisibility(View.INVISIBLE);
        }
        mTvName.setText(courseDetail.getTitle());
        mTvShortInfo.setText(String.format(getString(R.string.plan_days), courseDetail.getPlanDays()));
        // The join count is shortened by CountFormatter, placed into the format string, and then
        // parsed as HTML.
        tvLearnPeople.setText(Html.fromHtml(String.format(getString(R.string.fmt_course_attendance), CountFormatter.formatCount(courseDetail.getJoinUserCount()))));
        mTxtTitle.setText(courseDetail.getTitle());
        // Without a cover path the view keeps whatever it showed before; with one, Glide loads the
        // resized URL and shows the placeholder until it arrives.
        if (!TextUtils.isEmpty(courseDetail.getCoverPath())) {
            Glide.with(this)
                    .load(ImageUrlProcessor.getInstance().resizeImageUrl(courseDetail.getCoverPath(), 1f))
                    .apply(new RequestOptions().placeholder(R.drawable.bg_banner_place_holder).centerCrop())
                    .into(mImgCover);
        }

        // An off-shelf course skips the payment binding entirely, so no pager adapter is set and
        // the tabs are hidden.
        if (courseDetail.isOutOfShelf()) {
            showOutOfShelf();
        } else {
            bindPaymentState(courseDetail);
        }
    }

    private void bindPaymentState(CourseDetail courseDetail) {
        if (getContext() == null) {
            return;
        }

        // The countdown runs only for a promotion the user owns; when it reaches the deadline,
        // refreshAccount reloads the page.
        if (limitFreeAlbum != null && limitFreeAlbum.isOwned()) {
            mDowntimeTextView.setDeadline(limitFreeAlbum.getInvalidDate());
            mDowntimeTextView.setFinishCallback(this::refreshAccount);
            mDowntimeTextView.startCountDown();
        }

        // Controls the bottom bar, the study-status label and the default tab below.
        boolean authorized = courseDetail.isAuthorized();
        if (!authorized) {
            // Once inflated, a ViewStub leaves the hierarchy and can inflate only once, so later
            // binds reuse bottomBar rather than inflating again.
            ViewStub viewStub = findChild(R.id.stub_bottom_bar);
            if (bottomBar == null) {
                bottomBar = (LinearLayout) viewStub.inflate();
            } else {
                bottomBar.setVisibility(View.VISIBLE);
            }
            View layoutPayment = findChild(R.id.layout_payment);
            TextView btnPayment = findChild(R.id.btn_payment);
            TextView btnBuyVip = findChild(R.id.btn_buy_vip);
            // This default label is overwritten in the limit-free branch.
            btnBuyVip.setText(VipTextUtils.getVipPurchaseText());

            tvListenButton = findChild(R.id.btn_listen);
            // Hidden on every path, although it still gets the click listener that starts the
            // first playable record.
            tvListenButton.setVisibility(View.GONE);
            tvListenButton.setOnClickListener(clickListener);
            // The order of checks matters: an unlocking promotion wins over the course's VIP type
            // and shows the claim label with its remaining time.
            if (limitFreeAlbum != null && limitFreeAlbum.isUnlocking()) {
                btnBuyVip.setOnClickListener(clickListener);
                layoutPayment.setVisibility(View.GONE);
                btnBuyVip.setVisibility(View.VISIBLE);
                btnBuyVip.setText(VipTextUtils.getLimitFreeButtonText(limitFreeAlbum.getRemainingTimeText()));
                tvPriceNormal.setVisibility(View.GONE);
                tvPriceVip.setVisibility(View.GONE);
            } else if (courseDetail.getVipType() == 1) {
                btnBuyVip.setOnClickListener(clickListener);
                layoutPayment.setVisibility(View.GONE);
                btnBuyVip.setVisibility(View.VISIBLE);
                tvPriceNormal.setVisibility(View.GONE);
                tvPriceVip.setVisibility(View.GONE);
            } else if (courseDetail.getVipType() == 2) {
                Price priceInfo = courseDetail.getPriceInfo();
                // Without price info, the VIP-type-2 branch leaves the payment views as they were.
                if (priceInfo != null) {
                    btnPayment.setText(Html.fromHtml(
                            getString(
                                    R.string.fmt_album_payment,
                                    VipTextUtils.formatPrice(priceInfo.getVipPrice()),
                                    VipTextUtils.formatPrice(priceInfo.getPrice())
                            )
                    ));
                    btnPayment.setOnClickListener(clickListener);
                    tvPriceNormal.setText(Html.fromHtml(String.format(getString(R.string.class_normal_price), VipTextUtils.formatPrice(priceInfo.getPrice()))));
                    tvPriceVip.setText(Html.fromHtml(String.format(getString(R.string.class_vip_price), VipTextUtils.formatPrice(priceInfo.getVipPrice()))));
                    layoutPayment.setVisibility(View.VISIBLE);
                    btnBuyVip.setVisibility(View.GONE);
                    // Tips appear only when the regular price is higher, for example a price of 99
                    // against a VIP price of 69; equal prices show none.
                    if (priceInfo.getPrice() > priceInfo.getVipPrice()) {
                        // Starts at count 1 with no recommendation, so showPaymentTips first loads
                        // one.
                        showPaymentTips(null, 1);
                    }
                }
            }
            tvLearnDuration.setVisibility(View.GONE);
        } else {
            // Calls notifyPayment for this album's ResId whenever an authorized course is bound.
            AlbumPaymentQrCodePopupWindow.notifyPayment(new ResId(4, albumId));
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            }
            tvPriceNormal.setVisibility(View.GONE);
            tvPriceVip.setVisibility(View.GONE);
            tvLearnDuration.setVisibility(View.VISIBLE);
            // study status comes from the course detail being bound
            switch (courseDetail.getStudyFinishStatus()) {
                // Status 0 keeps the current text color and clears the background; statuses 1 to 3
                // use white text on a status-specific background; other values leave the label's
                // text and style unchanged.
                case 0:
                    tvLearnDuration.setText(Html.fromHtml(String.format(getString(R.string.study_days), courseDetail.getStudyDays())));
                    tvLearnDuration.setBackground(null);
                    break;
                case 1:
                    tvLearnDuration.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    tvLearnDuration.setText(Html.fromHtml(String.format(getString(R.string.complete_punctually), courseDetail.getStudyDays())));
                    tvLearnDuration.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_on_time));
                    break;
                case 2:
                    tvLearnDuration.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    tvLearnDuration.setText(Html.fromHtml(String.format(getString(R.string.complete), courseDetail.getStudyDays())));
                    tvLearnDuration.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_over_time));
                    break;
                case 3:
                    tvLearnDuration.setTextColor(ContextCompat.getColor(activity, R.color.white));
                    tvLearnDuration.setText(Html.fromHtml(String.format(getString(R.string.complete_in_advance), courseDetail.getStudyDays())));
                    tvLearnDuration.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_in_advance));
                    break;
            }
        }

        // Set before the adapter is attached: authorized courses open on the course page (1),
        // others on the introduction (0).
        ViewUtils.setDefaultTab(mViewPager, authorized ? 1 : 0);
        // A new adapter on each bind makes the pages rebuild with the current detail and promotion
        // after a reload.
        pagerAdapter = new CourseDetailPagerAdapter(activity, getChildFragmentManager(), courseDetail, limitFreeAlbum);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Removing first keeps repeated binds from stacking duplicate listeners and sending
        // duplicate events.
        mViewPager.removeOnPageChangeListener(pageChangeListener);
        mViewPager.addOnPageChangeListener(pageChangeListener);

        // Posted, so the indicator color and badge are applied after the current bind finishes.
        postTask(() -> applyTabIndicatorAndVipHint(courseDetail));
    }

    private void applyTabIndicatorAndVipHint(CourseDetail courseDetail) {
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.highlight));
        // The badge shows for authorized VIP-type-1 courses, except while a promotion is pending;
        // in that case loadLimitFreeAlbum granted the authorization itself.
        if (courseDetail.isAuthorized() && courseDetail.getVipType() == 1) {
            if (limitFreeAlbum != null && limitFreeAlbum.isPending()) {
                return;
            }
            showVipBadge();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            String item = null;
            // Only positions 0 and 1 are named; any other position sends an event with a null
            // item.
            switch (position) {
                case 0:
                    item = "introduction";
                    break;
                case 1:
                    item = "course";
                    break;
            }
            createClickEvent(new Event.Item().setModule("main-menu").setItem(item)).send();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void showOutOfShelf() {
        setRightButtonVisible(false);
        tvPriceVip.setVisibility(View.GONE);
        tvPriceNormal.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
        // The stub is found only before its first inflation; after that, the inflated btn_action
        // is looked up directly.
        ViewStub outOfTrackStub = findChild(R.id.view_stub_out_of_track);
        View btnAction = outOfTrackStub != null ? outOfTrackStub.inflate().findViewById(R.id.btn_action) : findChild(R.id.btn_action);
        // Visitors from an out-of-track source get a contact-service button; all others get a
        // button that opens the Listen tab.
        if (sourceFrom == AlbumFragment.FROM_OUT_OF_TRACK) {
            ((TextView) btnAction).setText(getString(R.string.contact_custom));
            btnAction.setOnClickListener(this::onContactServiceClick);
        } else {
            btnAction.setOnClickListener(this::onGoListenClick);
        }
    }

    private void hideVipBadge() {
        // Slides by the view's own width, left in landscape and right in portrait, over 250 ms.
        TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, isLandscape() ? -1 : 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        hideAnimation.setDuration(250);
        mImgVipInListening.startAnimation(hideAnimation);
        // Set at once: the running animation still draws the view until the slide ends, and then
        // it stays hidden.
        mImgVipInListening.setVisibility(View.INVISIBLE);
    }

    private void disableAppBarDrag() {
        // Assumes the resolved behavior is an AppBarLayout.Behavior; the callback blocks dragging
        // the app bar by touching it directly.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            ((AppBarLayout.Behavior) behavior).setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }
    }

    private void onContactServiceClick(View view) {
        sendClickEvent(new Event.Item()
                .setModule("out_album")
                .setItem("contact_service"));
        Navigator.openLaunchPage(activity);
    }

    private void onGoListenClick(View view) {
        sendClickEvent(new Event.Item()
                .setItem("go-to-listen"));
        Navigator.openMainTab(activity, Navigator.MainTab.Listen);
    }

    private void handleClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                sendBackKeyEvent();
                break;
            case R.id.btn_payment:
                TraceEventId eventBuy = TraceEventId.COURSE_DETAIL_BUY;
                TraceParams paramsBuy = new TraceParams();
                // Reads the courseDetail field from the arguments, as do the other trace and share
                // calls.
                paramsBuy.putString("title", courseDetail.getTitle());
                paramsBuy.putLong("id", courseDetail.getAlbumId());
                TraceReporter.report(eventBuy, null, paramsBuy.toPairArray());
                openPaymentDialog();
                break;
            case R.id.btn_buy_vip:
                // Inside this check claimLimitFree always returns true, since it returns false
                // only for a null album, so an unlocking promotion is claimed and never falls
                // through to the VIP purchase.
                if (limitFreeAlbum != null && limitFreeAlbum.isUnlocking()) {
                    if (claimLimitFree()) {
                        return;
                    }
                }
                createClickEvent(new Event.Item()
                        .setModule("bottom-tool")
                        .setItem("vip-purchase")).send();
                buyVip();
                break;
            case R.id.img_share:
                shareCourse();
                break;
            case R.id.btn_listen:
                TraceEventId event = TraceEventId.COURSE_DETAIL_LISTEN_TEST;
                TraceParams params = new TraceParams();
                params.putString("title", courseDetail.getTitle());
                params.putLong("id", courseDetail.getAlbumId());
                TraceReporter.report(event, null, params.toPairArray());

                // getItem returns the cached course page if the pager still holds it; otherwise it
                // builds a new, unattached instance.
                Fragment fragment = pagerAdapter.getItem(1);
                if (fragment instanceof CourseDetailFragment) {
                    ((CourseDetailFragment) fragment).playFirstAvailableRecord();
                }
                break;
        }
    }

    private void showPaymentTips(MembershipRecommend recommend, int loadedCount) {
        // loadedCount caps retries: (null,1) loads; a null result re-enters as (null,2), then
        // (null,3), which load again; (null,4) stops. So at most three loads, and the first
        // non-null result is shown.
        if (loadedCount > 3) {
            return;
        }

        // A remote config switch, a VIP account or no tips view can each end this before any load.
        if (!ProjectDictConfig.getInstance().isPaymentTipsEnabled()) {
            return;
        }

        Account account = getAccountService().getCurrentAccount();
        if (account != null && account.isVip()) {
            return;
        }

        if (recommend == null) {
            VipSkuService.loadGuideSku(vipRecommend -> onRecommendLoaded(loadedCount, vipRecommend));
        } else {
            TextView tvPaymentTips = findChild(R.id.tv_payment_tips);
            tvPaymentTips.setText(recommend.getDescription());
            tvPaymentTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One shared listener instance, so every button goes through handleClick.
     */
    private View.OnClickListener clickListener = this::handleClick;

    private void refreshAccount() {
        // Runs the same path as a real account change, which posts a reload.
        accountListener.onAccountChanged();
    }

    private void refreshAccountState() {
        // Asks the account service to broadcast a state change, which the registered
        // accountListener turns into a reload.
        getAccountService().notifyAccountStateChanged();
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    private AccountChangeListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // Posted, not run at once, because the event can arrive from outside the current UI
            // step.
            postTask(this::reloadAfterAccountChange);
        }

        @Override
        public void onAccountStateChanged() {
            postTask(this::reloadAfterStateChange);
        }

        private void reloadAfterAccountChange() {
            // Both reload paths first switch to the error state, then query the course again
            // through onRetry.
            showErrorState();
            onRetry();
        }

        private void reloadAfterStateChange() {
            showErrorState();
            onRetry();
        }
    };

    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // getLocalVisibleRect overwrites rect and returns whether any part of the back image
            // is still on screen; while it is, the toolbar and its title stay hidden.
            Rect rect = new Rect();
            mCoordinatorLayout.getHitRect(rect);
            if (imgBack.getLocalVisibleRect(rect)) {
                hideTitleBar2();
                mTxtTitle.setVisibility(View.INVISIBLE);
            } else {
                showTitleBar2();
                mTxtTitle.setVisibility(View.VISIBLE);
            }

            int toolBarHeight = mToolbar.getHeight();
            // top is the header's bottom edge after scrolling. For example, with toolbar 120,
            // header 600 and offset -520, top is 80 and the tab margin becomes 40; at offset -400,
            // top is 200 and the margin is 0.
            int top = verticalOffset + mHeaderView.getHeight();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mTabLayout.getLayoutParams();
            int oldTopMargin = layoutParams.topMargin;
            if (top < toolBarHeight) {
                layoutParams.topMargin = toolBarHeight - top;
            } else {
                layoutParams.topMargin = 0;
            }
            // Offsets arrive on every scroll frame, so layout params are reapplied only when the
            // margin actually changes.
            if (layoutParams.topMargin != oldTopMargin) {
                mTabLayout.setLayoutParams(layoutParams);
            }
        }
    };

    private void openPaymentDialog() {
        // The click is logged before the price check, so it is recorded even when no dialog opens.
        sendClickEvent(new Event.Item().setModule("bottom-tool_video")
                .setItem(getAccountService().isCurrentAccountVip() ? "purchase-vipPrice" : "single-purchase"));
        if (courseDetail.getPriceInfo() == null) {
            return;
        }
        // Built on every call, but used only when the popup is first created.
        AlbumPaymentInfo paymentInfo = new AlbumPaymentInfo.Builder()
                .albumId(albumId)
                .albumName(courseDetail.getTitle())
                .albumCover(courseDetail.getCoverPath())
                .hasDiscount(true)
                .price(courseDetail.getPriceInfo().getRmbPrice())
                .finished(courseDetail.isCourseUpdateFinish())
                .vipPrice(courseDetail.getPriceInfo().getVipRmbPrice())
                .build();
        if (paymentQrPopup == null) {
            paymentQrPopup = new AlbumPaymentQrCodePopupWindow(activity, getServiceProvider(), paymentInfo);
        }
        // Set on each open so a successful payment triggers a reload; onDestroyView clears it.
        paymentQrPopup.setPaymentSuccessListener(this::refreshAccountState);
        // When login is required, the popup is only constructed and nothing is paid here.
        if (!paymentQrPopup.isLoginRequired()) {
            paymentQrPopup.verifyAlbumThenPay();
        }
    }

    private void onRecommendLoaded(int loadedCount, MembershipRecommend membershipRecommend) {
        // Adds one to the count so the cap in showPaymentTips is reached.
        showPaymentTips(membershipRecommend, loadedCount + 1);
    }

    private void shareCourse() {
        // The share content is built once, from the argument course detail and the album's share
        // URL.
        if (sharePopup == null) {
            sharePopup = new SharePopupWindow(activity);
            ShareContent shareContent = new ShareContent();
            shareContent.setShareType(3);
            shareContent.setContent(courseDetail.getShortIntro());
            shareContent.setUrl(getAccountService().getCourseShareUrl(albumId));
            shareContent.setTitle(courseDetail.getTitle());
            sharePopup.setShareContent(shareContent);
        }

        ShareContent shareContent = sharePopup.getShareContent();
        if (shareContent != null) {
            // A thumbnail is added only once the cover shows a BitmapDrawable; until then, each
            // share tries again.
            if (shareContent.getThumbData() == null && mImgCover.getDrawable() instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) mImgCover.getDrawable();
                shareContent.setThumbData(BitmapUtils.compressToPngSize(bitmapDrawable.getBitmap(), 32));
            }
        }
        sharePopup.showAtBottom();
        createClickEvent("video-share").send();
    }

    private void showVipBadge() {
        TranslateAnimation showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, isLandscape() ? -1 : 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        showAnimation.setDuration(250);
        mImgVipInListening.startAnimation(showAnimation);
        mImgVipInListening.setVisibility(View.VISIBLE);
        // Hiding is scheduled as soon as the slide starts.
        scheduleHideVipBadge();
    }

    private void scheduleHideVipBadge() {
        // 2250 ms after the start: the 250 ms slide in, then about two seconds on screen.
        postTaskDelayed(this::hideVipBadge, 2250L);
    }

    private void buyVip() {
        // A VIP account stays on this page and nothing opens.
        if (!getAccountService().isCurrentAccountVip()) {
            Navigator.openVipPurchaseFrom(this, albumId);
        }
    }

    private void loadLimitFreeAlbum(CourseDetail courseDetail) {
        AccountManager manager = AccountManager.getInstance();
        // The request carries the cookie, account id and VIP flag from AccountManager, plus the
        // limit-free id from the arguments.
        limitFreeRepository.loadLimitFreeAlbum(manager.getCookie(), limitFreeAlbumId, manager.getAccountId(), manager.isVip(), new LimitFreePresenter.AlbumCallback() {
            @Override
            public void onAlbumLoaded(LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum) {
                CourseFragment.this.limitFreeAlbum = limitFreeAlbum;
                // A pending promotion marks the passed course as authorized; from onViewCreated
                // this is the same object as the field.
                if (CourseFragment.this.limitFreeAlbum != null && CourseFragment.this.limitFreeAlbum.isPending()) {
                    courseDetail.setAuthorized(true);
                }
                bindCourseDetail(courseDetail);
            }

            @Override
            public void onFailed(String msg) {
                // On failure the page is bound without a promotion, or with one kept from an
                // earlier successful load.
                bindCourseDetail(courseDetail);
            }
        });
    }

    /**
     * Returns true when the click was handled, either by opening login or by sending the grant
     * request; the request's result arrives later through the callback.
     */
    protected boolean claimLimitFree() {
        if (limitFreeAlbum == null) {
            return false;
        }
        if (!getAccountService().hasLogin()) {
            Navigator.openLogin();
            return true;
        }
        // An empty uid is sent when AccountManager has no account.
        String uid = AccountManager.getInstance().getAccount() == null ? "" : String.valueOf(AccountManager.getInstance().getAccount().getId());
        limitFreeRepository.grantLimitFreePermission(uid, String.valueOf(albumId), limitFreeAlbumId, limitFreeAlbum.getExpireTime(), String.valueOf(limitFreeAlbum.getActivityId()), new LimitFreePresenter.PermissionCallback() {
            @Override
            public void onFailed(String msg) {
                ToastUtils.showShortToast(getContext(), msg);
            }

            @Override
            public void onSuccess() {
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.GONE);
                }
                ToastUtils.showShortToastById(getContext(), R.string.limit_free_get_success);
                // Cached course units are evicted so the reload that follows fetches them again.
                CourseUnitsCache.Companion.getInstance().evictAll();
                // Triggers the same posted reload as an account change.
                accountListener.onAccountChanged();
            }
        });
        return true;
    }

    public void purchaseAlbum() {
        // Type 1 goes to VIP purchase, type 2 to the single-purchase dialog, and any other type
        // does nothing.
        if (courseDetail.getVipType() == 1) {
            buyVip();
        } else if (courseDetail.getVipType() == 2) {
            openPaymentDialog();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Casts the host activity to BaseActivity, then tries the recommend window before the
        // default back handling.
        TipsWindowManager.getInstance().tryShowRecommendWindow((BaseActivity) getActivity());
        return super.onBackPressed();
    }
}
