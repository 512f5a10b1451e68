/*
 * Contract for an object that supplies a set of shared request values: identifying, versioning and
 * signing strings, plus a map of extra parameters.
 */
package app.http.config;

import java.util.Map;

public interface CommonParams {
    String getAppKey();

    String getChannel();

    String getDeviceId();

    Map<String, String> getExtraParams();

    String getNonce();

    int getPlatform();

    String getSign();

    String getTimestamp();

    String getUid();

    int getVersionCode();

    String getVersion();
}
