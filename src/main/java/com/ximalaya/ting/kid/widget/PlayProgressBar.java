/*
 * Fixed-height playback progress bar that draws the unplayed track, the buffered part, the played
 * part and a rounded time label that slides with the position. Dragging moves the position and
 * shows a second gradient label above the view. On release, the start and end positions go to the
 * OnSeekListener. setPosition is ignored during a drag, so playback updates cannot pull the
 * position from under the finger. Positions are clamped to 0..duration before being formatted and
 * redrawn.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.miroria.pad.tingkid.R;

public class PlayProgressBar extends View {

    /**
     * 播放进度条左右小逻辑
     * 拖动到左右边缘处，强行显示全部时间
     * 着色的部分，用高亮颜色显示
     */

    public interface OnSeekListener {
        /**
         * startPosition is the position when the finger went down; endPosition is the clamped
         * position at release.
         */
        void onSeek(int startPosition, int endPosition, int duration);
    }

    private int viewWidth;
    private int viewHeight;
    private float strokeHalf;
    private float centerY;
    private int[] gradientColors, gradientColorsReversed;
    /**
     * Horizontal extent of the label from the last draw; a touch down inside it does not jump the
     * position, so the label can be grabbed and dragged.
     */
    private float labelLeft, labelRight;
    /**
     * x of the last touch that moved the position, the reference for the 10 px move threshold and
     * for drag direction.
     */
    private float touchDownX;

    private int duration;
    private int position;
    private int seekStartPosition;
    /**
     * Percent of the bar, 0 to 100; 0 draws no buffer line.
     */
    private int bufferingPercent;

    private String durationText, positionText;
    private boolean movingLeft;
    private boolean isTracking = false;

    private Paint playedPaint, bufferPaint, trackPaint, gradientPaint, labelBackgroundPaint, timeTextPaint, totalTimeTextPaint, highlightTextPaint;
    private float textHeight, textBaseline;
    private Paint.FontMetrics fontMetrics;

    private float cornerRadius;
    private int textPadding;
    private int verticalPadding;
    private int topOffset;

    private OnSeekListener seekListener;
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTracking = true;
                    seekStartPosition = position;
                    touchDownX = event.getX();
                    // A tap outside the label jumps straight there via x / viewWidth * duration,
                    // e.g. x 250 on a 500 px bar with duration 300 gives 150.
                    if (event.getX() < labelLeft || event.getX() > labelRight) {
                        setPositionInner((int) (event.getX() / viewWidth * duration));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The release point sets the final position, clamped, so releasing past either
                    // edge gives 0 or duration. Tracking ends before the listener runs, so
                    // setPosition calls made inside it take effect.
                    setPositionInner((int) (event.getX() / viewWidth * duration));
                    isTracking = false;
                    if (seekListener != null) {
                        seekListener.onSeek(seekStartPosition, position, duration);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Direction is relative to the last accepted point and decides which way the
                    // drag label's gradient runs.
                    movingLeft = (event.getX() - touchDownX) < 0;
                    if (Math.abs(event.getX() - touchDownX) > 10) {
                        touchDownX = event.getX();
                        setPositionInner((int) (event.getX() / viewWidth * duration));
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Pixel length of the played part, e.g. position 60 of 240 on a 400 px bar gives 100; a zero
     * duration returns 0, avoiding a division by zero.
     */
    private float getBackwardLen() {
        if (position == 0 || duration == 0) {
            return 0;
        }
        return (float) position / duration * viewWidth;
    }

    private void drawPlayed(Canvas canvas) {
        // Ends are kept within strokeHalf of either side so the round caps stay inside the view.
        float stop = Math.min(Math.max(strokeHalf, getBackwardLen()), viewWidth - strokeHalf);
        canvas.drawLine(strokeHalf, centerY, stop, centerY, playedPaint);
    }

    private void drawBuffering(Canvas canvas) {
        if (bufferingPercent == 0) {
            return;
        }

        float stop = Math.min(Math.max(strokeHalf, bufferingPercent * (viewWidth - strokeHalf) / 100F), viewWidth - strokeHalf);
        canvas.drawLine(strokeHalf, centerY, stop, centerY, bufferPaint);
    }

    private void drawTimeLabel(Canvas canvas) {
        // The label is sized from the whole "position / duration" text plus padding on each side,
        // then drawn as two parts in two paints.
        float nativeWidth = timeTextPaint.measureText((positionText) + " / " + durationText);
        float width = nativeWidth + 2 * textPadding;

        float left = computeLabelLeft(width);
        labelLeft = left;
        float right = width + left;
        labelRight = right;

        RectF rect = new RectF(left, 0, right, viewHeight);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, labelBackgroundPaint);
        canvas.drawText(positionText, left + textPadding, textBaseline, timeTextPaint);
        canvas.drawText(" / " + durationText, left + textPadding + timeTextPaint.measureText(positionText), textBaseline, totalTimeTextPaint);
    }

    private void drawTrack(Canvas canvas) {
        float backwardLen = getBackwardLen();
        // The unplayed track starts where the played part ends; min keeps its start from passing
        // its end.
        float start = Math.max(backwardLen, strokeHalf);
        float stop = viewWidth - strokeHalf;
        float realStart = Math.min(stop, start);
        canvas.drawLine(realStart, centerY, stop, centerY, trackPaint);
    }

    private void drawHighlightLabel(Canvas canvas) {
        float nativeWidth = highlightTextPaint.measureText(positionText + " / " + durationText);
        float width = nativeWidth + 2 * textPadding;

        float left = computeLabelLeft(width);
        labelLeft = left;
        float right = left + width;
        labelRight = right;

        LinearGradient linearGradient = new LinearGradient(
                left,
                0,
                right,
                0,
                movingLeft ? gradientColorsReversed : gradientColors,
                null,
                Shader.TileMode.CLAMP
        );
        gradientPaint.setShader(linearGradient);

        RectF rect = new RectF(left, topOffset, right, topOffset + viewHeight);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, gradientPaint);
        canvas.drawText(positionText, left + textPadding, topOffset + textBaseline, highlightTextPaint);
        canvas.drawText(" / " + durationText, left + textPadding + timeTextPaint.measureText(positionText), topOffset + textBaseline, highlightTextPaint);
    }

    // Keeps the label fully inside the view at both edges
    private float computeLabelLeft(float width) {
        // The label slides across viewWidth - width in step with the played length, e.g. a 100 px
        // label on a 400 px bar at half played starts at 150; it snaps to 0 within 0.1 px of the
        // left edge.
        float backwardLen = getBackwardLen();
        float left = (viewWidth - width) * backwardLen / viewWidth;
        if (left - 0.1f <= 0) {
            return 0;
        } else if (viewWidth - width / 2f - left <= 0) {
            return viewWidth - width;
        } else {
            return left;
        }
    }

    private void setPositionInner(int position) {
        // Clamps the upper bound first and the lower bound second, so with a duration of 0 every
        // position becomes 0.
        this.position = position > duration ? duration : position;
        this.position = this.position < 0 ? 0 : this.position;
        positionText = TimeUtils.formatTime(this.position);
        this.invalidate();
    }

    private void initView() {
        int colorHighlight = getResources().getColor(R.color.highlight);
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
        int trackWidth = DensityUtil.dpToPx(getContext(), 4);
        gradientColors = new int[2];
        gradientColors[0] = Color.argb(0, 0, 0, 0);
        gradientColors[1] = Color.argb(12, 0, 0, 0);
        gradientColorsReversed = new int[2];
        gradientColorsReversed[0] = gradientColors[1];
        gradientColorsReversed[1] = gradientColors[0];

        // Half the stroke width by integer division plus one pixel, e.g. an 8 px stroke gives 5;
        // it insets the line ends.
        strokeHalf = trackWidth / 2 + 1;
        playedPaint = createStrokePaint(colorHighlight, trackWidth);
        trackPaint = createStrokePaint(getResources().getColor(R.color.foreground_secondary), trackWidth);
        bufferPaint = createStrokePaint(getResources().getColor(R.color.buffering_progress), trackWidth);
        labelBackgroundPaint = createPaint(colorHighlight);
        labelBackgroundPaint.setAntiAlias(true);
        gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);

        timeTextPaint = createPaint(getResources().getColor(R.color.primary_text_light));
        timeTextPaint.setTextSize(textSize);
        timeTextPaint.setAntiAlias(true);

        totalTimeTextPaint = createPaint(getResources().getColor(R.color.bg_progress));
        totalTimeTextPaint.setTextSize(textSize);
        totalTimeTextPaint.setAntiAlias(true);

        highlightTextPaint = createPaint(getResources().getColor(R.color.dim_foreground_light));
        highlightTextPaint.setTextSize(textSize);
        highlightTextPaint.setAntiAlias(true);

        fontMetrics = totalTimeTextPaint.getFontMetrics();
        textHeight = fontMetrics.descent - fontMetrics.ascent;
        verticalPadding = DensityUtil.dpToPx(getContext(), 4);
        textPadding = DensityUtil.dpToPx(getContext(), 8);
        // Height fits one line of text plus vertical padding, e.g. 33.2 px of text and 8 px
        // padding give 34 + 16 = 50.
        viewHeight = (int) Math.ceil(textHeight) + 2 * verticalPadding;
        centerY = viewHeight / 2F;
        cornerRadius = DensityUtil.dpToPx(getContext(), 18);
        textBaseline = (viewHeight - fontMetrics.top - fontMetrics.bottom) / 2f;
        // Puts the drag label one label height plus an 8 dp gap above the bar.
        topOffset = 0 - DensityUtil.dpToPx(getContext(), 8) - viewHeight;
        setOnTouchListener(touchListener);

        // Duration is set before position so the clamp uses 0, and both texts exist before the
        // first draw.
        setDuration(0);
        setPosition(0);
    }

    private Paint createStrokePaint(int color, int strokeWidth) {
        Paint paint = createPaint(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        return paint;
    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    public PlayProgressBar(Context context) {
        this(context, null);
    }

    public PlayProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PlayProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ViewGroup) getParent()).setClipChildren(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later calls paint over earlier ones, so the played part covers the buffer line, which
        // covers the track.
        drawTrack(canvas);
        drawBuffering(canvas);
        drawPlayed(canvas);
        drawTimeLabel(canvas);

        if (isTracking) {
            drawHighlightLabel(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to viewHeight whatever the parent asks; the measured width is kept for
        // drawing and for turning touch x into a position.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        viewWidth = getMeasuredWidth();
    }

    public void setBufferingPercent(int percent) {
        this.bufferingPercent = percent;
        invalidate();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        this.durationText = TimeUtils.formatTime(duration);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    public void setPosition(int position) {
        // Dropped, not queued, during a drag so playback updates do not fight the finger.
        if (isTracking) {
            return;
        }

        setPositionInner(position >= 0 ? position : 0);
    }
}
