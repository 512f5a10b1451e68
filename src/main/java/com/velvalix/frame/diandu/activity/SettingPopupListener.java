/*
 * Relays each setting from the popup into shared state. The area flag goes both to the activity
 * and to the static AreaConfig, the translate flag goes only to the activity, and speed goes to
 * the static AppConfig.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.core.area.AreaConfig;
import com.velvalix.frame.diandu.view.SettingPopup;

/**
 * Applies the reader settings at once; closing the popup re-enables the setting icons.
 */
final class SettingPopupListener implements SettingPopup.Listener {

    private final PRViewActivity activity;

    SettingPopupListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAreaShowChanged(boolean show) {
        activity.showReadArea = show;
        AreaConfig.showArea = show;
    }

    @Override
    public void onTranslateChanged(boolean show) {
        activity.showTranslate = show;
    }

    @Override
    public void onSpeedChanged(int speed) {
        // The popup reports speed in percent, so 100 gives a rate of 1.0 and 75 gives 0.75.
        AppConfig.readSpeed = speed / (float) 100;
    }

    @Override
    public void onHelp() {
        activity.showGuide(true);
    }

    @Override
    public void onDismiss() {
        activity.settingIcon.setEnabled(true);
        activity.settingIconMath.setEnabled(true);
    }
}
