/*
 * Base FrameLayout for the hint overlay: it wraps the screen content and holds the settings that
 * HintManager copies in before each show, while subclasses such as PartHintLayout decide through
 * the three abstract methods how hints are added, advanced and hidden.
 */
package com.ximalaya.ting.kid.fragmentui.hintmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

public abstract class HintLayout extends FrameLayout {

    /**
     * Entries to highlight, in list order; HintManager passes in its own list, so both hold the
     * same list object.
     */
    protected List<HintManager.HighlightEntry> highlightViews;

    protected HintManager.IHintCallback callback;
    /**
     * PartHintLayout lets every touch pass straight through when this is true, so taps never
     * advance or remove hints.
     */
    protected boolean removeManually;

    /**
     * When true, a tap that starts and ends inside a highlight is consumed after the refresh, so
     * the view underneath never receives the release.
     */
    protected boolean interruptClick;

    /**
     * True shows entries one at a time in order; false shows every allowed entry at once.
     */
    protected boolean next;
    /**
     * Index of the next entry to try in one-at-a-time mode; once a hint is shown it is one past
     * that entry's index.
     */
    protected int currentIndex;
    protected HintManager.HighlightEntry currentEntry;
    protected boolean hintInvisible;

    public HintLayout(Context context) {
        super(context);
    }

    public HintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    public HintLayout(Context context, List<HintManager.HighlightEntry> highlightViews, boolean next) {
        this(context, null);
        this.highlightViews = highlightViews;
        this.next = next;
    }


    public abstract void showHints();

    public abstract void refresh();

    public abstract void setHintsVisibility(int visibility);



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // 忽略测量时的越界异常
        }
    }

    public void setHighLightViews(List<HintManager.HighlightEntry> highlightViews) {
        this.highlightViews = highlightViews;
    }


    public void setHintCallback(HintManager.IHintCallback callback) {
        this.callback = callback;
    }


    public void setHintInvisible(boolean hintInvisible) {
        this.hintInvisible = hintInvisible;
    }

    public void setInterruptClick(boolean interruptClick) {
        this.interruptClick = interruptClick;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public void setRemoveManually(boolean removeManually) {
        this.removeManually = removeManually;
    }


}
