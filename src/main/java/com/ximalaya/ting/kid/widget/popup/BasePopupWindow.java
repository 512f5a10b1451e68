/*
 * Base for the app's popups, built on PopupWindow. The constructor asks subclass hooks for the
 * content view (getLayoutRes or createContentView), width, background, dimming and animation, then
 * calls initContentView. Every show override calls fadeWindow(true), which animates the host
 * window's alpha down and sets closeRequested. The internal dismiss listener restores the alpha
 * and forwards to the external dismiss listener. It then fires OnCloseListener only while
 * closeRequested is set. Lifecycle callbacks are registered on the Application, so destroy() is
 * needed to unregister them and drop pending handler posts.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.PopupWindow;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.WindowUtils;
import com.miroria.pad.tingkid.R;

/**
 * 基类弹窗
 */
public abstract class BasePopupWindow extends PopupWindow {
    /**
     * 弹窗关闭的回调
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * 弹窗中子项点击的回调
     */
    public interface OnItemClickListener {
        /**
         * 子项被点击
         *
         * @param itemId 子项的ID
         */
        void onClick(int itemId);
    }

    protected BaseActivity activity;
    protected Handler handler;
    protected Animator animator;
    /**
     * Target window alpha while shown. It is 0.5 by default, and the constructor lowers it to 0.2
     * when isDimBehind() is true.
     */
    private float dimAmount = .5f; //背景颜色变暗的亮度
    private AnimationSet showAnimation, hideAnimation;

    /**
     * 弹窗关闭时是否回调OnCloseListener
     */
    protected boolean closeRequested;

    protected OnItemClickListener itemClickListener;
    private OnDismissListener dismissListener;
    private OnCloseListener closeListener;

    /**
     * Installed through super.setOnDismissListener, because this class's own setOnDismissListener
     * only stores the external listener. Both therefore run on every dismissal.
     */
    private OnDismissListener internalDismissListener = new OnDismissListener() {
        @Override
        public void onDismiss() {
            // With a custom animation, dismiss() has already started the fade back. Only the
            // default path restores the alpha here.
            if (!hasCustomAnimation()) {
                fadeWindow(false);
            }
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
            // closeRequested is set by each show and cleared by clearCloseRequest. A dismissal
            // preceded by clearCloseRequest therefore reaches the dismiss listener but not
            // OnCloseListener.
            if (closeRequested && closeListener != null) {
                closeListener.onClose();
            }
        }
    };

    protected BaseActivity hostActivity;

    /**
     * Registered on the Application, so these fire for every activity in the app, not only the
     * host. The isShowing() checks keep onPause and onResume limited to when the popup is visible.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityPaused(Activity activity) {
            if (isShowing()) {
                onPause();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isShowing()) {
                onResume();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

    };

    /**
     * The hooks called below run before any subclass field initializer or constructor body.
     * Overrides must not rely on subclass fields set there.
     */
    public BasePopupWindow(BaseActivity context) {
        super(context);
        activity = context;

        // Applied before the content view is inflated further down.
        ResourceWrapper.applyAdjustedMetrics(context.getResources().getDisplayMetrics());

        handler = new Handler();

        context.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        context.getResources().getInteger(R.integer.popup_window_anim_duration);

        // The stock window animation is used only when no custom animation exists and animations
        // are enabled.
        if (!hasCustomAnimation() && isAnimationEnabled()) {
            setAnimationStyle(R.style.Animation_PopupWindow);
        }

        hostActivity = context;

        setOutsideTouchable(true);
        // Calls super directly because the overridden setter would only store the listener instead
        // of installing it.
        super.setOnDismissListener(internalDismissListener);
        // -1 from getLayoutRes means the subclass builds the view itself in createContentView.
        setContentView(getLayoutRes() == -1 ? createContentView() : LayoutInflater.from(hostActivity).inflate(getLayoutRes(), null));
        setFocusable(true);
        setWidth(getPopupWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(createBackground());

        if (isDimBehind()) {
            setDimAmount(.2f); //弹窗背景渐暗效果
        }

        View contentView = getContentView();
        WindowUtils.keepImmersiveOnUiChange(context, contentView);
        // Lets the popup extend past the screen edges.
        setClippingEnabled(false);
        // Runs inside this constructor, so subclass fields assigned here (for example views found
        // in initContentView) are already set when the subclass constructor body runs.
        initContentView(getContentView());
    }

    /**
     * 返回当前PopupWindow是否需要改变其父视图的透明度
     */
    protected boolean isDimBehind() {
        return false;
    }

    protected Drawable createBackground() {
        return activity.getResources().getDrawable(R.drawable.bg_popup_window);
    }

    /**
     * 自定义布局的ID
     */
    protected int getLayoutRes() {
        return -1;
    }

    /**
     * 返回弹窗的宽度
     */
    protected int getPopupWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 是否启用弹出/收起的动画效果
     */
    protected boolean isAnimationEnabled() {
        return true;
    }

    protected boolean hasCustomAnimation() {
        return false;
    }

    /**
     * 弹窗内容视图的创建
     *
     * @return 传入的自定义布局为-1时，需要覆写此方法返回正确的内容视图
     */
    protected View createContentView() {
        return null;
    }

    /**
     * 宿主Activity暂停时调用
     */
    protected void onPause() {
    }

    /**
     * 宿主Activity恢复时调用
     */
    protected void onResume() {
    }

    /**
     * 初始化弹窗布局内容视图
     *
     * @param contentView 窗口中的内容视图
     */
    protected void initContentView(View contentView) {
    }

    protected boolean canAnimate() {
        return true;
    }

    @Override
    public void dismiss() {
        // On the default path, super.dismiss() triggers internalDismissListener, which restores
        // the alpha. On the custom path, the hide animation and fade run here, and the window is
        // only dismissed directly when no hide animation exists.
        if (!hasCustomAnimation()) {
            super.dismiss();
        } else {
            playHideAnimation();
            fadeWindow(false);
        }
    }

    protected int getStatusBarHeight() {
        try {
            Resources res = hostActivity.getResources();
            // Reads the system status bar dimension. An id of 0 makes getDimensionPixelSize throw,
            // which falls back to 20dp.
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            return res.getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            return DensityUtil.dpToPx(hostActivity, 20.0f);
        }
    }

    /**
     * 发送一个任务到主线程消息队列
     *
     * @param runnable 回调任务
     */
    protected void postToMainHandler(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * 销毁过程
     */
    public void destroy() {
        // Dismisses first so the dismiss and close callbacks still run. It then unregisters the
        // lifecycle callbacks and removes every pending post, since a null token matches all of
        // them.
        dismiss();
        hostActivity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        handler.removeCallbacksAndMessages(null);
    }

    protected void clearCloseRequest() {
        closeRequested = false;
    }

    /**
     * 改变背景变暗的程度
     *
     * @param darken 是否变暗
     */
    protected void fadeWindow(boolean darken) {
        // When canAnimate() is false, both the alpha change and the closeRequested update are
        // skipped.
        if (!canAnimate()) {
            return;
        }

        if (darken) {
            closeRequested = true;
        }

        // Cancels a running alpha animation so a quick show then dismiss cannot leave two
        // animations racing over the window alpha.
        if (animator != null) {
            animator.cancel();
        }

        // Darkening animates toward dimAmount, and undarkening animates back to 1 (fully opaque).
        animator = WindowUtils.animateWindowAlpha(hostActivity,
                darken ? dimAmount : 1f);
        if (hasCustomAnimation() && darken) {
            playShowAnimation();
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public void setOnDismissListener(final OnDismissListener onDismissListener) {
        // Only stored here. internalDismissListener calls it after restoring the alpha.
        dismissListener = onDismissListener;
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        fadeWindow(true);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        fadeWindow(true);
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
    }

    /**
     * 在底部显示弹窗
     */
    public void showAtBottom() {
        // Anchored to the host decor view at the bottom with zero offsets. Like every show path,
        // it goes through fadeWindow(true).
        showAtLocation(hostActivity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }

    /**
     * Does nothing while showAnimation is null.
     */
    protected void playShowAnimation() {
        if (showAnimation != null) {
            getContentView().startAnimation(showAnimation);
        }
    }

    /**
     * Without a hide animation this falls back to a plain PopupWindow dismiss, which still
     * triggers internalDismissListener.
     */
    private void playHideAnimation() {
        if (hideAnimation == null) {
            super.dismiss();
            return;
        }
        getContentView().startAnimation(hideAnimation);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        fadeWindow(true);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        fadeWindow(true);
    }

}
