/*
 * Popup that lets the user lock the screen orientation to landscape, portrait or the default and
 * apply it. The three radio buttons and the three images beside them all go through one
 * OrientationSelector, which keeps just one button checked. On opening, the code stored in
 * ConfigService preselects a button; on OK the choice is saved as 0 for landscape, 1 for portrait
 * or -1 for default, and the app is restarted through WelcomeActivity only when a fixed
 * orientation was chosen that differs from the current one.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.WelcomeActivity;
import com.ximalaya.ting.kid.baseutils.ToastUtils;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.service.ConfigService;
import com.miroria.pad.tingkid.R;

public class ScreenOrientationPopupWindow extends BasePopupWindow {

    public ScreenOrientationPopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
        // 42% of the screen height but never under 350 dp; e.g. a 1000 px tall screen gives 420
        // px, raised to the 350 dp value whenever that is larger.
        setHeight(Math.max(
                (int) (DensityUtils.getScreenHeight(hostActivity) * 0.42f),
                DensityUtils.dp2px(350.0f)));
    }

    /**
     * Maps the current configuration to the same codes ConfigService stores (0 landscape, 1
     * portrait, -1 otherwise) so it compares directly with the saved choice.
     */
    private int getOrientation() {
        int currentOriAsConstant = hostActivity.getResources().getConfiguration().orientation;

        switch (currentOriAsConstant) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return 0;
            case Configuration.ORIENTATION_PORTRAIT:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Relaunches from the welcome screen and finishes this activity, with both transition
     * animations suppressed by the zero resources.
     */
    private void restartApp(Activity activity) {
        activity.startActivity(new Intent(activity, WelcomeActivity.class));
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    public static class OrientationSelector {

        private final RadioButton[] buttons;

        public OrientationSelector(RadioButton... buttons) {
            this.buttons = buttons;
        }

        /**
         * Checks the matching button and unchecks any other checked one; an id matching no button
         * leaves all unchecked.
         */
        public void checkButton(@IdRes int id) {
            for (RadioButton button : buttons) {
                if (button.getId() == id) {
                    button.setChecked(true);
                } else if (button.isChecked()) {
                    button.setChecked(false);
                }
            }
        }

        @IdRes
        public int getCheckedId() {
            // First checked button's id, or 0 when none is checked, which the OK handler treats as
            // default.
            for (RadioButton button : buttons) {
                if (button.isChecked()) {
                    return button.getId();
                }
            }
            return 0;
        }
    }

    @Override
    protected void initContentView(@NonNull View contentView) {
        RadioButton rbDefault = contentView.findViewById(R.id.rb_default);
        RadioButton rbLand = contentView.findViewById(R.id.rb_land);
        RadioButton rbPort = contentView.findViewById(R.id.rb_port);

        OrientationSelector selector = new OrientationSelector(rbDefault, rbLand, rbPort);

        contentView.findViewById(R.id.iv_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selector.checkButton(R.id.rb_default);
            }
        });
        contentView.findViewById(R.id.iv_land).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selector.checkButton(R.id.rb_land);
            }
        });
        contentView.findViewById(R.id.iv_port).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selector.checkButton(R.id.rb_port);
            }
        });

        // Checking a button from code fires this listener again and reenters checkButton with the
        // same id; that pass changes nothing and setChecked on an unchanged state does not notify,
        // so the recursion ends.
        rbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) selector.checkButton(R.id.rb_default);
            }
        });

        rbLand.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) selector.checkButton(R.id.rb_land);
            }
        });
        rbPort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) selector.checkButton(R.id.rb_port);
            }
        });

        // Stored code 0 preselects landscape, 1 portrait, any other value the default option.
        int locked = ConfigService.getInstance().getScreenOrientation();

        int checkedId = R.id.rb_default;

        if (locked == 0) {
            checkedId = R.id.rb_land;
        } else if (locked == 1) {
            checkedId = R.id.rb_port;
        }

        selector.checkButton(checkedId);

        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = selector.getCheckedId();
                int setOri;

                switch (id) {
                    case R.id.rb_land:
                        setOri = 0;
                        break;
                    case R.id.rb_port:
                        setOri = 1;
                        break;
                    default:
                        setOri = -1;
                        break;
                }

                ConfigService.getInstance().setScreenOrientation(setOri);
                // E.g. saving 1 while in landscape (current 0) restarts; saving -1, or the
                // orientation already showing, only shows a short toast and closes.
                if (setOri != getOrientation() && setOri != -1) {
                    restartApp(hostActivity);
                } else {
                    ToastUtils.showShortToast(contentView.getContext(), "已设置");
                    dismiss();
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_screen_orientation;
    }
}
