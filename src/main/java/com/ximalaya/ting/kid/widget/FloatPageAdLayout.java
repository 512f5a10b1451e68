/*
 * Corner overlay that shows an ad image whose URL is read from shared preferences and can slide
 * most of it off to the side. Construction builds a 100dp square container pinned to the
 * bottom-end with margins from XML, fills it with an image and loads the ad at once. setAdShown
 * drives slideIn or slideOut, which animate the container's translationX between 0 and
 * slideDistance and record the state in expanded. Both return early when there is no ad. Taps on
 * the image go to the listener from setFloatAdClickListener, with this layout as the clicked view.
 */
package com.ximalaya.ting.kid.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.kid.R;

public class FloatPageAdLayout extends FrameLayout{

    private FrameLayout container;
    private ImageView adImage;

    /**
     * Set only by refreshAd; while false, neither slide method moves the container.
     */
    private boolean hasAd;

    /**
     * True after slideOut and false after slideIn. Because it starts false, a first
     * setAdShown(true) does nothing.
     */
    private boolean expanded = false;

    /**
     * Pixels the container moves right: its right margin plus three fifths of its width, so two
     * fifths stay on screen at the parent's edge. Example: margin 30px and width 300px give 30 +
     * 180 = 210px.
     */
    private int slideDistance;

    private OnClickListener clickListener;

    public FloatPageAdLayout(@NonNull Context context) {
        super(context);
        initViews(context,null);
    }

    public FloatPageAdLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }

    public FloatPageAdLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context,attrs);
    }

    private void slideOut(){
        if(!hasAd || expanded){
            return;
        }
        expanded = true;
        // Every slide starts from a fixed value (0 or slideDistance), so the expanded guard is
        // what stops a repeated call from jumping back.
        ObjectAnimator animator = ObjectAnimator.ofFloat(container,"translationX",0,slideDistance);
        animator.setDuration(200);
        animator.start();
    }

    private void slideIn(){
        if(!hasAd || !expanded){
            return;
        }
        expanded = false;
        ObjectAnimator animator = ObjectAnimator.ofFloat(container,"translationX",slideDistance,0);
        animator.setDuration(300);
        animator.start();
    }

    private void initViews(Context context,AttributeSet attrs){
        int marginRight = 0;
        int marginBottom = 0;
        if(attrs!=null){
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FloatPageAdLayout);
            // The attributes are read by index: 0 is the first attribute declared in the
            // FloatPageAdLayout styleable and 1 is the second, so their declared order matters.
            // Both default to 0.
            marginRight = typedArray.getDimensionPixelSize(0,0);
            marginBottom = typedArray.getDimensionPixelSize(1,0);
            typedArray.recycle();
        }
        container = new FrameLayout(context);
        int contentSize = DensityUtils.dpToPx(100f);
        LayoutParams layoutParams = new LayoutParams(contentSize,DensityUtils.dpToPx(100f));
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;

        addView(container,layoutParams);

        slideDistance = layoutParams.rightMargin + contentSize * 3 / 5;

        adImage = new ImageView(context);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setOnClickListener(this::onAdClicked);
        container.addView(adImage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // Runs last in init so hasAd is already set before any slide call.
        refreshAd();

    }

    public void setAdShown(boolean shown) {
        if (shown) {
            slideIn();
        } else {
            slideOut();
        }
    }

    private void onAdClicked(View v){
        if(clickListener!=null){
            clickListener.onClick(this);
        }
    }

    public void refreshAd(){

        // Read again on every call, so calling this after the preference changes reloads the
        // image; the expanded state is left as it is.
        String adUrl = SharedPreferencesUtil.getInstance(getContext()).getString("dict_app_home_ad_img_url");
        // A URL must be longer than two characters to count, so null, empty and very short values
        // all mean no ad.
        hasAd = adUrl!=null && adUrl.length()>2;
        if(hasAd){
            Glide.with(this).load(adUrl).into(adImage);
            adImage.setVisibility(VISIBLE);
        }else{
            // INVISIBLE keeps the container's space and hides only the image.
            adImage.setVisibility(INVISIBLE);
        }
    }

    public void setFeedCatClickListener(OnClickListener clickListener) {
    }

    public void setShowFeedCat(boolean showFeedCat) {
    }

    public void setFloatAdClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
