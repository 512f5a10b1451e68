/*
 * A pull-down header for a RecyclerView list that grows an inner content view as the user drags,
 * keeps an int state, and reports pull progress and a story release to its subclasses. Every
 * height change goes through setVisibleHeight, which sets the content view's layout height. onMove
 * changes the height by drag, while releaseAction, finishRefreshing and setState animate it. The
 * thresholds are computed once in initView. Remote settings set the tip colour, background image
 * and Lottie animation, falling back to bundled resources. A main-looper Handler runs the delayed
 * resets and state changes.
 */
package com.ximalaya.ting.kid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestBuilder;
import com.ximalaya.ting.kid.baseutils.glide.GlideRequestFactory;
import com.ximalaya.ting.kid.util.CustomViewTarget;
import com.ximalaya.ting.kid.util.FileUtils;
import com.ximalaya.ting.kid.util.ProjectDictConfig;
import com.ximalaya.ting.kid.xrecyclerview.BaseRefreshHeader;
import com.miroria.pad.tingkid.R;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public abstract class HomeStoryRefreshHeader extends LinearLayout implements BaseRefreshHeader {

    // 下拉刷新的顶部高度
    private int baseHeight;
    // 讲故事阶段的顶部临界值
    private int storyThreshold;
    // 刷新的顶部临界值
    public int refreshHeight;
    // 刷新时的自身高度
    public int loadingHeight;
    // 故事阶段顶部高度
    private int storyHoldHeight;
    // 头部布局
    private LinearLayout contentView;
    // 进度布局
    private RateLottieAnimationView animationView;
    // 提示布局
    private TextView tipsView;
    // 配置项
    private ProjectDictConfig.HomePullAction pullAction;
    // 下拉总的范围
    private float pullRange = 1.0f;

    /**
     * Subclasses may return another layout, but its root must be a LinearLayout because initView
     * casts it, and it must contain listview_header_arrow and tv_header_tips.
     */
    protected int getLayoutId() {
        return R.layout.listview_header_home_story;
    }

    /**
     * Gets 0 when the state becomes 0 or 20, 1 above storyThreshold, and (height - baseHeight) /
     * pullRange between refreshHeight and storyThreshold.
     */
    protected abstract void onPullProgress(float progress);

    /**
     * Called once per release in the story band, right after the hold animation starts.
     */
    protected abstract void onStoryRelease();

    public HomeStoryRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public HomeStoryRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    //更新动画状态
    private void updateAnimation() {
        // The Lottie animation runs only while some of the header shows, so a collapsed header
        // draws no frames.
        if (getVisibleHeight() > 0) {
            playAnimation();
        } else {
            stopAnimation();
        }
    }

    //根据配置，更新view
    private void applyPullConfig() {
        //提示文字颜色
        pullAction = ProjectDictConfig.getInstance().getHomePullAction();
        // Color.parseColor throws IllegalArgumentException if the configured string is not a
        // colour it can parse.
        if (!TextUtils.isEmpty(pullAction.hintColor)) {
            tipsView.setTextColor(Color.parseColor(pullAction.hintColor));
        }
        //底部背景图片
        if (!TextUtils.isEmpty(pullAction.bottomImageUrl)) {
            LinearLayout contentView = findViewById(R.id.ll_header_root);
            GlideRequestBuilder request = GlideRequestFactory.withView(this)
                    .load(pullAction.bottomImageUrl);
            // The error and placeholder images are the bundled background, so the header has one
            // while loading and after a failure.
            request.errorResId(R.drawable.bg_header_home_story);
            request.placeholderResId(R.drawable.bg_header_home_story);
            request.cacheStrategy(DiskCacheStrategy.ALL);
            request.into(new CustomViewTarget<LinearLayout, Drawable>(contentView,
                    (resource, transition) -> contentView.setBackground(resource),
                    contentView::setBackground));
        }
        //加载动画可根据后台配置下载，未配置或失败时使用默认动画
        if (TextUtils.isEmpty(pullAction.loadingAnimationUrl)) {
            animationView.setAnimation("loadingCat.json");
        } else {
            // The file is downloaded through Glide. On success loadLottieFile parses it, and on
            // failure the bundled asset is used.
            GlideRequestFactory.withView(this)
                    .download(pullAction.loadingAnimationUrl)
                    .into(new CustomViewTarget<RateLottieAnimationView, File>(animationView,
                    (resource, transition) -> loadLottieFile("loadingCat.json", resource, transition),
                    (errorDrawable) -> setAnimationFallback("loadingCat.json", errorDrawable)));
        }
    }


    private void setAnimationByName(String name) {
        animationView.setAnimation(name);
    }

    private void loadLottieFile(String name, File resource, Transition transition) {
        InputStream is = FileUtils.openLottieStream(resource);
        // If the file cannot be opened as a stream, the bundled asset is used instead.
        if (is == null) {
            animationView.setAnimation(name);
            return;
        }
        // Set before loading, so a parse failure also reverts to the bundled asset.
        animationView.setFailureCallback(() -> setAnimationByName(name));
        // The stream type picks the zip or plain loader. Both are tagged "file_" plus the
        // downloaded file's name.
        if (is instanceof ZipInputStream) {
            animationView.loadZipAnimation((ZipInputStream) is, "file_" + resource.getName());
        } else {
            animationView.loadStreamAnimation(is, "file_" + resource.getName());
        }
    }

    private void setAnimationFallback(String name, Drawable errorDrawable) {
        animationView.setAnimation(name);
    }

    /**
     * 重置为默认高度
     */
    private void resetHeight() {
        // Setting state 0 also reports progress 0 to the subclass.
        setVisibleHeight(0);
        setState(0);
    }

    /**
     * 滑动到指定高度
     */
    private void animateVisibleHeight(int height) {
        // Animates from the current height over 300 ms. Each frame also updates playback, so
        // reaching 0 stops the Lottie animation.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), height);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
                updateAnimation();
            }
        });
        animator.start();
    }

    private void playAnimation() {
        LottieAnimationView view = animationView;
        if (view == null) {
            return;
        }
        if (!view.isAnimating()) {
            animationView.playAnimation();
        }
    }

    private void stopAnimation() {
        LottieAnimationView view = animationView;
        if (view == null) {
            return;
        }
        view.cancelAnimation();
    }

    protected void initView() {
        // 初始情况，设置下拉刷新view高度为0
        contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Bottom gravity keeps the content pinned to the lower edge as the height grows.
        setGravity(Gravity.BOTTOM);
        animationView = findViewById(R.id.listview_header_arrow);
        tipsView = findViewById(R.id.tv_header_tips);
        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Worked example, taking 1dp as 2px and 150px as the measured height. refreshHeight is
        // min(150, 200) = 150, baseHeight is min(150, 100) = 100, storyThreshold is 150 + 60 =
        // 210, pullRange is 110, and storyHoldHeight is 210 + 400 = 610.
        loadingHeight = getMeasuredHeight();
        refreshHeight = Math.min(loadingHeight, DensityUtils.dp2px(100f));
        baseHeight = Math.min(refreshHeight, DensityUtils.dp2px(50f));
        storyThreshold = refreshHeight + DensityUtils.dp2px(30f);
        pullRange = storyThreshold - baseHeight;
        storyHoldHeight = storyThreshold + DensityUtils.dp2px(200f);
        applyPullConfig();
    }

    @Override
    public void destroy() {
        stopAnimation();
        // playAnimation and stopAnimation check for null, so later height animations skip
        // playback.
        animationView = null;
    }

    /**
     * The code uses the states 0, 10, 11, 20 and 30.
     */
    private int state = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getState() {
        return state;
    }

    @Override
    public int getVisibleHeight() {
        // The visible height is the inner content view's layout height, not this view's height.
        return ((LinearLayout.LayoutParams) contentView.getLayoutParams()).height;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onMove(float delta) {
        // When collapsed, only a downward drag starts growth. Once visible, upward drags shrink
        // it, and setVisibleHeight clamps at 0. Dividing by 1.2 damps the drag: a 60px delta adds
        // 50px.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) (delta / 1.2f) + getVisibleHeight());
            updateAnimation();
            String hint;
            if (TextUtils.isEmpty(pullAction.hint)) {
                hint = getContext().getString(R.string.tips_refresh_down_release_hint);
            } else {
                hint = pullAction.hint;
            }
            // At state 20 or 30, further drags move the header but leave the state and tip text
            // alone.
            if (state < 20) {
                if (getVisibleHeight() > storyThreshold) {
                    //讲故事阶段
                    setState(11);
                    onPullProgress(1f);
                    tipsView.setText(String.format(getContext().getString(R.string.tips_refresh_down_release_story), hint));
                } else if (getVisibleHeight() > refreshHeight) {
                    setState(10);
                    // With the example numbers, a height of 180 gives (180 - 100) / 110 ≈ 0.73.
                    // Progress is already about 0.45 just past refreshHeight.
                    onPullProgress(((getVisibleHeight() - baseHeight) / pullRange));//计算刷新的进度
                    tipsView.setText(String.format(getContext().getString(R.string.tips_refresh_down_release), hint));
                } else {
                    setState(0);
                    tipsView.setText(R.string.tips_refresh_down_pull);
                }
            }
        }
    }


    @Override
    public View getView() {
        return this;
    }


    @Override
    public boolean releaseAction() {
        boolean isRefresh = false;
        // A story release returns false, so no refresh is triggered. The header animates toward
        // storyHoldHeight, and 500 ms later resetHeight snaps it to 0.
        if (getVisibleHeight() > storyThreshold && state == 11) {
            //讲故事阶段
            animateVisibleHeight(storyHoldHeight);
            handler.postDelayed(this::resetHeight, 500);
            onStoryRelease();
            return isRefresh;
        } else if (getVisibleHeight() > refreshHeight && state < 20) {
            setState(20);
            isRefresh = true;
        }
        // 刷新操作
        if (state != 20) {
            animateVisibleHeight(0);
        }
        if (state == 20) {
            animateVisibleHeight(loadingHeight);
        }
        return isRefresh;
    }

    public void finishRefreshing() {
        // 回到初始高度
        animateVisibleHeight(0);
        // The 500 ms delay outlasts the 300 ms collapse, so state 0 and its progress reset arrive
        // after the header has closed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(0);
            }
        }, 500);
    }

    @Override
    public void refreshComplete() {
        // State 30 stops onMove from changing the state or text while the done tip shows for 200
        // ms before collapsing.
        setState(30);
        tipsView.setText(R.string.tips_refresh_load_done);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefreshing();
            }
        }, 200);
    }

    /**
     * Colours only the content view, and only until applyPullConfig's image request sets the
     * content view background.
     */
    public void setBackground(int bgColor) {
        contentView.setBackgroundColor(bgColor);
    }

    @Override
    public void setState(int state) {
        // Repeated states are ignored, so the many onMove calls do not re-run the tip text or
        // animation side effects.
        if (state == this.state) {
            return;
        }
        switch (state) {
            case 20: // 显示进度
                onPullProgress(0f);
                tipsView.setText(R.string.tips_refresh_loading);
                // Entering state 20 holds the header at loadingHeight until finishRefreshing.
                animateVisibleHeight(loadingHeight);
                break;
            case 0:
                onPullProgress(0f);
                break;
            default:
        }
        this.state = state;
    }

    /**
     * 更新view的高度，注意范围
     */
    public void setVisibleHeight(int height) {
        // Negative heights, for example from an upward drag or a shrinking animation, are clamped
        // to 0 because a negative layout height means MATCH_PARENT or WRAP_CONTENT.
        if (height < 0) {
            height = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        lp.height = height;
        contentView.setLayoutParams(lp);
    }

}
