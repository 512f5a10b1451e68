/*
 * Loads its image from the skin package instead of a fixed resource. The XML attribute
 * jaltalor_skinImageSrc holds a skin key, and the value SkinManager.getColor returns for that key
 * is passed to setImageResource. With the default package, key 7001 resolves to the home title
 * drawable.
 */
package com.jaltalor.platform.ui.skin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.ui.skin.SkinManager;

/**
 * 支持皮肤图片
 */
public class SkinImageView extends AppCompatImageView {
    /**
     * A skin key such as 7001, not a resource id. It stays 0 when no attribute is given.
     */
    private int skinResId;

    public SkinImageView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 初始化XML属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.JaltalorSkin);
            skinResId = typedArray.getInt(R.styleable.JaltalorSkin_jaltalor_skinImageSrc, skinResId);
            typedArray.recycle();
        }
        refreshImage();
    }

    /**
     * 刷新控件图片
     */
    public void refreshImage() {
        setImageResource(SkinManager.getColor(skinResId));
    }

    /**
     * 当前ImageView真实图片资源Id
     */
    public int getImageResourceId() {
        // Computes the id again from the key, so it matches what refreshImage loaded as long as
        // the skin package is unchanged.
        return SkinManager.getColor(skinResId);
    }

}
