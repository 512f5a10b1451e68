package com.ximalaya.ting.kid.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's card: a frame with rounded corners and an elevation shadow, as the AndroidX CardView
 * draws it.
 */
public class CardView extends androidx.cardview.widget.CardView {

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
