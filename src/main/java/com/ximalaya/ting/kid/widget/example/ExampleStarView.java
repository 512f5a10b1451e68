/*
 * Shows a row of three star images: the first count are drawn enabled and the rest disabled. The
 * shorter constructors chain to the three-argument one. That constructor inflates the star layout
 * into this view and caches the three ImageViews, which setStartCount then updates.
 */
package com.ximalaya.ting.kid.widget.example;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.miroria.pad.tingkid.R;

public class ExampleStarView extends LinearLayout {

    private ImageView[] starViews;

    public ExampleStarView(Context context) {
        this(context, null);
    }

    public ExampleStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExampleStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_example_stars, this, true);
        starViews = new ImageView[3];
        starViews[0] = view.findViewById(R.id.img_star_1);
        starViews[1] = view.findViewById(R.id.img_star_2);
        starViews[2] = view.findViewById(R.id.img_star_3);
    }

    public void setStartCount(int count) {
        if (starViews == null) return;
        for (int i = 0; i < starViews.length; i++) {
            // A star is enabled when its 1-based position is at most count. For example, count 2
            // lights stars 1 and 2; count 0 or below lights none; any count of 3 or more lights
            // all three.
            boolean enable = i + 1 <= count;
            starViews[i].setImageDrawable(enable ?
                    ContextCompat.getDrawable(getContext(), R.drawable.pic_star_enable) :
                    ContextCompat.getDrawable(getContext(), R.drawable.pic_star_disable));
        }
    }
}
