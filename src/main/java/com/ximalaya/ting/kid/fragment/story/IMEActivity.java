/*
 * Provides a text input screen that returns what the user typed to the activity that started it.
 * The search action puts the text in a "text" extra with RESULT_OK, or sets RESULT_CANCELED when
 * empty, then finishes. Tapping the root layout or hiding the soft keyboard also finishes, without
 * setting a result here. The finish override drops the closing animation on every path.
 */
package com.ximalaya.ting.kid.fragment.story;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.kid.util.ActivityUtils;
import com.miroria.pad.tingkid.R;

public class IMEActivity extends AppCompatActivity {
    
    private EditText inputView;

    /**
     * 关闭时不使用过渡动画
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtils.setupWindow(this);

        setContentView(R.layout.activity_ime);

        inputView = findViewById(R.id.et_input);
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    returnInputResult();
                }
                // Returning false leaves the default handling of the action in place; other
                // actions do nothing here.
                return false;
            }
        });
        // The field holds focus from the start so typed text goes into it.
        inputView.requestFocus();
        
        final View rootLayout = findViewById(R.id.layout_ime_root);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Stays false until a layout pass sees the visible frame shorter than the screen, so a
            // full-height pass at startup does not close the activity.
            private boolean keyboardShown;

            @Override
            public void onGlobalLayout() {
                // When the visible frame reaches the full display height after the soft keyboard
                // has been shown, the keyboard is taken as hidden and the activity closes.
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                //软件盘收起
                int heightPixels = getResources().getDisplayMetrics().heightPixels;
                // Example: on a 1920-pixel display, a frame bottom of 1200 marks the keyboard
                // shown; a later bottom of 1920 closes the activity.
                if (rect.bottom == heightPixels) {
                    if (keyboardShown) {
                        finish();
                    }
                } else if (rect.bottom < heightPixels) {
                    keyboardShown = true;
                }
            }
        });
    }

    /**
     * Called from the search action; it finishes the activity in both branches.
     */
    final void returnInputResult() {
        String text = inputView.getText().toString();
        // Empty text yields RESULT_CANCELED with no data intent.
        if (TextUtils.isEmpty(text)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
    
}
