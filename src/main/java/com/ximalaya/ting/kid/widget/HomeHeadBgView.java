/*
 * Builds a home header in a `FrameLayout` made of an inflated layout, a cat animation or image
 * view and a welcome label, all configured from shared-preference values (image URLs, a click URL,
 * and a welcome JSON parsed with Gson). Images are loaded with Glide, and a bundled drawable is
 * used whenever a load fails or is cleared. The welcome text is a login prompt for a new user who
 * is not logged in. Otherwise it is the activity text while the activity's date window is open,
 * else the first greeting whose time window covers the current minute. That choice sets `clickUrl`
 * and `clickTag`, which the getters return ahead of the configured click URL. Layout, margin
 * callback, refresh and style are overridable hooks that run inside the constructor.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.MainActivity;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.util.FileUtils;
import com.miroria.pad.tingkid.R;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipInputStream;

public class HomeHeadBgView extends FrameLayout {
    /**
     * The pattern is the date, a colon, then hour and minute; it parses activity start and end
     * strings. The instance is shared and static.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd:HHmm");
    protected View bgView;
    protected RateLottieAnimationView catView;
    protected TextView welcomeView;
    @Nullable
    protected HeadConfig headConfig;
    /**
     * Filled only by the `setOnClickListener` override, so it fires from cat or label clicks
     * rather than from this frame.
     */
    private OnClickListener clickListener;
    /**
     * `clickUrl` and `clickTag` are set by the welcome-text choice and reset to null before each
     * new choice. When non-empty, they take priority over `headConfig.clickUrl`.
     */
    protected String clickUrl;
    protected String clickTag;

    @Keep
    public class HeadWelcome {
        @SerializedName("bgImgUrl")
        public String bgImgUrl;
        @SerializedName("fontColor")
        public String fontColor;
        @SerializedName("relatePos")
        public String relatePos;
        @SerializedName("bgImgUrl2")
        public String bgImgUrl2;
        @SerializedName("fontColor2")
        public String fontColor2;
        @SerializedName("relatePos2")
        public String relatePos2;
        @SerializedName("greet")
        public List<WelcomeGreet> greet;
        /**
         * The JSON key is spelled `activty`, and the config must use that exact spelling.
         */
        @SerializedName("activty")
        public WelcomeActivity activty;
    }

    @Keep
    public class WelcomeGreet {
        @SerializedName("text")
        public String text;
        @SerializedName("link")
        public String link;
        @SerializedName("time")
        public String time;

        /**
         * Converts an `HH:mm` string to minutes since midnight, e.g. `"07:30"` becomes 7*60+30 =
         * 450. Malformed input throws, and `onTime` catches it.
         */
        private int parseTime(String timeStr) {
            String[] time = timeStr.split(":");
            return Integer.valueOf(time[0]) * 60 + Integer.valueOf(time[1]);
        }

        /**
         * Expects `start-end`, both ends inclusive. For `"21:00-06:00"`, start 1260 is greater
         * than end 360, so minute 1300 and minute 100 both match, but minute 720 does not. A null
         * or malformed `time` returns false.
         */
        public boolean onTime(int minutes) {
            try {
                String[] times = time.split("-");
                int start = parseTime(times[0]);
                int end = parseTime(times[1]);
                if (start > end) { // 跨天了
                    return start <= minutes || minutes <= end;
                } else {
                    return start <= minutes && minutes <= end;
                }
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Keep
    public class WelcomeActivity {
        @SerializedName("text")
        public String text;
        @SerializedName("startDate")
        public String startDate;
        @SerializedName("endDate")
        public String endDate;
        @SerializedName("link")
        public String link;

        /**
         * Both bounds are inclusive, compared with the current wall-clock time. A null or
         * unparsable date returns false, so an activity with a bad date is never shown.
         */
        public boolean onTime() {
            try {
                long s = dateFormat.parse(startDate).getTime();
                long e = dateFormat.parse(endDate).getTime();
                long now = System.currentTimeMillis();
                return s <= now && now <= e;
            } catch (ParseException | NullPointerException e) {
                return false;
            }
        }
    }

    public class HeadConfig {
        public String bgImgUrl;
        public String ipImgUrl;
        public HeadWelcome welcome;
        public String clickUrl;
    }

    public HomeHeadBgView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public HomeHeadBgView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeHeadBgView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * This override keeps the listener instead of passing it to `FrameLayout`, so taps elsewhere
     * on the header do nothing.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Order matters: the views must be found before the clicks are wired and the XML margins are
     * captured, and the margins are captured before `refreshViews` can trigger any layout change.
     * Subclass overrides of these hooks run here, before the subclass constructor body.
     */
    private void initView(Context context) {
        // `inflate` with a root attaches the layout to that root and returns the root, so `bgView`
        // is this view and background images apply to the whole header.
        bgView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        catView = findViewById(R.id.iv_cat);
        welcomeView = findViewById(R.id.tv_welcome);
        OnClickListener cl = v -> onWelcomeClick(v);
        catView.setOnClickListener(cl);
        welcomeView.setOnClickListener(cl);
        setupMeasureCallback();
        refreshViews();
    }

    protected int getLayoutId() {
        return R.layout.view_home_head_bg;
    }

    protected void setupMeasureCallback() {
        int defaultLeft = ((LayoutParams) welcomeView.getLayoutParams()).leftMargin;
        int defaultBotom = ((LayoutParams) welcomeView.getLayoutParams()).bottomMargin;
        catView.setOnMeasureCallback((with, height) -> updateLeftBottomMargin(defaultLeft, defaultBotom, with, height));
    }

    public void refreshViews() {
        headConfig = loadConfig(getContext());
        loadCatImage(headConfig.ipImgUrl, R.drawable.img_head_cat_land);
        loadBackground(bgView, headConfig.bgImgUrl, R.drawable.img_head_bg);
        updateWelcomeStyle();
        updateWelcomeText();
    }

    @NonNull
    private HeadConfig loadConfig(Context context) {
        HeadConfig headConfig = new HeadConfig();
        BaseSharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(context);
        headConfig.bgImgUrl = preferencesUtil.getString("dict_app_home_top_bgimg_url");
        headConfig.ipImgUrl = preferencesUtil.getString("dict_app_home_top_ipimg_url");
        headConfig.welcome = GsonHelper.fromJson(preferencesUtil.getString("dict_app_home_top_welcome"), HeadWelcome.class);
        headConfig.clickUrl = preferencesUtil.getString("dict_app_home_top_click_url");
        return headConfig;
    }

    /**
     * Priority order: a tag set by the welcome choice, then `"empty"` when no config click URL
     * exists, otherwise `"headUrl"`.
     */
    public String getClickTag() {
        if (!TextUtils.isEmpty(clickTag)) {
            return clickTag;
        }
        if (TextUtils.isEmpty(headConfig == null ? null : headConfig.clickUrl)) {
            return "empty";
        }
        return "headUrl";
    }

    public String getClickUrl() {
        if (!TextUtils.isEmpty(clickUrl)) {
            return clickUrl;
        }
        // Returns null when `headConfig` is unset, and the raw config value when no welcome choice
        // set a URL.
        return headConfig == null ? null : headConfig.clickUrl;
    }

    public RateLottieAnimationView getIvCat() {
        return catView;
    }

    public void updateWelcomeText() {
        // The identity comparison with `Boolean.TRUE` treats null as not a new user.
        if (MainActivity.isNewUser == Boolean.TRUE && !AccountManager.getInstance().isLoggedIn()) {
            welcomeView.setText(R.string.tips_home_head_prompt_login);
            welcomeView.setVisibility(VISIBLE);
            clickUrl = "itingkid://wireless/login_page_xy";
            clickTag = "toLogin";
        } else {
            // Cleared first so a URL or tag from an earlier greeting does not survive when nothing
            // matches now.
            clickUrl = null;
            clickTag = null;
            if (headConfig != null && headConfig.welcome != null) {
                String text = resolveGreeting(headConfig.welcome);
                welcomeView.setText(text);
                welcomeView.setVisibility(VISIBLE);
            } else {
                // With no welcome config, the label is hidden entirely.
                welcomeView.setVisibility(GONE);
            }
        }
    }

    @NonNull
    private String resolveGreeting(HeadWelcome welcome) {
        String text = "";
        if (welcome != null) {
            if (welcome.activty != null || !CollectionUtils.isEmpty(welcome.greet)) {
                if (welcome.activty != null && welcome.activty.onTime()) {
                    clickUrl = welcome.activty.link;
                    clickTag = "activity_" + welcome.activty.text;
                    text = welcome.activty.text;
                } else if (!CollectionUtils.isEmpty(welcome.greet)) {
                    Calendar calendar = Calendar.getInstance();
                    // Minute of the day in local time, e.g. 14:05 gives 14*60+5 = 845, the same
                    // scale `parseTime` uses.
                    int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
                    for (WelcomeGreet greet : welcome.greet) {
                        if (greet.onTime(minute)) {
                            clickUrl = greet.link;
                            clickTag = "greet_" + greet.text;
                            text = greet.text;
                            break;
                        }
                    }
                }
            }
        }
        return text;
    }

    private void onWelcomeClick(View view) {
        if (clickListener != null) clickListener.onClick(view);
    }

    /**
     * Example: for a 500 by 300 cat view with no `relatePos`, the left margin is 360 and the
     * bottom margin is 120. A parse failure keeps whichever ratios were already set.
     */
    private void updateLeftBottomMargin(int defaultLeft, int defaultBotom, int wideWidth, int wideHeight) {
        int defaultLeftStart = defaultLeft;
        int defaultBottomStart = defaultBotom;
        if (wideWidth > 0 && wideHeight > 0) {
            float defaultLeftRatio = 0.72f;
            float defaultBorromRatio = 0.4f;
            if (headConfig != null && headConfig.welcome != null && !TextUtils.isEmpty(headConfig.welcome.relatePos)) {
                try {
                    String[] arr = headConfig.welcome.relatePos.split(",");
                    defaultLeftRatio = Float.valueOf(arr[0]);
                    defaultBorromRatio = Float.valueOf(arr[1]);
                    JaltalorLog.info("HomeHeadBgView defaultLeftRatio() ", defaultLeftRatio, defaultBorromRatio);
                } catch (Exception e) {
                }
            }
            defaultLeftStart = (int) (wideWidth * defaultLeftRatio);
            defaultBottomStart = (int) (wideHeight * defaultBorromRatio);
        }
        LayoutParams lp = (LayoutParams) welcomeView.getLayoutParams();
        lp.leftMargin = defaultLeftStart;
        lp.bottomMargin = defaultBottomStart;
        welcomeView.setLayoutParams(lp);
    }

    /**
     * Downloads the URL to a file. If `FileUtils` can open it as an animation stream, the file is
     * played as a zip or plain animation keyed by the file name, and the fallback drawable is
     * shown if playback fails. Otherwise the file is loaded as an ordinary image with `resId` as
     * both placeholder and error image.
     */
    protected void loadCatImage(String url, @DrawableRes int resId) {
        GlideRequestFactory.withView(this)
                .download(url)
                .into(new CustomViewTarget<View, File>(catView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        catView.setImageResource(resId);
                    }

                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        InputStream is = FileUtils.openLottieStream(resource);
                        if (is != null) {
                            catView.setFailureCallback(() -> setFallbackImage(resId));
                            if (is instanceof ZipInputStream) {
                                catView.loadZipAnimation((ZipInputStream) is, "file_" + resource.getName());
                            } else {
                                catView.loadStreamAnimation(is, "file_" + resource.getName());
                            }
                            catView.startPlay();
                            JaltalorLog.info("HomeHeadBgView initData() onResourceReady() lottie.");
                        } else {
                            GlideRequestBuilder<Drawable> glideBuilder = GlideRequestFactory.withView(HomeHeadBgView.this).load(resource);
                            glideBuilder.errorResId(resId);
                            glideBuilder.placeholderResId(resId);
                            glideBuilder.into(catView);
                        }
                    }

                    private void setFallbackImage(@DrawableRes int resId) {
                        catView.setImageResource(resId);
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        catView.setImageResource(resId);
                    }
                });
    }

    protected void updateWelcomeStyle() {
        // Assumes `headConfig` is non-null; it is always set by `refreshViews` before this hook is
        // called.
        HeadWelcome welcome = headConfig.welcome;
        if (welcome != null) {
            loadBackground(welcomeView, welcome.bgImgUrl, R.drawable.img_head_font_bg_land);
            if (!TextUtils.isEmpty(welcome.fontColor)) {
                try {
                    welcomeView.setTextColor(Color.parseColor(welcome.fontColor));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Drawable createBackgroundDrawable(Context context, Bitmap bitmap) {
        // Bitmaps decoded from a compiled nine-patch resource keep their chunk and are stretched
        // as nine-patches; any other bitmap is drawn as a plain bitmap. The padding rect passed
        // here is empty.
        byte[] chunk = bitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        } else {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    /**
     * Decodes the URL as a bitmap and sets it as the view background. On failure or clear, the
     * bundled `resId` drawable becomes the background instead.
     */
    public void loadBackground(View view, String bgImgUrl, @DrawableRes int resId) {
        GlideRequestFactory.withView(this)
                .asBitmap()
                .load(bgImgUrl)
                .into(new CustomViewTarget<View, Bitmap>(view) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        view.setBackgroundResource(resId);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        view.setBackground(createBackgroundDrawable(getContext(), resource));
                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        view.setBackgroundResource(resId);
                    }
                });
    }
}
