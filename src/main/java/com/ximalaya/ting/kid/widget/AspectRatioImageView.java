/*
 * Image view whose measured size keeps a stored width/height ratio: the measured width, when
 * non-zero, drives the height, and otherwise the height drives the width. The ratio comes from XML
 * (an original image size or an explicit ratio), from setAspectRatio, or from saved state, and it
 * survives recreation through the SavedState parcel.
 */
package com.ximalaya.ting.kid.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ximalaya.ting.kid.commonwidget.R;

@SuppressLint("AppCompatCustomView")
public class AspectRatioImageView extends ImageView {

    /**
     * Width divided by height, so 0.75 means 3 wide by 4 high; 0 yields a computed size of 0,
     * which leaves the normal measure in place.
     */
    protected float aspectRatio;

    public AspectRatioImageView(Context context) {
        // This constructor skips attributes, so the ratio stays 0 until set.
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(attrs, 0, 0);
    }

    public AspectRatioImageView(Context context,
                                AttributeSet attrs,
                                int defStyleAttribute) {
        super(context, attrs, defStyleAttribute);
        initFromAttributes(attrs, defStyleAttribute, 0);
    }

    private void updateAspectRatio(int width, int height) {
        aspectRatio = (float) width / (float) height;
    }

    private int computeWidth(int height, int widthMeasureSpec) {

        int width = Math.round(height * aspectRatio);
        // resolveSize keeps the computed size under UNSPECIFIED, caps it at the spec size under
        // AT_MOST and uses the spec size under EXACTLY.
        return ImageView.resolveSize(width, widthMeasureSpec);
    }

    private int computeHeight(int width, int heightMeasureSpec) {
        // Guarded against division by zero; a 0 result makes onMeasure keep the framework's
        // measure.
        int height = aspectRatio != 0.0F ? Math.round((float) width / aspectRatio) : 0;

        return ImageView.resolveSize(height, heightMeasureSpec);
    }

    private void initFromAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyleAttr, defStyleRes);

        //获取图片自带的宽高属性，如存在则调用更新宽高比的方法
        int originalImageWidth = a.getDimensionPixelSize(R.styleable.AspectRatioImageView_originalImageWidth, 0);
        int originalImageHeight = a.getDimensionPixelSize(R.styleable.AspectRatioImageView_originalImageHeight, 0);
        if (originalImageWidth > 0 && originalImageHeight > 0) {
            this.updateAspectRatio(originalImageWidth, originalImageHeight);
        }

        //获取宽高比属性（默认0.75），大于0时更新宽高比
        float customAspectRatio = a.getFloat(R.styleable.AspectRatioImageView_aspectRatio, 0.75F);
        // The 0.75 default is above zero, so this replaces a ratio taken from the original size
        // unless the layout sets aspectRatio to zero or less.
        if (customAspectRatio > 0.0F) {
            this.aspectRatio = customAspectRatio;
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Example: width 300 with ratio 0.75 gives height round(300/0.75)=400 before resolveSize;
        // width is derived only when the framework measured it as 0.
        if (width == 0) {
            width = this.computeWidth(height, widthMeasureSpec);
        } else {
            height = this.computeHeight(width, heightMeasureSpec);
        }

        if (width != 0 && height != 0) {
            this.setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Always requests layout, even when the value is unchanged.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.requestLayout();
    }

    //保存宽高比，以便恢复状态时还原

    @Override
    public SavedState onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.aspectRatio = this.aspectRatio;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state from another view class, such as one saved under a duplicate id, is rejected
        // with an exception rather than ignored.
        if (!(state instanceof SavedState)) {
            throw new IllegalArgumentException("Wrong state class, expecting SavedState but received " + state.getClass().toString()
                    + " instead. This usually happens when two views of different type have the same id in the same hierarchy. "
                    + "Make sure other views do not use the same id.");
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            this.aspectRatio = savedState.aspectRatio;
        }
    }

    /**
     * Parcel order matters: the super state is written first and the ratio float after it, and the
     * Parcel constructor reads them back in that same order.
     */
    static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public AspectRatioImageView.SavedState createFromParcel(Parcel in) {
                return new AspectRatioImageView.SavedState(in);
            }

            @Override
            public AspectRatioImageView.SavedState[] newArray(int size) {
                return new AspectRatioImageView.SavedState[size];
            }
        };
        float aspectRatio;

        public SavedState(Parcel in) {
            super(in);
            this.aspectRatio = in.readFloat();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(this.aspectRatio);
        }
    }
}
