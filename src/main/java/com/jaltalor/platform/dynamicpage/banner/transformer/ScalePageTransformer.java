/*
 * Squeezes ViewPager pages vertically as they leave the centre and keeps their width.
 */
package com.jaltalor.platform.dynamicpage.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            //[-Infinity,-1) position小于-1时,设置成最小缩放

            page.setScaleY(0.8f);
        } else if (position <= 1) { //[-1,1]
            //scaleFactor不小于0.8
            float scaleFactor = Math.max(0.8f, 1 - Math.abs(position));
            // Math.max clamps the factor: it falls from 1 at position 0 to 0.8 at 0.2 and holds
            // there, so 0.1 gives 0.9.
            page.setScaleY(scaleFactor);
        } else {//position(1,+Infinity]
            //直接设置为最小值
            page.setScaleY(0.8f);
        }

    }
}
