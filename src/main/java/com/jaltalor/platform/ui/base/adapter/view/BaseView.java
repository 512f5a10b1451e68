/*
 * Base FrameLayout that inflates the layout from getLayoutId into itself in every constructor,
 * then calls findViews, setupViews and loadData in that order.
 */
package com.jaltalor.platform.ui.base.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 描述: 自定义View的基类.
 * 加载getLayoutId()指定的布局后, 依次调用findViews(), setupViews(), loadData()进行初始化.
 */
public abstract class BaseView extends FrameLayout implements View.OnClickListener {
    private AttributeSet attributeSet;

    protected AttributeSet getAttributeSet() {
        return attributeSet;
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public BaseView(Context context) {
        super(context);
        // No attributes are given here, so getAttributeSet returns null inside the hooks.
        init(null);
    }

    /**
     * Runs from this class's constructor, so the hooks execute before subclass field initializers;
     * the attributes are saved first so the hooks can read them.
     */
    private void init(AttributeSet attrs) {
        attributeSet = attrs;
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        findViews();
        setupViews();
        loadData();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    protected void setupViews() {
    }

    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
    }
}
