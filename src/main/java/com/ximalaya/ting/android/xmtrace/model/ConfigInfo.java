/*
 * VersionInfo identifies a bundle's config version. It is a value type: equality and hash both use
 * the bundle and versionValue, so it can be compared or used as a hash key.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

/**
 * 埋点配置信息
 */
public class ConfigInfo {

    /**
     * 一个应用 (bundle) 的配置版本; versionValue 是该版本配置文件的地址
     */
    public static class VersionInfo {

        public String bundle;

        public String versionValue;

        public String getBundle() {
            return bundle;
        }

        /**
         * 同一 bundle 且同一 versionValue 即为同一版本
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof VersionInfo)) {
                return false;
            }
            VersionInfo other = (VersionInfo) o;
            // TextUtils.equals treats two nulls as equal, so two versions whose fields are both
            // null are equal.
            return TextUtils.equals(bundle, other.bundle) && TextUtils.equals(versionValue, other.versionValue);
        }

        @Override
        public int hashCode() {
            // Matches equals: a null field counts as 0, so a version with both fields null hashes
            // to 0.
            return (bundle == null ? 0 : bundle.hashCode()) * 31 + (versionValue == null ? 0 : versionValue.hashCode());
        }
    }
}
