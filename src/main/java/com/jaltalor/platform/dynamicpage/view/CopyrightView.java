package com.jaltalor.platform.dynamicpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltalor.platform.dynamicpage.R;

/**
 * A fixed cell that only inflates its layout. It looks up no views and sets no listeners.
 */
public class CopyrightView extends BaseView {

    public CopyrightView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_copyright;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {

    }

    public CopyrightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyrightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
