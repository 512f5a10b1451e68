/*
 * Gets Glide's RequestManager for an activity, context, view or fragment and casts it to
 * GlideRequestManager, so that loads start with the typed builders.
 */
package com.ximalaya.ting.kid.baseutils.glide;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Each cast succeeds only when Glide is set up to create GlideRequestManager instances; otherwise
 * it throws ClassCastException.
 */
public final class GlideRequestFactory {

    public static GlideRequestManager withActivity(Activity activity) {
        return (GlideRequestManager) Glide.with(activity);
    }

    public static GlideRequestManager withContext(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }

    public static GlideRequestManager withView(View view) {
        return (GlideRequestManager) Glide.with(view);
    }

    public static GlideRequestManager withFragment(Fragment fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }
}
