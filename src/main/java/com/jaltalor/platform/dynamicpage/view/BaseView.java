/*
 * Base frame for dynamic-page item views: every constructor inflates the subclass layout into this
 * frame, then calls findViews and then initListeners, so subclasses find their child views before
 * wiring them. Subclasses that register this view get clicks in onClick, and the throttled
 * clickHandler routes clicks to onInnerClick. notifyItemClick hands an ItemDetail to the
 * ChildClickListener set by bindItemListener. Tracking goes to the optional ClickTrackListener
 * through traceItem and traceEvent.
 */
package com.jaltalor.platform.dynamicpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;

public abstract class BaseView extends FrameLayout implements View.OnClickListener, ItemBinder {
    protected ClickTrackListener listener;

    public BaseView(Context context) {
        super(context);
        initViews();
    }

    public BaseView(Context context, ClickTrackListener listener) {
        super(context);
        // Assigned before initViews, so the listener is already present when subclass setup runs.
        this.listener = listener;
        initViews();
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initListeners();

    protected abstract void findViews();

    /**
     * Runs inside the subclass's super() call, so subclass overrides execute before the subclass's
     * own field initializers and constructor body; fields set there still hold defaults while
     * findViews runs.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this);
        findViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {

    }

    protected void onInnerClick(View v) {

    }

    /**
     * Initialized before any BaseView constructor body calls initViews, so subclasses may attach
     * it in initListeners; it forwards throttled clicks to onInnerClick.
     */
    protected ThrottledClickListener clickHandler = new ThrottledClickListener() {

        @Override
        protected void onThrottledClick(View v) {
            BaseView.this.onInnerClick(v);
        }
    };

    public static void loadImage(ImageView target, String url, int filletRadius, int width, int height, int placeholderDrawableId) {
        // An empty or null URL shows the placeholder at once; otherwise Glide loads the URL with
        // the same drawable as placeholder and error image.
        if (TextUtils.isEmpty(url)) {
            target.setImageResource(placeholderDrawableId);
        } else {
            GlideImageLoader.GlideBuild builder = GlideImageLoader.forView(target);
            builder.setUrl(url);
            builder.placeholder(placeholderDrawableId);
            builder.error(placeholderDrawableId);
            builder.into(target);
        }
    }

    /**
     * Sets text to text view and makes it visible, or hides it if text empty.
     *
     * @param textView text view
     * @param text     text to set
     * @return true if text not empty
     */
    public static boolean setTextOrHide(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            setVisibleOrGone(textView, false);
            return false;
        }
        textView.setText(text);
        setVisibleOrGone(textView, true);
        return true;
    }

    protected static void setImageOrHide(ImageView imageView, int id) {
        // Zero or negative ids hide the view with INVISIBLE, which keeps its space, unlike
        // setTextOrHide, which uses GONE.
        if (id <= 0) {
            imageView.setVisibility(INVISIBLE);
        } else {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(id);
        }
    }

    private static void setVisibleOrGone(View view, boolean visible) {
        // Null views are ignored, and visibility changes only when it differs; hiding turns only a
        // VISIBLE view GONE, so an INVISIBLE view stays INVISIBLE.
        if (view == null) return;
        if (visible) {
            if (view.getVisibility() != VISIBLE) view.setVisibility(VISIBLE);
        } else {
            if (view.getVisibility() == VISIBLE) view.setVisibility(GONE);
        }
    }

    private ChildClickListener clickListener;

    /**
     * Adapter position supplied by bindItemListener and reported with every click that
     * notifyItemClick forwards.
     */
    private int clickPosition;

    @Override
    public void bindItemListener(ChildClickListener clickListener, int position) {
        this.clickListener = clickListener;
        this.clickPosition = position;
    }

    public void notifyItemClick(View view, ItemDetail itemDetail) {
        // Does nothing until bindItemListener has supplied a listener; the detail is stored as a
        // view tag so the listener can read it from the clicked view.
        if (null != clickListener) {
            view.setTag(R.id.jaltalor_dynpage_click_item, itemDetail);
            clickListener.onChildClick(view, clickPosition);
        }
    }

    public void traceItem(View view, int pageType, String source, ItemDetail detail, long exposureDuration) {
        if (detail != null) {
            traceEvent(view, pageType, source, detail.getTitle(), detail.getLink(), exposureDuration);
        }
    }

    public void traceEvent(View view, int pageType, String source, String title, String link, long exposureDuration) {
        // Without a ClickTrackListener, as with the constructors that take none, tracking events
        // are dropped.
        if (null != listener) {
            listener.onClickTrack(view, pageType, source, title, link, exposureDuration);
        }
    }

    public void setExposureCallback(View view, ExposureListener.ExposureCallback callback) {
        // Views that don't implement ExposureListener get no callback and raise no error.
        if (view instanceof ExposureListener) {
            ExposureListener target = (ExposureListener) view;
            target.setExposureCallback(callback);
        }
    }

}
