/*
 * A generic banner view that adds nothing to MZBannerView: each of its three constructors passes
 * its arguments unchanged to the matching superclass constructor, so it behaves exactly like its
 * parent.
 */
package com.jaltalor.platform.common.widget;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.jaltalor.platform.dynamicpage.banner.MZBannerView;

public class ScaleBannerView<T> extends MZBannerView<T> {

    public ScaleBannerView(@NonNull Context context) {
        super(context);
    }

    public ScaleBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
