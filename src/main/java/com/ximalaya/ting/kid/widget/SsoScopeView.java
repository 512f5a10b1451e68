/*
 * Lists scope descriptions as a vertical column of bulleted text rows, one per SsoScopeInfo.
 * setData rebuilds the column from scratch on each call, and a null list leaves it empty.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.kid.domain.model.sso.SsoScopeInfo;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SsoScopeView extends LinearLayout {

    private int spacing;
    private int textColor;

    public SsoScopeView(Context context) {
        this(context, null);
    }

    public SsoScopeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * The 8 dp spacing serves both as the gap between the bullet and the text and as the space
     * below each row.
     */
    public SsoScopeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = DensityUtil.dp2px(context, 8);
        textColor = getResources().getColor(R.color.dim_foreground_light);
        setOrientation(VERTICAL);
    }

    public void setData(List<SsoScopeInfo> scopes) {
        removeAllViews();
        if (null == scopes) return;
        for (int i = 0; i < scopes.size(); i++) {
            TextView scopeView = new TextView(getContext());
            scopeView.setText(scopes.get(i).getScopeDesc());
            scopeView.setCompoundDrawablePadding(spacing);
            scopeView.setTextColor(textColor);
            scopeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            scopeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_dot, 0, 0, 0);
            // Every row but the last gets a bottom margin, so the gap only separates rows. For
            // three scopes, the first two get 8 dp below them.
            if (i != scopes.size() - 1) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, spacing);
                addView(scopeView, params);
            } else {
                addView(scopeView);
            }
        }
    }

}
