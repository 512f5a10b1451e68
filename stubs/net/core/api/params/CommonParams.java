/* Stand-in for the in-house network SDK's common request parameters, implemented by the app. */
package net.core.api.params;

public interface CommonParams {

    String getAppKey();

    String getPartnerId();

    String getChannelId();

    String getDeviceId();

    String getUid();

    String getVersion();

    int getPlatform();
}
