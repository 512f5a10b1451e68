/*
 * Holds the lyric view's scroll state, its style settings and five paints built from those
 * settings. initPaints must run before drawing, and isReady reports whether every paint exists.
 * Calling initPaints again rebuilds all paints from the current settings, so changes to settings
 * take effect only at that point.
 */
package com.ximalaya.ting.kid.widget.lyric;

import android.graphics.Paint;

/**
 * 控制paint实体类
 */

public class LrcPaints {

    /**
     * Read and written by the view: NORMAL during plain display and auto scroll, SEEKING while a
     * drag is in progress.
     */
    public LyricScrollState scrollState = LyricScrollState.NORMAL;
    /**
     * Mutable and shared with the view, which rewrites text sizes and spacing in automatic mode
     * before rebuilding the paints.
     */
    public LyricStyle settings = new LyricStyle();

    /**
     * paints
     */
    public Paint normalPaint;
    /**
     * All paints stay null until initPaints runs.
     */
    public Paint highlightPaint;
    public Paint messagePaint;
    public Paint dividerPaint;
    public Paint subtitlePaint;

    /**
     * paint style
     */
    private void initHighlightPaint() {
        highlightPaint = new Paint();
        configureText(highlightPaint, Paint.Align.CENTER,
                settings.activeTextSize, settings.highlightColor);

    }

    private void initMessagePaint() {
        messagePaint = new Paint();
        configureText(messagePaint, Paint.Align.CENTER, settings.hintTextSize,
                settings.seekingColor);
    }

    private void initNormalPaint() {
        normalPaint = new Paint();
        configureText(normalPaint, Paint.Align.CENTER, settings.textSize,
                settings.textColor);
    }

    private void initDividerPaint() {
        dividerPaint = new Paint();
        // Used only for lines, so no text size is set.
        configurePaint(dividerPaint, Paint.Align.CENTER, settings.dimColor);
    }

    private void initSubtitlePaint() {
        subtitlePaint = new Paint();
        // Starts with the normal size and color; the view overrides both for each header line it
        // measures or draws.
        configureText(subtitlePaint, Paint.Align.CENTER, settings.textSize,
                settings.textColor);
    }

    /**
     * Every text paint is anti-aliased, centered horizontally on the x passed to drawText, and
     * colored before its size is set.
     */
    private void configureText(Paint paint, Paint.Align align,
                               float textSize, int color) {
        configurePaint(paint, align, color);
        paint.setTextSize(textSize);
    }

    private void configurePaint(Paint paint, Paint.Align align, int color) {
        paint.setAntiAlias(true);
        paint.setTextAlign(align);
        paint.setColor(color);
    }

    public void initPaints() {
        initHighlightPaint();
        initNormalPaint();
        initMessagePaint();
        initDividerPaint();
        initSubtitlePaint();
    }

    public boolean isReady() {
        return normalPaint != null
                && highlightPaint != null
                && messagePaint != null
                && dividerPaint != null
                && subtitlePaint != null;
    }
}
