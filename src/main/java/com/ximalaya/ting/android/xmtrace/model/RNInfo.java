/*
 * An RN bundle name plus its config version. Only the version can be replaced, and
 * VersionInfo.equals compares versions.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * 一个 RN bundle 及其当前的配置版本
 */
public class RNInfo {

    private String rnBundleName;

    private ConfigInfo.VersionInfo configVersion;

    public String getRnBundleName() {
        return rnBundleName;
    }

    public ConfigInfo.VersionInfo getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(ConfigInfo.VersionInfo configVersion) {
        this.configVersion = configVersion;
    }
}
