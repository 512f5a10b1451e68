/*
 * Builds and plays guide steps. A ChainGuide configured with create, setToolTip, setOverlay and
 * attachTo describes one step, while a ChainGuide given a GuideSequence through play acts as the
 * player. The player walks sequence.guides by index, fills a step's missing overlay and pointer
 * from the sequence defaults, and asks the step to show itself; the step posts to its target view,
 * then adds a full-screen OverlayView and an optional TextView tooltip to the window's decor view.
 * In OVERLAY continue mode a tap on the overlay calls the player's next(); dismiss removes the
 * current step's views and the player's own.
 */
package com.velvalix.frame.diandu.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One guide step (a tooltip and overlay attached to a view), or the player of a GuideSequence.
 * The step is drawn as a layer added over the activity's content.
 */
public class ChainGuide {

    private final Activity activity;
    private GuideToolTip toolTip;
    private GuideOverlay overlay;
    private GuidePointer pointer;
    private View target;

    /**
     * Used on the player: the sequence, the index of the step shown and that step.
     */
    private GuideSequence sequence;
    private int sequenceIndex;
    private ChainGuide current;
    /**
     * Used on a step while it is on screen; both are null when nothing of this step is attached.
     */
    private OverlayView overlayView;
    private TextView toolTipView;

    private ChainGuide(Activity activity) {
        this.activity = activity;
    }

    public static ChainGuide create(Activity activity) {
        return new ChainGuide(activity);
    }

    public ChainGuide setToolTip(GuideToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    public ChainGuide setOverlay(GuideOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * Sets the view this step highlights; the step is shown when the sequence reaches it.
     */
    public ChainGuide attachTo(View view) {
        this.target = view;
        return this;
    }

    /**
     * Shows the first step of the sequence.
     */
    public void play(GuideSequence sequence) {
        this.sequence = sequence;
        this.sequenceIndex = 0;
        showStep();
    }

    /**
     * Moves to the next step; after the last one the guide is dismissed.
     */
    public void next() {
        // A guide that never had play called on it just removes whatever it shows.
        if (sequence == null) {
            dismiss();
            return;
        }
        if (current != null) {
            // The previous step's views are removed before the index moves, so after the last step
            // nothing stays on screen.
            current.remove();
        }
        sequenceIndex++;
        showStep();
    }

    /**
     * The overlay on screen, or null when nothing is shown.
     */
    public GuideOverlay getOverlay() {
        if (current != null) {
            // On the player this reports the current step's overlay; a non-null overlayView means
            // the posted layer was actually added.
            return current.overlayView != null ? current.overlay : null;
        }
        return overlayView != null ? overlay : null;
    }

    public void dismiss() {
        if (current != null) {
            current.remove();
            current = null;
        }
        remove();
    }

    private void showStep() {
        // Past the end the guide is finished: current is cleared and nothing new is shown, which
        // also covers an empty sequence.
        if (sequenceIndex >= sequence.guides.size()) {
            current = null;
            return;
        }
        ChainGuide step = sequence.guides.get(sequenceIndex);
        // Defaults fill only missing values and are written into the step, so they stay on it
        // afterwards.
        if (step.overlay == null) {
            step.overlay = sequence.defaultOverlay;
        }
        if (step.pointer == null) {
            step.pointer = sequence.defaultPointer;
        }
        current = step;
        // The player is passed only in OVERLAY mode so taps advance the sequence; in other modes
        // advancing is left to calls of next().
        step.show(sequence.continueMode == GuideSequence.ContinueMode.OVERLAY ? this : null);
    }

    private void show(final ChainGuide advanceOnTap) {
        // A step with no target shows nothing, yet stays current, so getOverlay returns null for
        // it.
        if (target == null) {
            return;
        }
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        // Posting to the target lets its size and screen position be known before the layer is
        // placed.
        target.post(new Runnable() {
            @Override
            public void run() {
                addLayer(root, advanceOnTap);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addLayer(ViewGroup root, final ChainGuide advanceOnTap) {
        // Removing first keeps a repeated show from stacking a second layer on the first.
        remove();
        Rect rect = new Rect();
        target.getGlobalVisibleRect(rect);
        int[] rootPos = new int[2];
        root.getLocationOnScreen(rootPos);
        int[] targetPos = new int[2];
        target.getLocationOnScreen(targetPos);
        // Converts the target's screen position into decor-view coordinates: root at (0,40) and
        // target at (100,340), 200x80, give the rect (100,300,300,380).
        rect.set(targetPos[0] - rootPos[0], targetPos[1] - rootPos[1],
                targetPos[0] - rootPos[0] + target.getWidth(), targetPos[1] - rootPos[1] + target.getHeight());

        overlayView = new OverlayView(activity, overlay, pointer, rect);
        // A final copy of the overlay for the touch listener.
        final GuideOverlay currentOverlay = overlay;
        overlayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-up counts as a tap, so a single touch triggers the click and the
                // advance once.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (currentOverlay != null && currentOverlay.onClickListener != null) {
                        currentOverlay.onClickListener.onClick(v);
                    }
                    if (advanceOnTap != null) {
                        advanceOnTap.next();
                    }
                }
                // Returning true consumes the touch, so views underneath get nothing; with
                // disableClick false the event goes on to them. A null overlay consumes every
                // touch.
                return currentOverlay == null || currentOverlay.disableClick;
            }
        });
        // The decor view is a FrameLayout, so FrameLayout.LayoutParams positions the layer over
        // the whole window.
        root.addView(overlayView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The tooltip is a plain TextView with fixed 16sp text and 8dp padding, added only when a
        // description is set.
        if (toolTip != null && toolTip.description != null) {
            toolTipView = new TextView(activity);
            toolTipView.setText(toolTip.description);
            toolTipView.setTextColor(toolTip.textColor);
            toolTipView.setBackgroundColor(toolTip.backgroundColor);
            toolTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int padding = dp(8);
            toolTipView.setPadding(padding, padding, padding, padding);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            placeToolTip(params, rect, root);
            root.addView(toolTipView, params);
        }
    }

    /**
     * BOTTOM puts the tooltip under the view, TOP above it; LEFT/RIGHT align its right/left edge
     * with the view; CENTER puts it in the middle of the view.
     */
    private void placeToolTip(FrameLayout.LayoutParams params, Rect rect, ViewGroup root) {
        int gravity = toolTip.gravity;
        // Exact CENTER places the tooltip in the middle of the whole window layer, regardless of
        // where the target is.
        if (gravity == Gravity.CENTER) {
            params.gravity = Gravity.CENTER;
            return;
        }
        params.gravity = Gravity.TOP | Gravity.START;
        // The horizontal mask drops the relative-direction bit, so START and END count as LEFT and
        // RIGHT here.
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // TOP places it 48dp above the target's top, clamped at 0; any other vertical value places
        // it 8dp below the bottom. At density 2, rect.top 300 gives 300 - 96 = 204.
        params.topMargin = vertical == Gravity.TOP ? Math.max(0, rect.top - dp(48)) : rect.bottom + dp(8);
        if (horizontal == Gravity.LEFT) {
            // Anchored to the end so the right margin lines the tooltip's right edge up with the
            // target's right edge.
            params.gravity = Gravity.TOP | Gravity.END;
            params.rightMargin = Math.max(0, root.getWidth() - rect.right);
        } else if (horizontal == Gravity.RIGHT) {
            params.leftMargin = rect.left;
        } else {
            // Without a horizontal side the tooltip starts 80dp left of the target's centre,
            // clamped at the left edge.
            params.leftMargin = Math.max(0, rect.centerX() - dp(80));
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the display density and truncates, so 8dp at density 2.625
        // gives 21.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    /**
     * Detaches both views if attached and clears the references; calling it again does nothing
     * more.
     */
    private void remove() {
        if (overlayView != null && overlayView.getParent() != null) {
            ((ViewGroup) overlayView.getParent()).removeView(overlayView);
        }
        if (toolTipView != null && toolTipView.getParent() != null) {
            ((ViewGroup) toolTipView.getParent()).removeView(toolTipView);
        }
        overlayView = null;
        toolTipView = null;
    }

    /**
     * Full-screen view that tints the screen, clears a hole around the target and draws the
     * pointer dot in its centre.
     */
    private static final class OverlayView extends View {
        private final GuideOverlay overlay;
        private final GuidePointer pointer;
        private final RectF hole = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        OverlayView(Context context, GuideOverlay overlay, GuidePointer pointer, Rect target) {
            super(context);
            this.overlay = overlay;
            this.pointer = pointer;
            // The hole grows by holeOffset on each side; with a null overlay it matches the target
            // exactly.
            int offset = overlay == null ? 0 : overlay.holeOffset;
            hole.set(target.left - offset, target.top - offset, target.right + offset, target.bottom + offset);
            // CLEAR turns the covered pixels transparent, which makes the hole through the tint.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A software layer gives the view its own buffer, so CLEAR leaves the hole transparent
            // rather than black.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A null overlay draws nothing, yet the view still catches touches.
            if (overlay == null) {
                return;
            }
            canvas.drawColor(overlay.backgroundColor);
            // Only ROUNDED_RECTANGLE cuts a hole; its corner radius is a quarter of the shorter
            // side, so a 200x80 hole gets 20.
            if (overlay.style == GuideOverlay.Style.ROUNDED_RECTANGLE) {
                float radius = Math.min(hole.width(), hole.height()) / 4f;
                canvas.drawRoundRect(hole, radius, radius, clearPaint);
            }
            // The pointer is a filled circle at the hole's centre, its radius given in dp.
            if (pointer != null) {
                paint.setColor(pointer.color);
                float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pointer.radiusDp, getResources().getDisplayMetrics());
                canvas.drawCircle(hole.centerX(), hole.centerY(), radius, paint);
            }
        }
    }
}
