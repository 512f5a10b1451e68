/*
 * Shows a firework popup as a full image with a close button and tappable hotspots.
 * onActivityCreated checks the host and data; when they are valid it wires the close button and
 * the image touch handler, then starts a Glide load of the firework's image. A touch is matched
 * against each FireworkButton's rectangle, scaled from fractions to the image's current pixel
 * size, and the first hit opens that button's jump URL through SchemaController. A successful load
 * calls disableFirework and shows the drawable, while a failed load calls enableFirework.
 */
package com.ximalaya.ting.kid.firework.ui.image;

import android.annotation.SuppressLint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ximalaya.ting.android.firework.model.Firework;
import com.ximalaya.ting.android.firework.model.FireworkButton;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.firework.FireworkFragment;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.network.SchemaController;
import com.ximalaya.ting.kid.network.SourceInfo;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;

public class ImageFireworkFragment extends FireworkFragment {

    /**
     * Assigned only on the valid path of onActivityCreated; the touch handler and the Glide
     * callback both read it.
     */
    private ImageView imageView;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both checks guard later casts: the touch handler casts getActivity() to BaseActivity and
        // showInfo is cast to Firework right below.
        if (getActivity() instanceof BaseActivity
                && showInfo instanceof Firework) {

            Firework firework = (Firework) showInfo;

            findViewById(R.id.btn_close).setOnClickListener(v -> onCloseClick(v));

            imageView = findViewById(R.id.img_content);
            // The firework is captured by the lambda, so every touch checks the buttons of the
            // firework shown at creation.
            imageView.setOnTouchListener((v, event) -> handleImageTouch(firework, v, event));

            // firework.resource must be non-null here, because its url is read directly.
            loadImage(firework.resource.url);
        } else {
            // With an unusable host or data, the fragment takes the same registerFragment(this)
            // path as a close click and shows nothing.
            registerFragment(this);
            Logger2.i("ImageFragment", "ImageFragment invalid params "
                    + getActivity() + ", " + showInfo);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_firework_img;
    }

    private void onCloseClick(View v) {
        registerFragment(this);
    }

    private boolean handleImageTouch(Firework firework, View v, MotionEvent event) {
        // Only ACTION_DOWN is tested, so a button fires as soon as the finger lands; move and up
        // events are consumed but ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int width = imageView.getWidth();
            int height = imageView.getHeight();

            float x = event.getX();
            float y = event.getY();

            // Button bounds are relative to the image size; the first button containing the touch wins
            ArrayList<FireworkButton> buttons = firework.fireworkButtons;
            if (buttons != null && !buttons.isEmpty()) {
                for (final FireworkButton button : buttons) {
                    // Example: x1 = 0.1, x2 = 0.4 on a 500 px wide image gives left = 50 and right
                    // = 200; the int cast truncates any fraction.
                    int left = (int) (button.x1 * width);
                    int right = (int) (button.x2 * width);

                    int top = (int) (button.y1 * height);
                    int bottom = (int) (button.y2 * height);

                    // Edges count as inside, and the list order decides which of two overlapping
                    // buttons is hit.
                    if (x >= left && y >= top && x <= right && y <= bottom) {
                        registerButtonFragment(this, button);

                        BaseActivity baseActivity = ((BaseActivity) getActivity());
                        String schema = button.jumpUrl;
                        SourceInfo sourceInfo = new SourceInfo();
                        sourceInfo.setSource("firework");
                        SchemaController.jumpWithHint(baseActivity, schema, sourceInfo);
                        // The loop stops after the first hit, so one touch triggers at most one
                        // jump.
                        break;
                    }
                }
            }
        }
        // Every touch is consumed, including those that miss all buttons.
        return true;
    }

    private void loadImage(String url) {
        Glide.with(ContextUtils.getSafeContext(getContext()))
                .load(url)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Returns early when isDetached() is true, leaving the view and firework
                        // state untouched.
                        if (isDetached()) {
                            return;
                        }
                        disableFirework();

                        imageView.setImageDrawable(resource);
                        // Nothing in a SimpleTarget starts an animated drawable such as a GIF, so
                        // it is started here after being set.
                        if (resource instanceof Animatable) {
                            ((Animatable) resource).start();
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (isDetached()) {
                            return;
                        }
                        // Failure takes the opposite call to success: enableFirework instead of
                        // disableFirework.
                        enableFirework();
                    }
                });
    }
}
