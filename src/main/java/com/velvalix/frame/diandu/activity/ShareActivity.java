/*
 * Builds its whole layout in code: a centred white column holding the description, a share button
 * and a cancel button. Neither button returns a result. Share posts a SystemShareEvent on the
 * default EventBus and then closes, so the picture is built by whichever subscriber is registered.
 * Cancel just closes.
 */
package com.velvalix.frame.diandu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalix.frame.diandu.event.SystemShareEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Share screen of an evaluation result: shows the description ("str") and hands the share to the
 * evaluation page, which builds the share picture (SystemShareEvent). The group ("sentence") and
 * play info ("playInfo") JSON come along for the host.
 */
public class ShareActivity extends BaseActivity {

    /**
     * Converts density-independent pixels to device pixels for the current screen, truncating any
     * fraction; at density 2.0, dp(24) gives 48.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing, in which case the text view shows nothing.
        String des = getIntent().getStringExtra("str");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(dp(24), dp(24), dp(24), dp(24));
        layout.setBackgroundColor(Color.WHITE);

        TextView desView = new TextView(this);
        desView.setText(des);
        desView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        desView.setGravity(Gravity.CENTER);
        layout.addView(desView);

        TextView share = new TextView(this);
        share.setText("分享");
        share.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        share.setTextColor(Color.parseColor("#FF8A00"));
        share.setPadding(dp(16), dp(24), dp(16), dp(12));
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain, non-sticky post: only subscribers registered at this moment receive it,
                // so the page that builds the picture must still be alive behind this screen.
                EventBus.getDefault().post(new SystemShareEvent());
                finish();
            }
        });
        layout.addView(share);

        TextView cancel = new TextView(this);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setPadding(dp(16), dp(12), dp(16), dp(12));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }
}
