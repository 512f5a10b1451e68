/*
 * Draws lyrics centered in the view, with an optional title and subtitle above them, a horizontal
 * time line flanked by mirrored paw images, and one highlighted current row. On the first draw
 * with data, the caller's lines are wrapped into one LrcLine per visual row, and each carries an
 * LrcRow with its height and spacing. scrollOffset is the shared vertical origin: onDraw copies it
 * into drawY, and each draw method records its row's yPosition and advances drawY, which scrolling
 * and dragging then read. Auto scroll posts a runnable that animates to the next row. Drags switch
 * to SEEKING, track pendingRow and commit it on release.
 */
package com.ximalaya.ting.kid.widget.lyric;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class LrcView extends View implements ILrcView {

    private String TAG = "LrcView";
    /**
     * Drawn when the row list is empty, until replaced through setLrcViewMessage or
     * setNoDataMessage.
     */
    private static final String NO_DATA_MESSAGE = "加载歌词中...";
    /**
     * Milliseconds of auto-scroll delay per character of a row's text; a 10-character row waits
     * 4000 ms before the next row.
     */
    private static final int SCROLL_INTERVAL = 400;
    /**
     * Extra delay added only when auto scroll starts, so a 10-character first row waits 5000 ms.
     */
    private static final int START_SCROLL_INTERVAL = 1000;
    /**
     * Pixels of vertical travel from the press point that a touch must exceed to count as a drag.
     */
    private static final int MOVE_DISTANCE_THRESHHOLD = 5;

    /**
     * Set by layoutRows when the estimated content height is below the measured view height;
     * canScroll returns its negation.
     */
    private boolean fitsInView;
    /**
     * String.matches needs a whole-string match, so the surrounding wildcards make this true
     * whenever any ASCII letter appears, which selects word-based masking.
     */
    private String latinPattern = ".*[a-zA-Z].*";

    /**
     * Holds the caller's lines until layoutRows replaces it with one entry per wrapped row;
     * currentRow and pendingRow index the laid-out list.
     */
    private List<LrcLine> lrcRows;

    /**
     * paints
     */
    private LrcPaints lrcPaint;

    /**
     * style flags
     */
    private int styleFlags = STYLE_HIGHLIGHT | STYLE_SHOW_TIME_LINE | STYLE_SHOW_PAWS;

    /**
     * derive text size from view height
     */
    private Boolean textSizeAutomatic = false;
    /**
     * Captures the original lineSpacing once, because automatic mode overwrites lineSpacing and
     * the size formula would otherwise feed on its own output.
     */
    private Integer autoBaseLineSpacing;
    private String noDataMessage = NO_DATA_MESSAGE;

    private String subTitle, title;

    private Bitmap pawBitmap;
    /**
     * A horizontally mirrored copy made in init and drawn at the right edge.
     */
    private Bitmap flippedPawBitmap;
    private int pawWidth, pawHeight;

    /**
     * Each run animates to the row after currentRow and then reposts itself with a delay based on
     * that row's length, forming a chain that lasts until the list ends.
     */
    private Runnable scrollRunnable = new Runnable() {

        @Override
        public void run() {
            // currentRow changes only when a scroll animation ends, so each step targets the row
            // after the last completed one.
            int currentIndex = currentRow + 1;

            if (lrcRows != null && currentIndex < lrcRows.size()) {
                scrollToRow(currentIndex);

                String text = lrcRows.get(currentIndex).getRow().text;

                // Blank separator rows hold a single space and keep the chain going; only an empty
                // string ends it.
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                postDelayed(scrollRunnable, text.length() * SCROLL_INTERVAL);
            }
        }
    };

    /**
     * 手动滚动的逻辑
     */
    private float downY = 0;
    /**
     * Y of the previous move event, so handleDrag applies incremental deltas while downY keeps the
     * press point for threshold checks.
     */
    private float lastTouchY = 0;
    /**
     * Index into the laid-out rows that is highlighted in NORMAL state.
     */
    private int currentRow = 0;
    /**
     * Row under the time line while seeking; it becomes currentRow when a qualifying drag is
     * released.
     */
    private int pendingRow = 0;
    /**
     * push this offset to draw scrolled text
     */
    private float scrollOffset = 0;

    /**
     * 当前draw的Y值
     */
    private float drawY = 0;
    /**
     * auto scrolling enabled
     */
    private boolean autoScrolling;
    /**
     * Baseline of the first lyric row with nothing scrolled, and the line the last text row may
     * not be dragged above.
     */
    private float lastY;
    /**
     * Y of the time line and paw images, equal to the header height or a third of the view height.
     */
    private float timeLineY;

    /**
     * Cleared by setLrcData so wrapping runs on the next draw, when the view width is known.
     */
    private Boolean layoutDone = false;

    public LrcView(Context context) {
        super(context);
        init(context);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Paints are built here so isReady holds from the first draw, and the paw size is needed by
     * layoutRows to compute the wrap width.
     */
    private void init(Context context) {
        lrcPaint = new LrcPaints();
        lrcPaint.initPaints();
        pawBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_record_page_cat_paw);
        pawWidth = pawBitmap.getWidth();
        pawHeight = pawBitmap.getHeight();

        Matrix mx = new Matrix();
        // A scale of -1 on x mirrors the image, and createBitmap applies the matrix to build the
        // flipped copy.
        mx.setScale(-1, 1);
        flippedPawBitmap = Bitmap.createBitmap(pawBitmap, 0, 0, pawWidth, pawHeight, mx, true);
    }

    /**
     * Returns touch and scroll positions to zero; a zero scrollOffset is then replaced with the
     * first-row baseline by updateYPositions.
     */
    private void reset() {
        downY = 0;
        lastTouchY = 0;
        currentRow = 0;
        pendingRow = 0;
        scrollOffset = 0;
        drawY = 0;
    }

    /**
     * init rows with data
     *
     */
    private void layoutRows(List<LrcLine> lrcRows) {
        // Paints are rebuilt first so measurements use the current, possibly automatic, text size.
        refreshLayout();
        if (isListEmpty(lrcRows)) {
            return;
        }

        List<LrcLine> newList = new ArrayList<LrcLine>();
        int totalH = 0;
        int index = 0;
        int lineNumber = 0;
        // Width minus both paws, scaled to six sevenths in integer math; a width of 700 with
        // 50-pixel paws gives 600 * 6 / 7 = 514.
        float availableWidth = (this.getWidth() - pawWidth * 2) * 6 / 7;
        for (LrcLine lrcData : lrcRows) {
            String text = lrcData.getText();
            // Non-blank source lines are wrapped, and each piece becomes its own entry that keeps
            // the full source text, so hasText stays true for every piece.
            if (!TextUtils.isEmpty(text.trim())) {
                List<String> rows = splitLines(text, lrcPaint.normalPaint, availableWidth);
                for (int i = 0; i < rows.size(); i++) {
                    String row = rows.get(i);
                    LrcLine rawData = new LrcLine(text);
                    int height = measureTextHeight(lrcPaint.normalPaint, row);
                    rawData.height = height;
                    // index runs across all rows; lineNumber counts only non-blank source lines
                    // and later drives alternate-line masking.
                    LrcRow newRow = new LrcRow(index++, lineNumber, row, height, getLrcSetting().lineSpacing);
                    newRow.firstOfLine = i == 0;
                    rawData.setRow(newRow);
                    newList.add(rawData);
                    totalH += height + getLrcSetting().lineSpacing;
                }
                // Incremented once per source line after all its pieces, so wrapped pieces share
                // one lineNumber.
                lineNumber++;
            } else {
                // A blank source line becomes a single-space row twice the height of "A", which
                // acts as a gap between stanzas.
                LrcLine rawData = new LrcLine(text);
                int height = 2 * measureTextHeight(lrcPaint.normalPaint, "A");
                rawData.height = height;
                rawData.setRow(new LrcRow(index++, 0, " ", height, getLrcSetting().lineSpacing));
                newList.add(rawData);
                totalH += height + getLrcSetting().lineSpacing;
            }
        }

        // The header allowance is added whether or not a title or subtitle is set, so the fit test
        // assumes room for both.
        totalH += fontHeight(lrcPaint.subtitlePaint.getFontMetrics());
        totalH += (int) getLrcSetting().paddingTop * 2;
        totalH += fontHeight(lrcPaint.subtitlePaint.getFontMetrics());
        totalH += (int) getLrcSetting().paddingBottom * 2;
        fitsInView = totalH < this.getMeasuredHeight();
        // From here on the laid-out list replaces the caller's list.
        this.lrcRows = newList;
    }

    private void refreshLayout() {
        if (textSizeAutomatic) {
            // For example, height 800 and an original spacing of 10 give a size of 40 - 10 = 30,
            // and the spacing then becomes 30 as well.
            if (autoBaseLineSpacing == null) {
                autoBaseLineSpacing = getLrcSetting().lineSpacing;
            }
            int textSizeToFitScreen = getViewHeight() / 20 - autoBaseLineSpacing;
            getLrcSetting().textSize = textSizeToFitScreen;
            getLrcSetting().activeTextSize = textSizeToFitScreen;
            getLrcSetting().lineSpacing = textSizeToFitScreen;
        }
        // Rebuilding also resets the subtitle paint, which updateYPositions and onDraw recolor and
        // resize for each header line.
        lrcPaint.initPaints();
    }

    private Boolean isListEmpty(List<?> list) {
        return null == list || list.size() == 0;
    }

    /**
     * The header height is computed with the same sizes onDraw uses. For example, with a header of
     * 120, descent 10 and ascent -30, lastY becomes 120 - 10 + 20 = 130, which centers the first
     * row's text box on the time line.
     */
    private void updateYPositions() {
        Paint.FontMetrics fmNormal = lrcPaint.normalPaint.getFontMetrics();
        int lastY = 0;

        if (!TextUtils.isEmpty(title)) {
            lrcPaint.subtitlePaint.setColor(getLrcSetting().backgroundColor);
            lrcPaint.subtitlePaint.setTextSize(getLrcSetting().highlightTextSize);
            lastY += fontHeight(lrcPaint.subtitlePaint.getFontMetrics());
            lastY += (int) getLrcSetting().paddingTop * 2;
        }

        if (!TextUtils.isEmpty(subTitle)) {
            lrcPaint.subtitlePaint.setColor(getLrcSetting().indicatorColor);
            lrcPaint.subtitlePaint.setTextSize(getLrcSetting().seekingTextSize);
            lastY += fontHeight(lrcPaint.subtitlePaint.getFontMetrics());
            lastY += (int) getLrcSetting().paddingBottom * 2;
        }

        // With no title or subtitle, the time line sits a third of the way down the view.
        if (lastY == 0) {
            lastY = this.getHeight()/3;
        }
        this.lastY = lastY;
        this.timeLineY = lastY;
        this.lastY -= fmNormal.descent;
        this.lastY += (fmNormal.descent - fmNormal.ascent) / 2;
        // The clamp keeps the first row from being pulled below its resting baseline under the
        // time line.
        this.scrollOffset = Math.min(this.scrollOffset, this.lastY);
        // After reset the offset is 0, so the first row starts exactly at lastY.
        if (this.scrollOffset == 0) {
            this.scrollOffset = this.lastY;
        }
    }

    /**
     * Wraps greedily by character count that fits the width, not at word boundaries; 25 characters
     * with 10 fitting per row give pieces of 10, 10 and 5.
     */
    private List<String> splitLines(String src, Paint paint, float availableWidth) {
        List<String> result = new ArrayList<String>();
        if (TextUtils.isEmpty(src)) {
            return result;
        }

        int pos = paint.breakText(src, true, availableWidth, null);
        result.add(src.substring(0, pos));
        String srcRemain = src.substring(pos);
        while (srcRemain.length() > 0) {
            int index = paint.breakText(srcRemain, true, availableWidth, null);
            //防止出现多一个空行的情况
            if (index > 0) {
                result.add(srcRemain.substring(0, index));
            }
            srcRemain = srcRemain.substring(index);
        }
        return result;
    }

    /**
     * Ignored while seeking, and index must be within the laid-out list because get is called on
     * it.
     */
    public void scrollToRow(final int index) {
        if (isListEmpty(this.lrcRows)) {
            return;
        }
        if (lrcPaint.scrollState != LyricScrollState.NORMAL) {
            return;
        }
        if (animating) {
            if (null != animator) {
                animator.cancel();
                animating = false;
            }
        }
        animateScrollTo(lrcRows.get(index), index);
    }

    private ValueAnimator animator;
    /**
     * Duration in milliseconds of each row-to-row scroll animation.
     */
    private int animDuration = 400;

    /**
     * @param row for callback when finish animation
     */
    private void animateScrollTo(LrcLine commitRow, final int row) {
        // currentRow is committed only in onAnimationEnd, so the highlight stays on the old row
        // while the animation runs.
        if (row == currentRow) {
            return;
        }
        if (commitRow == null) {
            return;
        }

        if (lrcRows == null || currentRow >= lrcRows.size()) {
            return;
        }

        LrcRow lrcRow = commitRow.getRow();
        final float deltaY = this.getTimeLineYPosition() + this.getLrcSetting().activeTextSize / 2 - lrcRow.yPosition;
        // Captured so each update sets an absolute offset from the start instead of adding to the
        // previous frame.
        final float startOffset = scrollOffset;
        if (null != animator) {
            // Cancelling fires the old animation's end listener, which commits that animation's
            // target row and clears the field before the new animator is assigned.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, deltaY);
        animator.setDuration(animDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curOffset = (Float) animation.getAnimatedValue();
                scrollOffset = startOffset + curOffset;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Committing at the end makes onDraw highlight the target row only once it has
                // arrived.
                currentRow = row;
                animator = null;
                invalidate();
                animating = false;
            }
        });
        animating = true;
        animator.start();
    }

    private Boolean animating = false;

    /**
     * Requires a non-null row list, because its size is read directly.
     */
    public void startAutoScroll() {
        autoScrolling = true;
        if (currentRow < lrcRows.size()) {
            String text = lrcRows.get(currentRow).getRow().text;
            if (TextUtils.isEmpty(text)) {
                return;
            }
            postDelayed(scrollRunnable, text.length() * SCROLL_INTERVAL + START_SCROLL_INTERVAL);
        }
    }

    /**
     * Clears the flag so touch release no longer restarts the chain.
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        removeCallbacks(scrollRunnable);
    }

    /**
     * public interface
     */
    public LyricStyle getLrcSetting() {
        // The settings object is shared with the paints; edits take effect at the next initPaints,
        // through refreshPaints or layout.
        return lrcPaint.settings;
    }

    public int getViewHeight() {
        return this.getHeight();
    }

    public int getViewWidth() {
        return this.getWidth();
    }

    public void clearStyleFlags(int flags) {
        // Clears only the given bits; default flags 0x0007 with 0x0004 cleared leave 0x0003, which
        // hides the paws.
        styleFlags &= ~flags;
        this.postInvalidate();
    }

    public void refreshPaints() {
        lrcPaint.initPaints();
    }

    /**
     * rawLrcText will be modified if hide certain char
     *
     */
    private String maskWithFlags(String rawLrcText, int index, boolean firstOfLine) {
        String resultText = rawLrcText;
        // Blank separator rows hold " " and are never masked.
        if (TextUtils.isEmpty(rawLrcText.trim())) {
            return resultText;
        }
        // The checks run in order, so hiding all characters overrides both partial modes, and only
        // one mode ever applies.
        if ((styleFlags & LrcView.STYLE_HIDE_ALL_CHAR) == LrcView.STYLE_HIDE_ALL_CHAR) {
            resultText = maskAllChars(rawLrcText);
        } else if ((styleFlags & LrcView.STYLE_HIDE_ALL_CHAR_EXCEPT_FIRST) == LrcView.STYLE_HIDE_ALL_CHAR_EXCEPT_FIRST) {
            StringBuilder builder = new StringBuilder();
            if (rawLrcText.matches(latinPattern)) {
                // Characters before the first space survive only on a line's first piece; -1 when
                // there is no space, so everything is masked. "Hello world" becomes "Hello *****".
                int spaceIndex = rawLrcText.indexOf(" ");

                for (int i = 0; i < rawLrcText.length(); i++) {
                    if (i < spaceIndex && firstOfLine) {
                        builder.append(rawLrcText.charAt(i));
                    } else {
                        if (rawLrcText.charAt(i) != ' ') {
                            builder.append('*');
                        } else {
                            builder.append(" ");
                        }
                    }
                }
                // This space exists only so the shared deleteCharAt below removes it instead of a
                // real character.
                builder.append(" ");
            } else {
                // Each character is followed by a space, and only the first character of a line's
                // first piece survives; a three-character line gives its first character followed
                // by " * *".
                for (int i = 0; i < rawLrcText.length(); i++) {
                    if (i == 0 && firstOfLine) {
                        builder.append(rawLrcText.charAt(i));
                    } else {
                        builder.append('*');
                    }
                    builder.append(" ");
                }
            }
            // The builder is never empty here, because blank text returned earlier.
            builder.deleteCharAt(builder.length() - 1);
            resultText = builder.toString();
        } else if ((styleFlags & LrcView.STYLE_HIDE_ALTERNATE_CHAR) == LrcView.STYLE_HIDE_ALTERNATE_CHAR) {
            // index is the row's lineNumber, so every odd source line is masked along with all of
            // its wrapped pieces.
            if ((index & 1) != 0) {
                StringBuilder replaceChars = new StringBuilder();
                for (int i = 0; i < rawLrcText.length(); i++) {
                    replaceChars.append('*');
                    replaceChars.append(" ");
                }
                replaceChars.deleteCharAt(replaceChars.length() - 1);
                resultText = replaceChars.toString();
            }
        }
        return resultText;
    }

    /**
     * Both callers pass non-empty text, so the builder always ends with a space to delete; without
     * the hide-all flag the text is returned unchanged.
     */
    private String maskAllChars(String rawLrcText) {
        if ((styleFlags & LrcView.STYLE_HIDE_ALL_CHAR) == LrcView.STYLE_HIDE_ALL_CHAR) {
            StringBuilder replaceChars = new StringBuilder();
            for (int i = 0; i < rawLrcText.length(); i++) {
                replaceChars.append('*');
                replaceChars.append(" ");
            }
            replaceChars.deleteCharAt(replaceChars.length() - 1);

            return replaceChars.toString();
        } else {
            return rawLrcText;
        }
    }

    /**
     * Draw begins
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped until all five paints exist.
        if (null == lrcPaint || !lrcPaint.isReady()) {
            Logger2.log(TAG, "lrcContext not init");
            return;
        }

        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        if (isListEmpty(lrcRows)) {
            if (!TextUtils.isEmpty(noDataMessage)) {
                String msg = "" + noDataMessage;
                float xOffset = viewWidth / 2;
                // The message baseline sits a third of the way down, raised by half the hint text
                // size.
                float yOffset = viewHeight / 3 - lrcPaint.settings.hintTextSize / 2;
                canvas.drawText(msg, xOffset, yOffset, lrcPaint.messagePaint);
            }
            return;
        }

        // Layout waits for the first draw with data so that getWidth and getMeasuredHeight already
        // hold real values.
        if (!layoutDone) {
            layoutDone = true;
            layoutRows(lrcRows);
        }


        float xOffset = viewWidth / 2;
        // Runs every frame, recomputing the header and clamping scrollOffset after drags.
        updateYPositions();
        float timeLineYPosition = timeLineY;
        // The draw methods advance drawY row by row and record each row's yPosition from it.
        drawY = scrollOffset;
        float lineStart = getLrcSetting().marginLeft;
        float lineEnd = viewWidth - getLrcSetting().marginRight;

        // Header lines are stacked upward from the first row's baseline, so they scroll with the
        // lyrics and the subtitle lands above the title.
        float y = drawY;

        if (!TextUtils.isEmpty(title)) {
            lrcPaint.subtitlePaint.setColor(getLrcSetting().backgroundColor);
            lrcPaint.subtitlePaint.setTextSize(getLrcSetting().highlightTextSize);
            y -= fontHeight(lrcPaint.subtitlePaint.getFontMetrics());
            y -= getLrcSetting().paddingTop;
            canvas.drawText(maskAllChars(title), xOffset, y, lrcPaint.subtitlePaint);
        }

        if (!TextUtils.isEmpty(subTitle)) {
            String text = subTitle;
            lrcPaint.subtitlePaint.setColor(getLrcSetting().indicatorColor);
            lrcPaint.subtitlePaint.setTextSize(getLrcSetting().seekingTextSize);
            float measuredWidth = lrcPaint.subtitlePaint.measureText(text);
            // A subtitle wider than the view is cut once to half its characters plus "...", with
            // no re-measurement.
            if (measuredWidth > getMeasuredWidth()) {
                int length = text.length() / 2;
                text = text.substring(0, length);
                text += "...";
            }
            y -= fontHeight(lrcPaint.subtitlePaint.getFontMetrics());
            y -= getLrcSetting().paddingBottom;
            canvas.drawText(text, xOffset, y, lrcPaint.subtitlePaint);
        }

        if ((styleFlags & LrcView.STYLE_SHOW_TIME_LINE) == LrcView.STYLE_SHOW_TIME_LINE) {
            canvas.drawLine(lineStart, timeLineYPosition, lineEnd, timeLineYPosition, lrcPaint.dividerPaint);
        }
        if ((styleFlags & LrcView.STYLE_SHOW_PAWS) == LrcView.STYLE_SHOW_PAWS) {
            // The paw tops sit a third of the paw height above the time line, at the left and
            // right edges.
            float height = timeLineYPosition - pawHeight/3;
            canvas.drawBitmap(pawBitmap, 0, height, null);
            canvas.drawBitmap(flippedPawBitmap, viewWidth - pawWidth, height, null);
        }

        // An integer running baseline used only to test which row crosses the time line while
        // seeking; the rows themselves are drawn at drawY.
        int tmpY = (int) drawY;
        if (isListEmpty(lrcRows)) {
            return;
        }
        for (int i = 0; i < lrcRows.size(); i++) {
            LrcLine row = lrcRows.get(i);
            // The first row's baseline is drawY, and each later row adds the spacing plus its own
            // height.
            if (i > 0) {
                tmpY += getLrcSetting().lineSpacing + row.height;
            }
            int rowTopY = tmpY - row.height;

            if (lrcPaint.scrollState == LyricScrollState.NORMAL) {
                if (i == currentRow && (styleFlags & LrcView.STYLE_HIGHLIGHT)
                        == LrcView.STYLE_HIGHLIGHT)
                    drawCurrentRow(i, row, canvas, xOffset);
                else
                    drawRow(i, row, canvas, xOffset);
            } else {
                // A row is highlighted when its band, widened by half the spacing on each side,
                // contains the time line; spacing 20, baseline 140 and height 30 give a band from
                // 100 to 150, which contains 130.
                int lineSpacingOfHalf = getLrcSetting().lineSpacing / 2;
                if ((tmpY + lineSpacingOfHalf >= timeLineYPosition)
                        && (rowTopY - lineSpacingOfHalf <= timeLineYPosition)
                        && (styleFlags & LrcView.STYLE_HIGHLIGHT)
                        == LrcView.STYLE_HIGHLIGHT) {
                    drawSeekingRow(i, row, canvas, xOffset);
                } else
                    drawRow(i, row, canvas, xOffset);
            }
        }


    }

    private int getTimeLineYPosition() {
        return (int) timeLineY;
    }

    /**
     * Draws without masking, and the recorded yPosition is what animateScrollTo measures against.
     */
    private void drawCurrentRow(int index, LrcLine data, Canvas canvas, float xOffset) {
        LrcRow row = data.getRow();
        row.yPosition = drawY;
        canvas.drawText(row.text + "", xOffset, row.yPosition, lrcPaint.highlightPaint);
        // padding is the lineSpacing captured at layout, so later spacing changes need another
        // layout to affect this advance.
        drawY += row.rowHeight + row.padding;
    }

    /**
     * Masking is keyed by lineNumber, so all pieces of one source line are masked alike.
     */
    private void drawRow(int index, LrcLine data, Canvas canvas, float xOffset) {
        LrcRow row = data.getRow();
        if (null == row) {
            return;
        }

        row.yPosition = drawY;
        String lrcText = maskWithFlags(row.text, row.lineNumber, row.firstOfLine);
        canvas.drawText(lrcText, xOffset, row.yPosition, lrcPaint.normalPaint);
        drawY += row.rowHeight + row.padding;
    }

    private void drawSeekingRow(int index, LrcLine data, Canvas canvas, float xOffset) {
        LrcRow row = data.getRow();
        row.yPosition = drawY;
        canvas.drawText(row.text + "", xOffset, row.yPosition,
                lrcPaint.highlightPaint);
        drawY += row.rowHeight + row.padding;
        // remember this row, committed as current row when seeking ends
        pendingRow = index;
    }

    /**
     * Returns the ink bounds of the actual glyphs, so rows with or without descenders differ in
     * height.
     */
    private int measureTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private float fontHeight(Paint.FontMetrics fm) {
        // The full font box height, descent minus the negative ascent.
        return (null == fm ? 0 : (fm.descent - fm.ascent));
    }

    /**
     * Touch events begins
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, including when there is no data, so parents never receive these
        // touches.
        if (lrcRows == null || lrcRows.size() == 0)
            return true;
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Auto scroll pauses while the finger is down and restarts on release or cancel.
                if (autoScrolling) {
                    this.removeCallbacks(scrollRunnable);
                }
                y = event.getY();
                downY = y;
                lastTouchY = downY;
                System.currentTimeMillis();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                y = event.getY();
                float deltaY = y - downY;
                LrcRow lastRow = getLastShowRow();
                // Commits only a real drag that leaves the last text row below lastY, and only
                // when it moved beyond the threshold.
                if ((lastRow == null || !(lastRow.yPosition <= getLastYPosition()))
                        && lrcPaint.scrollState == LyricScrollState.SEEKING
                        && (deltaY > MOVE_DISTANCE_THRESHHOLD
                        || deltaY < -MOVE_DISTANCE_THRESHHOLD)) {
                    commitPendingRow();
                }
                lrcPaint.scrollState = LyricScrollState.NORMAL;
                if (autoScrolling) {
                    startAutoScroll();
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                y = event.getY();
                // Measured from the press point, so small jitter keeps NORMAL state and auto
                // scroll stays paused until release.
                if (Math.abs(y - downY) > MOVE_DISTANCE_THRESHHOLD) {
                    lrcPaint.scrollState = LyricScrollState.SEEKING;
                    handleDrag(event);
                } else
                    lrcPaint.scrollState = LyricScrollState.NORMAL;
                break;

            case MotionEvent.ACTION_CANCEL:
                // Like release but without committing pendingRow.
                lrcPaint.scrollState = LyricScrollState.NORMAL;
                if (autoScrolling) {
                    startAutoScroll();
                }
                invalidate();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Scans backward for an entry with stored text, skipping entries from empty source lines; if
     * none has text, the loop ends on entry 0 and its row is returned.
     */
    private LrcRow getLastShowRow() {
        if (null == lrcRows || lrcRows.size() <= 0) {
            return null;
        }
        int i = lrcRows.size() - 1;
        LrcLine lastRow = null;
        for (; i >= 0; i--) {
            lastRow = lrcRows.get(i);
            if (lastRow.hasText()) {
                break;
            }
        }

        if (lastRow != null && lastRow.getRow() != null) {
            return lastRow.getRow();
        } else {
            return null;
        }
    }

    private float getLastYPosition() {
        return lastY;
    }

    /**
     * Moves the highlight immediately, without the scroll animation.
     */
    private void commitPendingRow() {
        currentRow = pendingRow;
        postInvalidate();
    }

    /**
     * 处理拖动
     *
     */
    private void handleDrag(MotionEvent event) {
        float y = event.getY();
        float deltaY = y - lastTouchY;
        LrcRow lastRow = getLastShowRow();
        scrollOffset += deltaY;
        // If this move would lift the last text row above lastY, an upward move is undone and
        // replaced by dst; lastY 130, yPosition 140 and deltaY -20 give a net -10, so the row
        // lands at 130.
        if (lastRow != null && (lastRow.yPosition + deltaY) < getLastYPosition()) {
            int dst = (int) (getLastYPosition() - lastRow.yPosition);
            if (deltaY < 0) {
                scrollOffset -= deltaY;
                scrollOffset += dst;
            }
        } else {
            // pendingRow moves by whole text sizes dragged; 65 pixels with size 30 is 2 rows,
            // forward for upward drags, clamped to the list.
            int delta = Math.abs((int) (deltaY / lrcPaint.settings.textSize));
            if (deltaY < 0) {
                pendingRow += delta;
            } else if (deltaY > 0) {
                pendingRow -= delta;
            }
            pendingRow = Math.max(0, pendingRow);
            if (null != lrcRows) {
                pendingRow = Math.min(pendingRow, lrcRows.size() - 1);
            }
        }
        // Recomputing clamps scrollOffset so the first row cannot be pulled below its resting
        // place.
        updateYPositions();
        invalidate();
        lastTouchY = y;
    }

    /**
     * Running animations and auto scroll are left as they are; the caller's list is only read,
     * because layout builds a new one.
     */
    @Override
    public void setLrcData(List<LrcLine> lrcRows) {
        this.layoutDone = false;
        this.lrcRows = lrcRows;
        this.reset();
        postInvalidate();
    }

    @Override
    public void setLrcViewMessage(String message) {
        this.noDataMessage = message;
    }

    public void setNoDataMessage(String message) {
        noDataMessage = message;
        postInvalidate();
    }

    public void resetStyleFlags() {
        // Zero turns off highlight, time line, paws and all masking.
        setStyleFlags(0);
    }

    public void setStyleFlags(int flags) {
        // Redraws only when the flags actually change.
        if (this.styleFlags != flags) {
            this.styleFlags = flags;
            postInvalidate();
        }
    }

    public void setTextSizeAutomaticMode(Boolean textSizeAutomatic) {
        // Sizes are recomputed from the current height now and again at each layoutRows.
        this.textSizeAutomatic = textSizeAutomatic;
        refreshLayout();
    }

    /**
     * Meaningful only after layoutRows has run on the first draw.
     */
    public boolean canScroll() {
        return !fitsInView;
    }

    public void cancelPendingAnimations() {
        // autoScrolling stays set, so a later touch release restarts the chain.
        removeCallbacks(scrollRunnable);
        if (animator != null) {
            animator.cancel();
        }
        animating = false;
    }

    @Override
    public void setLrcData(List<LrcLine> lrcRows, String subTitle, String title) {
        // Titles are stored before the list so the next layout and draw already include them.
        this.subTitle = subTitle;
        this.title = title;
        setLrcData(lrcRows);
    }

    /**
     * Distinct bits combined with bitwise OR; the default 0x0001 | 0x0002 | 0x0004 = 0x0007.
     */
    private static final int STYLE_HIGHLIGHT = 0x0001;
    private static final int STYLE_SHOW_TIME_LINE = 0x0002;
    private static final int STYLE_SHOW_PAWS = 0x0004;
    private static final int STYLE_HIDE_ALL_CHAR = 0x0008;
    private static final int STYLE_HIDE_ALL_CHAR_EXCEPT_FIRST = 0x0010;
    private static final int STYLE_HIDE_ALTERNATE_CHAR = 0x0020;
}
