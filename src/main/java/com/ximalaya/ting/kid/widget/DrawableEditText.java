/*
 * Wraps an inflated text field and an image button in one frame, passing text, hint and input type
 * to the field and background, clicks and selected state to the button. The constructor inflates
 * first and saves the field's padding, then reads XML attributes, because that step calls setters
 * that use both children and the saved padding. A text watcher shows the button while the field
 * holds text. Setting a button background widens the field's end padding so text does not run
 * under the icon.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miroria.pad.tingkid.R;

public final class DrawableEditText extends FrameLayout {

    private EditText editText;
    private ImageView imgBtn;
    /**
     * Padding of the field as inflated; setBackgroundResource rebuilds padding from these, so
     * repeated calls do not keep adding the icon width.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public DrawableEditText(Context context) {
        this(context, null);
    }

    public DrawableEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before readAttributes, which reads the field's input type and calls setters on
        // both child views.
        initViews(context);
        readAttributes(attrs);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public final void setHint(int hintId) {
        editText.setHint(hintId);
    }

    public final void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }

    @Override
    public void setBackgroundResource(int resId) {
        imgBtn.setBackgroundResource(resId);
        Drawable d = imgBtn.getBackground();
        // Resource id 0, the attribute default, leaves the button without a background, so the
        // field returns to its saved padding.
        if (d == null) {
            editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            int w = d.getIntrinsicWidth();
            int p = ((ViewGroup.MarginLayoutParams) imgBtn.getLayoutParams()).getMarginEnd();
            // Reserves the icon width plus its end margin on both sides, e.g. saved padding 12,
            // icon 48, margin 8 gives 12 + 48 + 16 = 76.
            int rightPadding = paddingRight + w + (p << 1);
            editText.setPadding(paddingLeft, paddingTop, rightPadding, paddingBottom);
        }
    }

    // show the button only when there is text
    private void updateBtnVisibility(Editable s) {
        if (s.toString().length() > 0) {
            imgBtn.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the frame.
            imgBtn.setVisibility(INVISIBLE);
        }
    }

    public void setOnBtnClickListener(OnClickListener l) {
        imgBtn.setOnClickListener(l);
    }

    public void setTransformationMethod(TransformationMethod transformationMethod) {
        editText.setTransformationMethod(transformationMethod);
        // Puts the cursor after the last character once the transformation changes, such as when
        // toggling masked input.
        editText.setSelection(editText.getText().length());
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_edittext, this);
        editText = view.findViewById(R.id.et_txt);
        imgBtn = view.findViewById(R.id.img_btn);
        // Applies the rule to the initial text, since the watcher below fires only on later edits.
        updateBtnVisibility(editText.getText());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateBtnVisibility(s);
            }
        });
        getEtOriginalPadding();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.DrawableEditText);
        // Styleable indexes as read here: 0 hint, 1 button background, 2 input type, which falls
        // back to the field's current type.
        String hint = ta.getString(0);
        int type = ta.getInt(2, editText.getInputType());
        int background = ta.getResourceId(1, 0);
        ta.recycle();

        setHint(hint);
        setInputType(type);
        setBackgroundResource(background);
    }

    @Override
    public void setSelected(boolean selected) {
        // Selected state is delegated to the button; the frame itself is not marked selected.
        imgBtn.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return imgBtn.isSelected();
    }

    private void getEtOriginalPadding() {
        paddingLeft = editText.getPaddingStart();
        paddingTop = editText.getPaddingTop();
        paddingRight = editText.getPaddingEnd();
        paddingBottom = editText.getPaddingBottom();
    }
}
