/*
 * Shows one grid cell: a xi-point amount plus a CNY line built from the same number. The first
 * non-positive setValue swaps in the custom layout, where text typed into mTxtXiPoint is parsed
 * back through textWatcher into value and reported to the change listener. In custom mode,
 * selection shows the input and keyboard, and deselection hides the keyboard and shows either the
 * amount or a placeholder.
 */
package com.ximalaya.ting.kid.widget.payment;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miroria.pad.tingkid.R;

public class XiPointItemView extends RelativeLayout {

    @BindView(R.id.txt_xi_point)
    TextView mTxtXiPoint;
    @BindView(R.id.txt_cny)
    TextView mTxtCny;
    @BindView(R.id.grp_xi_point)
    View mGrpXiPoint;
    @BindView(R.id.txt_custom_xi_point)
    View mTxtCustomXiPoint;

    /**
     * Set by the first non-positive value and never cleared, so a cell that enters custom mode
     * stays in it.
     */
    private boolean customMode;

    /**
     * Current amount; 0 or below means nothing has been entered.
     */
    private int value;

    private OnXiPointChangeListener changeListener;

    public XiPointItemView(Context context) {
        this(context, null);
    }

    public XiPointItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public XiPointItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContentView(R.layout.view_xi_point);
        setBackgroundResource(R.drawable.bg_xi_point_view);
    }

    private void setContentView(int res) {
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(res, null);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(view, lp);
        ButterKnife.bind(this, this);
    }

    // clicks are handled by this view, not by its children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    public XiPointItemView setChangeListener(OnXiPointChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public int getValue() {
        return value;
    }

    /**
     * Also fires when an ancestor is hidden, so hiding the panel closes the keyboard too.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        // Skipped when the view is detached, since there is no window token.
        if (getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Only custom cells change content on selection; fixed cells just pass the state to super.
     */
    @Override
    public void setSelected(boolean selected) {
        if (customMode) {
            if (selected) {
                mGrpXiPoint.setVisibility(VISIBLE);
                mTxtCustomXiPoint.setVisibility(INVISIBLE);
                // showSoftInput opens the keyboard and leaves it open if it is already showing.
                mTxtXiPoint.setFocusableInTouchMode(true);
                mTxtXiPoint.setFocusable(true);
                mTxtXiPoint.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTxtXiPoint, InputMethodManager.SHOW_IMPLICIT);
            } else {
                hideKeyboard();
                // An unselected custom cell shows the amount once one exists, otherwise the custom
                // placeholder.
                if (value > 0) {
                    mGrpXiPoint.setVisibility(VISIBLE);
                    mTxtCustomXiPoint.setVisibility(INVISIBLE);
                } else {
                    mGrpXiPoint.setVisibility(INVISIBLE);
                    mTxtCustomXiPoint.setVisibility(VISIBLE);
                }
            }
        }
        super.setSelected(selected);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty, non-numeric or out-of-range text parses to 0.
            int value = 0;
            try {
                value = Integer.valueOf(s.toString());
            } catch (Exception e) {
                // not a number, keep 0
            }
            // setValue rewrites this text, so the watcher is detached around it to keep it from
            // running again. Typing 25 reformats the text once and reports 25.
            mTxtXiPoint.removeTextChangedListener(textWatcher);
            setValue(value);
            mTxtXiPoint.addTextChangedListener(textWatcher);
        }
    };

    /**
     * A non-positive value switches to the custom layout on first use and attaches the watcher to
     * the new input. A positive one fills both lines with the same number. The listener hears
     * every call, including calls made while binding.
     */
    public void setValue(int value) {
        this.value = value;
        if (value <= 0) {
            if (!customMode) {
                customMode = true;
                setContentView(R.layout.view_xi_point_custom);
                mTxtXiPoint.addTextChangedListener(textWatcher);
            }
            mTxtCny.setText("");
        } else {
            mTxtXiPoint.setText(getContext().getString(customMode ? R.string.fmt_xi_point_custom : R.string.fmt_xi_point, this.value));
            mTxtCny.setText(getContext().getString(R.string.fmt_cny, this.value));
        }
        if (changeListener != null) {
            changeListener.onXiPointChanged(this.value);
        }

        // After reformatting, the caret moves to the end so typing continues after the last digit.
        if (mTxtXiPoint instanceof EditText) {
            ((EditText) mTxtXiPoint).setSelection(mTxtXiPoint.getText().length());
        }
    }

    public interface OnXiPointChangeListener {
        void onXiPointChanged(int value);
    }
}
