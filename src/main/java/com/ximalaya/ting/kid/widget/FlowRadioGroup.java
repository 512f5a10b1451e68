/*
 * RadioGroup that lays its children out in wrapping rows instead of a single line. onMeasure
 * measures each visible child with its margins, starts a new row when the next child would pass
 * the available width, and adds up the row heights. onLayout repeats the same wrapping walk
 * against the view's actual width to place each child, skipping GONE children in both passes.
 * Layout params are cast to MarginLayoutParams, which RadioGroup's own layout params extend.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {
    public FlowRadioGroup(Context context) {
        super(context);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The wrap test uses the full width with both paddings taken into account, matching the
        // check in onMeasure.
        int width = getWidth();
        // 以每一行为单位 , 遍历孩子
        int currentX = getPaddingLeft();
        int currentY = getPaddingTop();

        int maxHeight = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            int childMeasuredWidth = child.getMeasuredWidth();

            int childMeasuredHeight = child.getMeasuredHeight()
                    + params.topMargin + params.bottomMargin;

            childMeasuredWidth += params.leftMargin + params.rightMargin;

            // 换行开始布局
            if (currentX + childMeasuredWidth + getPaddingRight() > width) {
                currentX = getPaddingLeft();
                currentY += maxHeight;
                // The new row's height starts from this child alone; the row just left adds its
                // tallest height to currentY.
                maxHeight = childMeasuredHeight;
            } else { // 不换行
                maxHeight = Math.max(childMeasuredHeight, maxHeight);
            }

            // left , top 右下角坐标(在ViewGroup里面xml布局的坐标)
            int cl = currentX + params.leftMargin;
            int ct = currentY + params.topMargin;
            // Margins shift the child's position, but the child is sized to its measured width and
            // height without them.
            int cr = cl + child.getMeasuredWidth();
            int cb = ct + child.getMeasuredHeight();
            child.layout(cl, ct, cr, cb);
            currentX += childMeasuredWidth;

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 浏览根据允许的范围大小计算出 viewgroup实际 的宽和高
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec); // 测量需求宽度
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec); // 测量模式

        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // 计算宽和高
        int measureHeight = 0; // 当前ViewGroup测量的高
        int measureWidth = 0; // 当前ViewGroup测量的宽

        // 当前行的宽/高
        int lineHeight = 0;
        int lineWidth = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // 如果当前的孩子处于GONE的状态
            if (child.getVisibility() == View.GONE) {
                if (i == childCount - 1) {
                    // If the last child is GONE, the height of the open row still has to be added
                    // here.
                    measureHeight += lineHeight;
                }
            } else {
                // 孩子的测量
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

                int childMeasureWidth = child.getMeasuredWidth()
                        + params.leftMargin + params.rightMargin;
                int childMeasureHeight = child.getMeasuredHeight()
                        + params.topMargin + params.bottomMargin;

                // Example: widthSize 250, no padding, three children 100 wide and 40 high. The
                // first two share a row (200), and the third would make 300, so it wraps. The
                // height becomes 40 + 40 = 80 and the width 200.
                if (lineWidth + childMeasureWidth + getPaddingLeft() + getPaddingRight() > widthSize) {
                    measureWidth = Math.max(measureWidth, lineWidth);
                    lineWidth = childMeasureWidth;
                    measureHeight += lineHeight;
                    lineHeight = childMeasureHeight;

                } else { // 不需要换行
                    lineWidth += childMeasureWidth;
                    lineHeight = Math.max(lineHeight, childMeasureHeight);
                }


                if (i == childCount - 1) { // 为最后一个ChildView时
                    measureHeight += lineHeight;
                }

            }
        }
        // 最后一行的宽度也要参与比较
        measureWidth = Math.max(measureWidth, lineWidth);
        measureHeight+=getPaddingTop()+getPaddingBottom();
        measureWidth+=getPaddingLeft()+getPaddingRight();

        // Only EXACTLY takes the given size. AT_MOST and UNSPECIFIED report the computed content
        // size plus padding as it is.
        setMeasuredDimension(widthMode == View.MeasureSpec.EXACTLY ? widthSize : measureWidth,
                heightMode == View.MeasureSpec.EXACTLY ? heightSize : measureHeight);
    }
}
