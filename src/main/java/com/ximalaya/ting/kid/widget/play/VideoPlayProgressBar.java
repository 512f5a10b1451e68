/*
 * Draws a horizontal seek bar: a remaining track, a buffered track, a played track, dot markers
 * for play points and a thumb bitmap, in a view whose height equals the thumb's width. Position
 * and duration share one unit, and progressToX maps them to x. The draw helpers clamp that x so
 * the tracks run between the thumb's half-widths. The touch listener turns touch x back into a
 * position, caps it at the smallest stop point and reports the seek to the OnSeekListener. While a
 * touch is in progress, external setPosition calls are ignored so playback updates don't move the
 * thumb under the finger.
 */
package com.ximalaya.ting.kid.widget.play;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.kid.ScreenUtils;
import com.miroria.pad.tingkid.R;

import java.util.List;
import java.util.TreeSet;

public class VideoPlayProgressBar extends View implements PlayProgressBar {

    private Paint remainPaint;

    private Paint bufferPaint;

    private Paint playedPaint;

    private Paint playPointPaint;

    /**
     * Total length, in the same unit as position; when it is zero every position maps to x 0.
     */
    private int duration;

    private int position;

    private OnSeekListener seekListener;

    /**
     * Sorted stop points; only the smallest is used: any seek at or past it is pulled back to it.
     */
    private TreeSet<Integer> stopPoints;

    /**
     * Sorted, duplicate-free play point markers; drawPlayPoints divides each by 1000 before
     * comparing it with duration.
     */
    private TreeSet<Integer> playPoints;

    private Bitmap cursorBitmap;

    private Paint cursorPaint;

    /**
     * True for the length of a touch; while set, setPosition does nothing.
     */
    private boolean seeking = false;

    private float lastTouchX;
    private int seekStartPosition;
    private boolean seekingBackward;

    private int barHeight;
    private int barWidth;

    private int playPointRadius;
    private int bufferingPercent;

    private int thumbWidth;
    /**
     * Thumb bounds in x, refreshed in drawCursor and used by ACTION_DOWN to tell a press on the
     * thumb from a tap elsewhere on the bar.
     */
    private float thumbLeft;
    private float thumbRight;
    private int thumbHalfWidth;
    private float centerY;

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (seekListener != null) {
                        seekListener.onSeekStart();
                    }
                    seeking = true;
                    seekStartPosition = position;
                    lastTouchX = e.getX();
                    // A press on the thumb keeps the current position; a press elsewhere jumps
                    // there. With barWidth 600 and duration 120000, x 150 gives 150/600*120000 =
                    // 30000; a stop point at 20000 turns that into 20000.
                    if (e.getX() >= thumbLeft && e.getX() <= thumbRight) {
                        //按在滑块上，不跳转
                    } else {
                        int newPosition = (int) ((e.getX() / barWidth) * duration);//计算新位置，判断stopPoint
                        if (!stopPoints.isEmpty() && stopPoints.first() <= newPosition) {
                            newPosition = stopPoints.first();
                        }
                        setPositionInner(newPosition);
                    }
                    if (seekListener != null) {
                        seekListener.onPreSeek(position, duration);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    seekingBackward = e.getX() - lastTouchX < 0;
                    // The position changes only after the finger has moved more than 10 px from
                    // the last applied x, which filters jitter.
                    if (Math.abs(e.getX() - lastTouchX) > 10) {
                        //move distance
                        lastTouchX = e.getX();
                        int newPosition = (int) ((e.getX() / barWidth) * duration);
                        if (!stopPoints.isEmpty() && stopPoints.first() <= newPosition) {
                            newPosition = stopPoints.first();
                        }
                        setPositionInner(newPosition);
                    }
                    if (seekListener != null) {
                        seekListener.onPreSeek(position, duration);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // The release uses the final x even if the last move fell under the 10 px
                    // threshold.
                    int newPosition = (int) ((e.getX() / barWidth) * duration);
                    if (!stopPoints.isEmpty() && stopPoints.first() <= newPosition) {
                        // A stop point reached on release is removed from the set, so the next
                        // seek can pass it; down and move only apply it.
                        newPosition = stopPoints.pollFirst();
                    }
                    setPositionInner(newPosition);
                    seeking = false;
                    if (seekListener != null) {
                        seekListener.onSeek(position, duration);
                    }
            }
            // Consuming every event keeps the whole gesture, from down to up, on this view.
            return true;
        }
    };

    /**
     * x of the current position along the full bar width, before any thumb clamping.
     */
    private float getBackwardLen() {
        return progressToX(position);
    }

    public VideoPlayProgressBar(Context context) {
        this(context, null);
    }

    public VideoPlayProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VideoPlayProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stopPoints = new TreeSet<>();
        playPoints = new TreeSet<>();
        init(context, attrs);
    }

    private void drawProgress(Canvas canvas) {
        // The played track runs from the left thumb half-width to the current x, with x clamped to
        // [thumbHalfWidth, barWidth - thumbHalfWidth].
        canvas.drawLine(thumbHalfWidth, centerY, Math.min(Math.max(thumbHalfWidth, getBackwardLen()), barWidth - thumbHalfWidth), centerY, playedPaint);
    }

    private void drawBuffering(Canvas canvas) {
        if (bufferingPercent == 0) {
            return;
        }
        // Uses integer arithmetic: 50 percent with barWidth 600 and thumbHalfWidth 20 gives
        // 50*580/100 = 290, then clamped to the track range. Zero percent draws nothing.
        float end = Math.min(Math.max(thumbHalfWidth, bufferingPercent * (barWidth - thumbHalfWidth) / 100), barWidth - thumbHalfWidth);
        canvas.drawLine(thumbHalfWidth, centerY, end, centerY, bufferPaint);
    }

    private void drawCursor(Canvas canvas) {
        // Stores the thumb bounds for hit testing, so the touch listener sees valid bounds only
        // after a first draw.
        thumbLeft = cursorOffset(thumbWidth);
        thumbRight = (thumbLeft + thumbWidth);
        canvas.drawBitmap(cursorBitmap, thumbLeft, 0, cursorPaint);
    }

    private void drawRemaining(Canvas canvas) {
        // The remaining track runs from the current x, clamped into the track, to the right end;
        // it is drawn first so the other layers cover it.
        float start = Math.max(getBackwardLen(), thumbHalfWidth);
        start = Math.min(barWidth - thumbHalfWidth, start);
        canvas.drawLine(start, centerY, barWidth - thumbHalfWidth, centerY, remainPaint);
    }

    private void drawPlayPoints(Canvas canvas) {
        for (Integer playPoint : playPoints) {
            // Skips markers at or below 0, markers whose value divided by 1000 reaches duration,
            // and markers whose mapped x is not positive.
            if (playPoint > 0 && playPoint / 1000 < duration) {
                float x = playPointX(playPoint / 1000, 2 * (float) playPointRadius);
                if (x > 0) {
                    canvas.drawCircle(x, barHeight/2f, playPointRadius, playPointPaint);
                }
            }
        }
    }

    /**
     * thumbWidth/2 ~ (barWidth - thumbWidth) + thumbWidth/2
     * pos : 0 ~ duration
     */
    private float playPointX(int pos, float radius) {
        // Squeezes the full-width x into the span between the thumb half-widths so a marker lines
        // up with the thumb centre. With barWidth 600 and thumbWidth 40, half the duration maps to
        // 300*560/600 + 20 = 300, and the end maps to 580.
        float anchorPos = progressToX(pos);
        return anchorPos * (barWidth - thumbWidth) / barWidth + thumbWidth / 2f;
    }

    /**
     * pos : 0 ~ duration
     */
    private float progressToX(int pos) {
        // Zero duration returns 0 instead of dividing by zero; positions past duration are clamped
        // to barWidth.
        if (pos == 0 || duration == 0) {
            return 0;
        } else {
            return Math.min(pos / (float)duration, 1f) * barWidth;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.VideoPlayProgressBar);
        // Styleable indices 0, 1 and 2 give the thumb drawable, the play point radius (half of 7
        // dp by default) and the played color.
        int progressColor = a.getColor(2, getResources().getColor(R.color.highlight));
        int thumbResource = a.getResourceId(0, R.drawable.ic_video_progress_cursor);
        playPointRadius = a.getDimensionPixelSize(1, ScreenUtils.dpToPx(getContext(), 7) / 2);
        a.recycle();

        float strokeWidth = ScreenUtils.dpToPx(getContext(), 2);
        playedPaint = createStrokePaint(progressColor, strokeWidth);
        remainPaint = createStrokePaint(getResources().getColor(R.color.foreground_secondary), strokeWidth);
        bufferPaint = createStrokePaint(getResources().getColor(R.color.buffering_progress), strokeWidth);
        playPointPaint = createPaint(progressColor);
        playPointPaint.setAntiAlias(true);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorBitmap = BitmapFactory.decodeResource(getResources(), thumbResource);

        // The thumb's width doubles as the bar height, so centerY is half of it and the thumb is
        // drawn from y 0.
        thumbWidth = cursorBitmap.getWidth();//thumb的width就是整个bar的height
        thumbHalfWidth = thumbWidth / 2;
        barHeight = thumbWidth;
        centerY = thumbWidth / 2f;

        setOnTouchListener(touchListener);
        // Starts at zero duration and zero position, so nothing is drawn as played until both are
        // set.
        setDuration(0);
        setPosition(0);
    }

    private Paint createStrokePaint(int color, float strokeWidth) {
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

    @Override
    public void addStopPoint(int stopPoint) {
        stopPoints.add(stopPoint);
    }

    @Override
    public void clearStopPoints() {
        stopPoints.clear();
    }

    @Override
    public Integer getCorrectPositionByStopPoint(int position) {
        // Applies the same clamp as a seek but does not remove the stop point: with stop points
        // {20000, 50000}, 30000 returns 20000 and 10000 returns 10000.
        return !stopPoints.isEmpty() && stopPoints.first() <= position ? stopPoints.first() : position;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((ViewGroup) getParent()).setClipChildren(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Call order sets the stacking: remaining, buffer, played, markers, then the thumb on top.
        drawRemaining(canvas);
        drawBuffering(canvas);
        drawProgress(canvas);
        drawPlayPoints(canvas);
        drawCursor(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to the thumb width; barWidth comes from the measured width and scales
        // every position-to-x mapping.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        barWidth = getMeasuredWidth();
    }

    @Override
    public void removeStopPoint(int stopPoint) {
        stopPoints.remove(stopPoint);
    }

    @Override
    public void setBufferingPercent(int percent) {
        bufferingPercent = percent;
        invalidate();
    }

    @Override
    public void setDuration(int duration) {
        // No redraw happens here; the new duration shows on the next invalidate, such as one from
        // setPosition.
        this.duration = duration;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Ends any seek in progress so setPosition updates apply again.
        seeking = false;
    }

    @Override
    public void setOnSeekListener(OnSeekListener l) {
        this.seekListener = l;
    }

    @Override
    public void setPlayPointQueue(List<Integer> playPoints) {
        this.playPoints.clear();
        // Replaces all markers without calling invalidate.
        this.playPoints.addAll(playPoints);
    }

    @Override
    public void setPosition(int position) {
        // Ignored during a touch; negative values become 0.
        if (seeking) {
            return;
        }
        setPositionInner(position < 0 ? 0 : position);
    }

    private float cursorOffset(float thumbWidth) {
        float backward = getBackwardLen();
        // Maps the position to the thumb's left edge within barWidth - thumbWidth. With barWidth
        // 600, thumbWidth 40 and half the duration, 300*560/600 = 280, so the thumb spans 280 to
        // 320. Offsets within 0.1 of zero snap to 0, and the second check pins the thumb at the
        // right end.
        float offset = backward * (barWidth - thumbWidth) / barWidth;
        if (offset - 1e-1f <= 0) {
            return 0;
        } else if (barWidth - thumbWidth / 2f - offset <= 0) {
            return barWidth - thumbWidth;
        } else {
            return offset;
        }
    }

    private void setPositionInner(int position) {
        // Clamps to [0, duration] and redraws; unlike setPosition, it also runs during a touch.
        if (position > duration) {
            position = duration;
        }
        this.position = position < 0 ? 0 : position;
        invalidate();
    }

}
