/*
 * Shows one image beside the text, taken from a resource, from a downloaded URL, or from two
 * downloaded URLs merged into one drawable, with an optional fixed size read from XML. Every
 * setter ends in setDrawableAt, which puts the drawable on one side (1 left, 2 top, 3 right, 4
 * bottom), clears the other three and applies the fixed bounds. URL loads record the URLs, side,
 * fallback resource and mode (1 single, 2 dual) and keep their download handles in a composite
 * disposable. Detaching disposes and drops it; attaching again with no drawable shown re-runs the
 * recorded load. An empty or failed download falls back to the resource id when it is positive.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.appcompat.widget.AppCompatTextView;

import com.jaltalor.platform.dynamicpage.utils.DrawableUtils;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.baseutils.CompletionGate;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class DrawableTextView extends AppCompatTextView {

    /**
     * Fixed pixel size for compound drawables; 0 in either dimension leaves drawable bounds
     * untouched.
     */
    private int drawableWidth;
    private int drawableHeight;
    private CompositeDisposable disposables;
    private Pair<String, String> drawableUrls;
    private int drawableMode;
    private int fallbackResId;
    private int drawablePosition;

    public DrawableTextView(Context context) {
        super(context);
        // Defaults to single-image mode on the left; onAttachedToWindow only reloads once a URL
        // load has set drawableUrls.
        drawableMode = 1; // 显示一个自定义图片
        drawablePosition = 1; // 左侧
        readAttributes(context, null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawableMode = 1;
        drawablePosition = 1;
        readAttributes(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawableMode = 1;
        drawablePosition = 1;
        readAttributes(context, attrs);
    }

    private void applyCompoundBounds() {
        // Without both dimensions from XML, the drawables keep the bounds they were given.
        if (drawableWidth == 0 || drawableHeight == 0) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {
        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
        // Styleable index 1 is width and index 0 is height; a missing attribute reads as 0.
        drawableWidth = a.getDimensionPixelSize(1, 0);
        drawableHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    /**
     * 读取双张图片
     */
    public void setDualDrawableTop(String drawableUrl1, String drawableUrl2) {
        // -1 means no fallback: if either URL is empty or a download fails, the current drawable
        // stays as it is.
        loadDualDrawables(2, drawableUrl1, drawableUrl2, -1);
    }

    public Drawable getDrawable() {
        Drawable[] drawables = getCompoundDrawables();
        // Scans left, top, right, bottom and returns the first one set; setDrawableAt keeps only
        // one side, so that one is usually the only drawable.
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                return drawable;
            }
        }
        return null;
    }

    public void setDrawableLeft(int resId) { // resource id
        setDrawableLeft(androidx.core.content.ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDrawableLeft(Drawable drawable) {
        setDrawableAt(1, drawable);
    }

    public void setDrawableRight(int resId) {
        setDrawableRight(androidx.core.content.ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDrawableRight(Drawable drawable) {
        setDrawableAt(3, drawable);
    }

    public void setDrawableTop(int resId) {
        setDrawableTop(androidx.core.content.ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDrawableTop(Drawable drawable) {
        setDrawableAt(2, drawable);
    }

    public void setDrawableBottom(int resId) {
        setDrawableBottom(androidx.core.content.ContextCompat.getDrawable(getContext(), resId));
    }

    public void setDrawableBottom(Drawable drawable) {
        setDrawableAt(4, drawable);
    }

    public void setDrawableLeftUrl(String url, int resId) {
        loadDrawableFromUrl(1, url, resId);
    }

    public void setDrawableTopUrl(String url, int resId) {
        loadDrawableFromUrl(2, url, resId);
    }

    /**
     * 双张图，使用默认图片做兜底保护
     */
    public void setDualDrawableTopWithFallback(String drawableUrl1, String drawableUrl2, int resId) {
        loadDualDrawables(2, drawableUrl1, drawableUrl2, resId);
    }

    private void applyMergedDrawable(CompletionGate.IndexedSlot<Drawable> slot1, CompletionGate.IndexedSlot<Drawable> slot2,
                                     int gravity, int resId) {
        // A failed download leaves its slot null, so the pair is replaced by the fallback resource
        // instead of half a composite.
        if (slot1.getValue() == null || slot2.getValue() == null) {
            setDrawableFromResource(gravity, resId);
            return;
        }
        setDrawableAt(gravity, DrawableUtils.combine(slot1.getValue(), slot2.getValue()));
        // Re-applies the current selected state after the new drawable is installed.
        setSelected(isSelected());
    }

    private void setDrawableFromResource(int gravity, int default_id) {
        // Ids of 0 or below, such as the -1 from setDualDrawableTop, skip the update and keep the
        // drawable already shown.
        if (default_id > 0) {
            setDrawableAt(gravity, androidx.core.content.ContextCompat.getDrawable(getContext(), default_id));
        }
    }

    // position: 1 left, 2 top, 3 right, 4 bottom
    private void setDrawableAt(int gravity, Drawable drawable) {
        // Only the chosen side gets the drawable and the other three are cleared, so setting a
        // left image removes a top one.
        setCompoundDrawables(
                gravity == 1 ? drawable : null,
                gravity == 2 ? drawable : null,
                gravity == 3 ? drawable : null,
                gravity == 4 ? drawable : null
        );
        // setCompoundDrawables uses the drawable's own bounds, so the fixed size is applied
        // afterwards.
        applyCompoundBounds();
        invalidate();
    }

    private void loadDrawableFromUrl(int gravity, String url, int defId) {
        // An empty URL goes straight to the fallback and records no state, so a later attach will
        // not retry it.
        if (TextUtils.isEmpty(url)) {
            setDrawableFromResource(gravity, defId);
            return;
        }
        if (disposables == null) {
            disposables = new CompositeDisposable();
        } else {
            // Disposes the handles of downloads started by an earlier load, so only the latest
            // request stays tracked.
            disposables.clear();
        }
        drawablePosition = gravity;
        fallbackResId = defId;
        drawableMode = 1;
        // Single mode stores an empty second URL; only the first one is used on reattach.
        drawableUrls = new Pair<>(url, "");
        Disposable disposable = GlideImageLoader.downloadFileWithListener(
                getContext(),
                url,
                new GlideImageLoader.GlideDownloadListener() {
                    @Override
                    public void onDownloadFile(File file) {
                        // Builds the drawable from the downloaded file's path on disk.
                        setDrawableAt(gravity, new BitmapDrawable(file.getAbsolutePath()));
                    }

                    @Override
                    public void onFailure() {
                        setDrawableFromResource(gravity, defId);
                    }
                });
        disposables.add(disposable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-applies the fixed bounds on every measure pass.
        applyCompoundBounds();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Drawable current = getDrawable();
        // When a drawable is already showing, nothing reloads; this path covers a view detached
        // before its download finished, whose handles onDetachedFromWindow disposed.
        if (current != null) {
            return;
        }
        if (drawableMode == 1 && drawableUrls != null) {
            loadDrawableFromUrl(drawablePosition, drawableUrls.first, fallbackResId);
            return;
        }
        if (drawableMode == 2 && drawableUrls != null) {
            loadDualDrawables(drawablePosition, drawableUrls.first, drawableUrls.second, fallbackResId);
        }
    }

    /**
     * 双张图片下载，图片合成+失败保护
     */
    private void loadDualDrawables(int gravity, String urlA, String urlB, int defId) {
        // Both URLs are required; with either missing, only a positive fallback id is shown and no
        // state is recorded.
        if (TextUtils.isEmpty(urlA) || TextUtils.isEmpty(urlB)) {
            if (defId > 0) {
                setDrawableFromResource(gravity, defId);
            }
            return;
        }
        drawablePosition = gravity;
        drawableMode = 2;
        fallbackResId = defId;
        drawableUrls = new Pair<>(urlA, urlB);

        if (disposables == null) {
            disposables = new CompositeDisposable();
        } else {
            disposables.clear();
        }
        CompletionGate.IndexedSlot<Drawable> slot1 = new CompletionGate.IndexedSlot<>(1);
        CompletionGate.IndexedSlot<Drawable> slot2 = new CompletionGate.IndexedSlot<>(2);

        final CompletionGate completionGate = new CompletionGate(
                () -> applyMergedDrawable(slot1, slot2, gravity, defId),
                slot1,
                slot2
        );
        Disposable disposable1 = GlideImageLoader.downloadFileWithListener(
                getContext(),
                urlA,
                new GlideImageLoader.GlideDownloadListener() {
                    @Override
                    public void onDownloadFile(File file) {
                        slot1.setValue(new BitmapDrawable(file.getAbsolutePath()));
                        // Each slot is marked done whether its download succeeds or fails; on
                        // failure its value stays null and applyMergedDrawable falls back.
                        completionGate.markDone(slot1);
                    }

                    @Override
                    public void onFailure() {
                        completionGate.markDone(slot1);
                    }
                });
        disposables.add(disposable1);
        Disposable disposable2 = GlideImageLoader.downloadFileWithListener(
                getContext(),
                urlB,
                new GlideImageLoader.GlideDownloadListener() {
                    @Override
                    public void onDownloadFile(File file) {
                        slot2.setValue(new BitmapDrawable(file.getAbsolutePath()));
                        completionGate.markDone(slot2);
                    }

                    @Override
                    public void onFailure() {
                        completionGate.markDone(slot2);
                    }
                });
        disposables.add(disposable2);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (disposables != null) {
            disposables.clear();
            // Dropped so that the next load creates a new composite.
            disposables = null;
        }
    }

}
