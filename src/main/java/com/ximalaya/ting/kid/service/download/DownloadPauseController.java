/*
 * Pauses all download tracks when the network turns out not to be Wi-Fi and the user has not
 * allowed mobile data. The mobile-data setting from ConfigService and the latest status from
 * NetworkMonitor are mirrored into fields guarded by this object's monitor. The check runs only on
 * network events, and start must be called to load the setting and register both listeners.
 */
package com.ximalaya.ting.kid.service.download;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.baseutils.network.NetworkStatus;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.service.ConfigService;

public class DownloadPauseController {
    private ConfigService configService;
    private NetworkMonitor networkMonitor;
    private DownloadTrackService downloadTrackService;

    /**
     * Stays false until start reads the stored setting.
     */
    private boolean allowMobileData = false;
    private NetworkStatus networkState = new NetworkStatus(NetworkStatus.NetworkType.NONE);

    private ConfigService.OnConfigChangedListener configListener = new ConfigService.OnConfigChangedListener() {
        @Override
        public void onConfigChanged() {
            synchronized (DownloadPauseController.this) {
                // Re-read on every config change, whichever key changed.
                allowMobileData = configService.isAllowMobileData();
            }
        }
    };

    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(NetworkStatus networkStatus) {
            synchronized (DownloadPauseController.this) {
                networkState = networkStatus;
                pauseDownloadsIfNoNetwork();
            }
        }
    };

    public DownloadPauseController(TingApplication application) {
        configService = application.getConfigService();
        downloadTrackService = application.getServiceManager().getDownloadTrackService();
        application.asApplication();
        networkMonitor = NetworkMonitor.getInstance(application);
    }

    private void pauseDownloadsIfNoNetwork() {
        // On Wi-Fi nothing happens. On mobile, or with no network at all, downloads pause unless
        // mobile data is allowed. Changing the setting by itself never triggers this check.
        if (!networkState.isWifi() && !allowMobileData) {
            downloadTrackService.pauseDownloadTracks();
        }
    }

    public void start() {
        // Loads the setting before registering, so the first network callback already sees the
        // stored value.
        configListener.onConfigChanged();
        networkMonitor.addListener(networkListener);
        configService.addListener(configListener);
    }

}
