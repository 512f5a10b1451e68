/*
 * Builds a function entry row from an inflated layout holding an icon and a title. Every
 * constructor calls initView. When the view comes from XML, initView fills the icon and title from
 * the MeFunctionItemView styleable. The single-argument constructor passes no attributes, so the
 * layout's own defaults stay.
 */
package com.ximalaya.ting.kid.widget.itemview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miroria.pad.tingkid.R;

public class MeFunctionItemView extends FrameLayout {

    public MeFunctionItemView(Context context) {
        super(context);
        initView(context, null);
    }

    public MeFunctionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MeFunctionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_me_item_function, this);
        ImageView ivIcon = findViewById(R.id.iv_icon);
        TextView tvTitle = findViewById(R.id.tv_title);
        if (attrs == null) return;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.MeFunctionItemView);
        // Index 0 is read as the icon and index 1 as the title, so these positions must match the
        // attribute order in the styleable. Both values are read before recycle, since the
        // TypedArray must not be used after it.
        Drawable icon = typedArray.getDrawable(0);
        String title = typedArray.getString(1);

        typedArray.recycle();
        ivIcon.setImageDrawable(icon);
        tvTitle.setText(title);

    }
}
