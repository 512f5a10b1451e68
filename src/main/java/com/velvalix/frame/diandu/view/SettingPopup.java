/*
 * Builds a vertical settings panel in code and shows it as a focusable popup that closes on
 * outside touch. Each control starts from a stored preference. When it changes, it writes the new
 * value through PrefsUtils and then calls the listener, so the stored value is already current
 * when the listener runs. The translation checkbox is added only when subjectId is "12". Every
 * dismissal, including the one from the help entry, reaches the listener's onDismiss.
 */
package com.velvalix.frame.diandu.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velvalix.frame.diandu.utils.PrefsUtils;

/**
 * Reader settings: show tap areas, show translation (English books, subject "12"), reading speed
 * and the help tour. Choices are saved under the reader's preference keys and reported to the
 * listener.
 */
public class SettingPopup extends PopupWindow {

    public interface Listener {
        void onAreaShowChanged(boolean show);

        void onTranslateChanged(boolean show);

        /**
         * Speed in percent, 100 being normal.
         */
        void onSpeedChanged(int speed);

        void onHelp();

        void onDismiss();
    }

    /**
     * Speed choices in percent, each shown as speed/100; for example 80 shows "0.8x" and 150 shows
     * "1.5x".
     */
    private static final int[] SPEEDS = {80, 100, 120, 150};

    private final Activity activity;
    private Listener listener;

    public SettingPopup(Activity activity, String subjectId) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Focusable lets the popup receive key events, so back closes it.
        setFocusable(true);
        // The content is built before setListener can be called, so every callback checks for a
        // listener when the event happens.
        setContentView(buildContent("12".equals(subjectId)));
        // Fires on every dismissal, whether from an outside touch, back, hide or the help entry.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    private View buildContent(boolean withTranslate) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(dp(16), dp(12), dp(16), dp(12));

        CheckBox area = new CheckBox(activity);
        area.setText("显示点读区域");
        // Checked by default when the key has never been saved.
        area.setChecked(PrefsUtils.getBoolean(activity, "click_read_area_show", true));
        // The listener is attached after setChecked, so loading the stored state neither writes it
        // back nor notifies.
        area.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtils.putBoolean(activity, "click_read_area_show", isChecked);
                if (listener != null) {
                    listener.onAreaShowChanged(isChecked);
                }
            }
        });
        layout.addView(area);

        if (withTranslate) {
            CheckBox translate = new CheckBox(activity);
            translate.setText("显示翻译");
            // Like the area box, it defaults to shown and gets its listener only after the stored
            // state is loaded.
            translate.setChecked(PrefsUtils.getBoolean(activity, "click_read_translate", true));
            translate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PrefsUtils.putBoolean(activity, "click_read_translate", isChecked);
                    if (listener != null) {
                        listener.onTranslateChanged(isChecked);
                    }
                }
            });
            layout.addView(translate);
        }

        TextView speedTitle = new TextView(activity);
        speedTitle.setText("语速");
        layout.addView(speedTitle);
        RadioGroup speedGroup = new RadioGroup(activity);
        speedGroup.setOrientation(RadioGroup.HORIZONTAL);
        // A stored speed that is not in SPEEDS leaves no button checked.
        int current = PrefsUtils.getInt(activity, "click_read_speed", 100);
        for (final int speed : SPEEDS) {
            RadioButton button = new RadioButton(activity);
            button.setText(speed / 100f + "x");
            // RadioGroup needs distinct ids to check one button and uncheck the rest;
            // generateViewId supplies unique ones.
            button.setId(View.generateViewId());
            speedGroup.addView(button);
            // This check runs before the button's own listener is set, so selecting the saved
            // speed causes no write or callback.
            if (speed == current) {
                speedGroup.check(button.getId());
            }
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Choosing a new button unchecks the old one, which fires its listener with
                    // false. That call is ignored, so each change saves and reports once.
                    if (!isChecked) {
                        return;
                    }
                    PrefsUtils.putInt(activity, "click_read_speed", speed);
                    if (listener != null) {
                        listener.onSpeedChanged(speed);
                    }
                }
            });
        }
        layout.addView(speedGroup);

        TextView help = new TextView(activity);
        help.setText("使用帮助");
        help.setPadding(0, dp(12), 0, 0);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before onHelp, so the help tour does not start under an
                // open popup; the dismissal also calls onDismiss.
                dismiss();
                if (listener != null) {
                    listener.onHelp();
                }
            }
        });
        layout.addView(help);
        return layout;
    }

    /**
     * Shows the popup under anchor; animate fades it in.
     */
    public void show(View anchor, boolean animate) {
        // Set before every show because the style applies to the next showing; 0 turns the window
        // animation off.
        setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        showAsDropDown(anchor);
    }

    public void hide() {
        // Same as dismiss, so the listener's onDismiss also runs.
        dismiss();
    }
}
