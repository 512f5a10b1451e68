/*
 * Declares the persisted settings as proxy methods. Each method returns a PrefValueCallback whose
 * storage key comes from @PrefKey and whose fallback comes from @DefaultValue, written as text
 * even for Integer and Long settings. ConfigSdkImpl builds a dynamic proxy over this interface and
 * reads or writes every setting through get and set on these callbacks.
 */
package com.ximalaya.xiaoya.internal.business.config;

import com.ximalaya.xiaoya.internal.core.cache.annotation.DefaultValue;
import com.ximalaya.xiaoya.internal.core.cache.annotation.PrefKey;
import com.ximalaya.xiaoya.internal.core.cache.value.PrefValueCallback;

interface ConfigProperties {

    @DefaultValue("")
    @PrefKey("productID")
    PrefValueCallback<String> getProductId();

    @DefaultValue("")
    @PrefKey("productSecret")
    PrefValueCallback<String> getProductSecret();

    @DefaultValue("")
    @PrefKey("deviceId")
    PrefValueCallback<String> getDeviceId();

    @DefaultValue("")
    @PrefKey("platformID")
    PrefValueCallback<String> getPlatformId();

    @DefaultValue("0")
    @PrefKey("env")
    PrefValueCallback<Integer> getEnv();


    /**
     * These TTS and ASR fallbacks (0, 30, 5, 8, 1 and the microphone string) match the values
     * loadPlatformConfigFile seeds before reading a file, so an absent key gives the same result
     * on either path.
     */
    @DefaultValue("0")
    @PrefKey("ttsPerson")
    PrefValueCallback<Integer> getTtsPerson();

    @DefaultValue("30")
    @PrefKey("ttsVolume")
    PrefValueCallback<Integer> getTtsVolume();

    @DefaultValue("5")
    @PrefKey("ttsSpeed")
    PrefValueCallback<Integer> getTtsSpeed();

    @DefaultValue("8")
    @PrefKey("ttsPit")
    PrefValueCallback<Integer> getTtsPit();

    @DefaultValue("1")
    @PrefKey("asrPid")
    PrefValueCallback<Integer> getAsrPid();

    @DefaultValue("六麦环阵")
    @PrefKey("microphoneArray")
    PrefValueCallback<String> getMicrophoneArray();

    @DefaultValue("")
    @PrefKey("accessToken")
    PrefValueCallback<String> getAccessToken();

    @DefaultValue("")
    @PrefKey("refreshToken")
    PrefValueCallback<String> getRefreshToken();

    @DefaultValue("0")
    @PrefKey("expiresInSecond")
    PrefValueCallback<Long> getExpiresInSecond();

    @DefaultValue("")
    @PrefKey("userId")
    PrefValueCallback<String> getUserId();
}
