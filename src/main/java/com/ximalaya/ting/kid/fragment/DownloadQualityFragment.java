/*
 * Shows three mutually exclusive download-quality buttons, marks the one matching the quality
 * stored in ConfigService when the view is created, and writes the new quality back to
 * ConfigService whenever a button is tapped. The config service is fetched in onCreate, before
 * onViewCreated reads the stored quality and wires the shared click listener, so that order must
 * hold.
 */
package com.ximalaya.ting.kid.fragment;

import android.os.Bundle;
import android.view.View;

import com.ximalaya.ting.kid.service.ConfigService;
import com.miroria.pad.tingkid.R;

public class DownloadQualityFragment extends SlideTitleFragment {
    private ConfigService configService;
    private View autoButton, standardButton, highButton;

    @Override
    protected int getTitleRes() {
        return R.string.title_download_quality;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_download_quality;
    }

    /**
     * Clears all three buttons so only one stays marked; each click branch calls this before
     * selecting its own button.
     */
    private void resetQualitySelection() {
        autoButton.setSelected(false);
        standardButton.setSelected(false);
        highButton.setSelected(false);
    }

    private View.OnClickListener qualityClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id; an id outside the three cases changes neither
            // the selection nor the stored quality.
            switch (v.getId()) {
                case R.id.btn_auto:
                    resetQualitySelection();
                    autoButton.setSelected(true);
                    configService.setDownloadQuality(ConfigService.DownloadQuality.AUTO);
                    break;
                case R.id.btn_high:
                    resetQualitySelection();
                    highButton.setSelected(true);
                    configService.setDownloadQuality(ConfigService.DownloadQuality.HIGH);
                    break;
                case R.id.btn_standard:
                    resetQualitySelection();
                    standardButton.setSelected(true);
                    configService.setDownloadQuality(ConfigService.DownloadQuality.STANDARD);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here so it already exists when onViewCreated reads the stored quality and before any
        // click can reach the listener.
        configService = getTingApplication().getConfigService();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        autoButton = findChild(R.id.btn_auto);
        autoButton.setOnClickListener(qualityClickListener);
        highButton = findChild(R.id.btn_high);
        highButton.setOnClickListener(qualityClickListener);
        standardButton = findChild(R.id.btn_standard);
        standardButton.setOnClickListener(qualityClickListener);

        // If the stored value matches none of the three qualities, no button starts selected.
        ConfigService.DownloadQuality downloadQuality = configService.getDownloadQuality();
        if (downloadQuality == ConfigService.DownloadQuality.AUTO) {
            autoButton.setSelected(true);
        } else if (downloadQuality == ConfigService.DownloadQuality.HIGH) {
            highButton.setSelected(true);
        } else if (downloadQuality == ConfigService.DownloadQuality.STANDARD) {
            standardButton.setSelected(true);
        }
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }
}
