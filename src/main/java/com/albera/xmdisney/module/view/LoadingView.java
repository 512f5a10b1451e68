/*
 * Builds its whole layout in code: a centred column holding a horizontal progress bar and a tips
 * text, plus a back button pinned to the top-start corner. The loading manager drives the view
 * through setTips and setProgress. The back button asks the manager to exit, passing this view's
 * context.
 */
package com.albera.xmdisney.module.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;

/**
 * Native loading screen shown over the Cocos page while its resources are checked and downloaded:
 * a progress bar, a tips line and a back button in the top-left corner that leaves the page.
 */
public class LoadingView extends FrameLayout implements XMCCLoadingInterface {

    /**
     * Sets the bar's resolution: progress fractions are scaled to the range 0..100.
     */
    private static final int PROGRESS_MAX = 100;

    private final ProgressBar mProgressBar;
    private final TextView mTipsView;

    public LoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#FFF6E5"));
        // Swallows touches so the page underneath is not played while loading.
        setClickable(true);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        // The horizontal style attribute gives a determinate bar. The default ProgressBar is an
        // indeterminate spinner that does not show setProgress values.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(PROGRESS_MAX);
        mProgressBar.setProgress(0);
        // The bar is 240 by 12 dp, converted to pixels by dp() using this view's display metrics.
        content.addView(mProgressBar, new LinearLayout.LayoutParams(dp(240), dp(12)));

        mTipsView = new TextView(context);
        mTipsView.setTextColor(Color.parseColor("#5A4632"));
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setText("加载中…");
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsParams.topMargin = dp(12);
        content.addView(mTipsView, tipsParams);

        // The content is added before the back button, so the button is drawn on top where the two
        // overlap.
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        TextView backView = new TextView(context);
        backView.setText("返回");
        backView.setTextColor(Color.parseColor("#5A4632"));
        backView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        backView.setPadding(dp(16), dp(16), dp(16), dp(16));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                XMCCManager.getInstance().exit(getContext());
            }
        });
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    @Override
    public void setTips(String tips) {
        mTipsView.setText(tips);
    }

    /**
     * @param progress 0 到 1
     */
    @Override
    public void setProgress(float progress) {
        // The cast truncates: 0.5 gives 50 and 0.999 gives 99. ProgressBar clamps values outside
        // 0..100, so inputs outside 0..1 pin the bar to empty or full.
        mProgressBar.setProgress((int) (progress * PROGRESS_MAX));
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast drops the fraction. For example, 12 dp at
        // density 2.625 is 31.5, which becomes 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
