/*
 * Shows a rating of up to three stars with a matching comment, using the inflated view_stars
 * layout. setStartCount lights the first N stars, picks the comment color by whether N is zero,
 * and picks one of four comment strings.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.miroria.pad.tingkid.R;

public class StarView extends LinearLayout {

    private ImageView[] stars;
    private TextView commentView;

    public StarView(Context context) {
        this(context, null);
    }

    public StarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View root = LayoutInflater.from(context).inflate(R.layout.view_stars, this, true);
        // The array length sets how many stars setStartCount walks, so it must match the three
        // star ids in the layout.
        stars = new ImageView[3];
        stars[0] = root.findViewById(R.id.img_star_1);
        stars[1] = root.findViewById(R.id.img_star_2);
        stars[2] = root.findViewById(R.id.img_star_3);
        commentView = root.findViewById(R.id.tv_comment);
    }

    public void setStartCount(int startCount) {
        if (null == stars || null == commentView) return;

        for (int i = 0; i < stars.length; i++) {
            // Star i is lit when its one-based position is at most the count; a count of 2 lights
            // the first two stars and dims the third.
            boolean lightStar = i + 1 <= startCount;
            stars[i].setImageDrawable(lightStar ?
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_star_light) :
                    ContextCompat.getDrawable(getContext(), R.drawable.ic_star_dim));
        }

        if (startCount == 0) {
            commentView.setTextColor(ContextCompat.getColor(getContext(), R.color.dim_foreground_light));
        } else {
            commentView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_highlight));
        }

        switch (startCount) {
            case 1:
                commentView.setText(R.string.class_star_1);
                break;
            case 2:
                commentView.setText(R.string.class_star_2);
                break;
            case 3:
                commentView.setText(R.string.class_star_3);
                break;
            // Any count outside 1 to 3 uses the class_star_0 text. A count of 5 lights all three
            // stars, in the highlight color, but still shows that text.
            default:
                commentView.setText(R.string.class_star_0);
                break;
        }
    }

}
