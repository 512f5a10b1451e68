/*
 * Frame layout that, after a normal measure, changes one measured dimension to match a target
 * width/height ratio and then measures again with exact specs. The ratio and resize mode come only
 * from the setters, and each of them requests layout only when the value really changes.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    private int resizeMode = 0;

    public int getResizeMode() {
        return resizeMode;
    }

    private float aspectRatio;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Mode 3, or a ratio of zero or less, keeps the normal measure; the ratio starts at 0, so
        // nothing changes until setAspectRatio is called.
        if (resizeMode == 3 || aspectRatio <= 0) {
            return;
        }
        //经过上层调整过的宽
        int width = getMeasuredWidth();
        //经过上层调整过的高
        int height = getMeasuredHeight();
        float viewRatio = (float) width / height;

        //判断当前容器的宽高比与目标宽高比的差异
        float aspectDeformation = aspectRatio / viewRatio - 1;
        //这种情况代表,认为没有影响,继续按照原来的大小进行绘制
        if (Math.abs(aspectDeformation) <= 0.01f) {
            return;
        }

        // Example: a 1000x1000 measure with ratio 16/9 gives a deformation of about 0.78; mode 0
        // and unlisted modes fit inside by cutting height to 562, mode 1 also sets height to 562,
        // and modes 2 and 4 widen to 1777.
        switch (resizeMode) {
            default:
                if (aspectDeformation > 0) {
                    //目标宽高比大一些,所以把高减下去一些
                    height = (int) (width / aspectRatio);
                } else {
                    //宽较大,按照宽缩小
                    width = (int) (height * aspectRatio);
                }
                break;
            case 1:
                //宽度不变,根据宽度调高
                height = (int) (width / aspectRatio);
                break;
            case 2:
                width = (int) (height * aspectRatio);
                break;
            case 4:
                if (aspectDeformation > 0) {
                    width = (int) (height * aspectRatio);
                } else {
                    height = (int) (width / aspectRatio);
                }
                break;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

}
