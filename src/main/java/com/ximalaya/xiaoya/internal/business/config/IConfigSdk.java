package com.ximalaya.xiaoya.internal.business.config;

/**
 * SDK settings, kept in the "com.ximalaya.xiaoya.devicesdk" preferences.
 */
public interface IConfigSdk {

    String getProductID();

    String getProductSecret();

    String getDeviceId();

    String getPlatformID();

    /**
     * 0 selects the production hosts, any other value the test hosts (see Urls).
     */
    int getEnv();

    String getSpeakerVersion();

    String getRomVersion();

    int getTtsPerson();

    int getTtsVolume();

    int getTtsSpeed();

    int getTtsPit();

    int getAsrPid();

    String getMicrophoneArray();

    String getAccessToken();

    String getRefreshToken();

    /**
     * Absolute expiry time of the access token, in seconds since the epoch.
     */
    long getExpiresInSecond();

    String getUserId();

    void setProductID(String value);

    void setProductSecret(String value);

    void setDeviceId(String value);

    void setPlatformID(String value);

    void setEnv(int value);

    void setTtsPerson(int value);

    void setTtsVolume(int value);

    void setTtsSpeed(int value);

    void setTtsPit(int value);

    void setAsrPid(int value);

    void setMicrophoneArray(String value);

    void setAccessToken(String value);

    void setRefreshToken(String value);

    void setExpiresInSecond(long value);

    void setUserId(String value);

    void loadPlatformConfigFile(String fileName);

    final class Holder {
        public static IConfigSdk getIns() {
            return ConfigSdkImpl.getInstance();
        }
    }
}
