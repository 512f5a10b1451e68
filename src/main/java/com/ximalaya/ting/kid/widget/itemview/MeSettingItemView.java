/*
 * Builds a setting row with a title and a description text, inflated into this FrameLayout. Every
 * constructor runs initView, which keeps both TextViews in fields. For XML inflation it also sets
 * their text from the MeSettingItemView styleable. setTitle and setDesc can change the text
 * afterwards.
 */
package com.ximalaya.ting.kid.widget.itemview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;

public class MeSettingItemView extends FrameLayout {

    private TextView titleView;
    private TextView descView;

    public MeSettingItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public MeSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MeSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_me_item_setting, this);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        if (attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.MeSettingItemView);
        // Index 1 is read as the title and index 0 as the description, so these must match the
        // attribute order in the styleable.
        String title = typedArray.getString(1);
        String desc = typedArray.getString(0);
        typedArray.recycle();
        titleView.setText(title);
        descView.setText(desc);

    }

    /**
     * Safe to call after any constructor, because initView has already assigned descView by then.
     */
    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

}
