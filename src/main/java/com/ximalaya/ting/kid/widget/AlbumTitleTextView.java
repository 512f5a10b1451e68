/*
 * Shows an album title with a label icon in front of the text. Each setText call after
 * construction prepends a one-character image span unless setEnableIcon turned that off, and
 * setIconType picks which of two lazily created, cached spans is used. The constructors also add
 * 2dp of extra line spacing when none was styled.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.miroria.pad.tingkid.R;

public class AlbumTitleTextView extends AppCompatTextView {

    private boolean enableIcon = true;

    private ImageSpan hearImageSpan;
    private ImageSpan listenImageSpan;

    private int iconType;

    public AlbumTitleTextView(Context context) {
        super(context);
        applyLineSpacing();
    }

    public AlbumTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyLineSpacing();
    }

    public AlbumTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyLineSpacing();
    }

    private void applyLineSpacing() {
        // Only a zero extra spacing is replaced, so spacing from XML or a style is kept; the
        // multiplier passes through unchanged.
        if (Float.compare(getLineSpacingExtra(), 0F) == 0) {
            final float lineSpacingExtra = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    2F,
                    getResources().getDisplayMetrics()
            );
            setLineSpacing(lineSpacingExtra, getLineSpacingMultiplier());
        }
    }

    private ImageSpan getContentImageSpan() {

        // Types 0 and 1, the default 0 included, get the hear icon; any other value gets the look
        // icon.
        if (iconType == 0 || iconType == 1) {
            // 听读
            return getHearImageSpan();
        } else {
            return getListenImageSpan();
        }
    }

    private ImageSpan getHearImageSpan() {
        if (hearImageSpan == null) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_home_label_hear);
            // The span sizes the icon from these bounds, here the drawable's intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            hearImageSpan = new CenteredImageSpan(drawable);
        }

        return hearImageSpan;
    }


    private ImageSpan getListenImageSpan() {
        if (listenImageSpan == null) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_home_label_look);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            listenImageSpan = new CenteredImageSpan(drawable);
        }

        return listenImageSpan;
    }

    /**
     * Both setters take effect only on the next setText call; text already shown is not redrawn
     * with or without the icon.
     */
    public void setEnableIcon(boolean enableIcon) {
        this.enableIcon = enableIcon;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            text = "";
        }

        if (!enableIcon) {
            super.setText(text, type);
            return;
        }

        // The object-replacement character carries the image span; the no-break space keeps a gap
        // after the icon that cannot break onto a new line.
        String replaceStr = "\uFFFC\u00A0";
        SpannableString spannableString = new SpannableString(replaceStr);
        ImageSpan imageSpan = getContentImageSpan();

        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setText(TextUtils.concat(spannableString, text), type);
    }
}
