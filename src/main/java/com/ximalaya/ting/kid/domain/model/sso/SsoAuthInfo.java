/*
 * Carries the eight string parameters of a single sign-on authorization request and moves them
 * between an Android Bundle and a Parcel. parseBundleData and getAuthBundle use the same eight
 * keys, so a Bundle read in and written back out keeps its values. writeToParcel and CREATOR
 * handle the fields in one fixed order, and the two must stay in step. Every field starts as an
 * empty string, but any setter, the full constructor or a Bundle lacking a key can leave it null.
 */
package com.ximalaya.ting.kid.domain.model.sso;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SsoAuthInfo implements Parcelable {

    private String mAppKey = "";

    private String mRedirectUrl = "";

    private String mState = "";

    private String mDeviceId = "";

    private String mPackageId = "";

    private String mClientOsType = "";

    private String mObtainAuthType = "";

    private String mThirdAppName = "";

    /**
     * Builds an instance by reading each field from the Bundle under its key, for example
     * redirect_uri feeds mRedirectUrl. Bundle.getString returns null for an absent key, so a
     * missing entry replaces the empty default with null rather than keeping it. These keys must
     * match those in getAuthBundle.
     */
    public static SsoAuthInfo parseBundleData(Bundle bundleData) {
        SsoAuthInfo ssoInfo = new SsoAuthInfo();
        ssoInfo.setAppKey(bundleData.getString("app_key"));
        ssoInfo.setRedirectUrl(bundleData.getString("redirect_uri"));
        ssoInfo.setState(bundleData.getString("state"));
        ssoInfo.setDeviceId(bundleData.getString("device_id"));
        ssoInfo.setPackageId(bundleData.getString("pack_id"));
        ssoInfo.setClientOsType(bundleData.getString("client_os_type"));
        ssoInfo.setObtainAuthType(bundleData.getString("obtain_auth_type"));
        ssoInfo.setThirdAppName(bundleData.getString("third_app_name"));
        return ssoInfo;
    }

    public String getAppKey() {
        return mAppKey;
    }
    /**
     * Writes the fields back under the same keys parseBundleData reads, so the two methods
     * round-trip; a null field is stored as a null value under its key.
     */
    public Bundle getAuthBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("app_key", mAppKey);
        bundle.putString("redirect_uri", mRedirectUrl);
        bundle.putString("state", mState);
        bundle.putString("device_id", mDeviceId);
        bundle.putString("pack_id", mPackageId);
        bundle.putString("client_os_type", mClientOsType);
        bundle.putString("obtain_auth_type", mObtainAuthType);
        bundle.putString("third_app_name", mThirdAppName);
        return bundle;
    }
    public String getClientOsType() {
        return mClientOsType;
    }
    public String getDeviceId() {
        return mDeviceId;
    }
    public String getObtainAuthType() {
        return mObtainAuthType;
    }
    public String getPackageId() {
        return mPackageId;
    }
    public String getRedirectUrl() {
        return mRedirectUrl;
    }
    public String getState() {
        return mState;
    }
    public String getThirdAppName() {
        return mThirdAppName;
    }
    public void setAppKey(String appKey) {
        mAppKey = appKey;
    }
    public void setClientOsType(String clientOsType) {
        mClientOsType = clientOsType;
    }
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }
    public void setObtainAuthType(String obtainAuthType) {
        mObtainAuthType = obtainAuthType;
    }
    public void setPackageId(String packageId) {
        mPackageId = packageId;
    }
    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }
    public void setState(String state) {
        mState = state;
    }
    public void setThirdAppName(String thirdAppName) {
        mThirdAppName = thirdAppName;
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them: app key, redirect URL, state,
     * device id, package id, OS type, obtain auth type, then app name. Swapping two lines on
     * either side would put values into the wrong fields without any error.
     */
    public static final Creator<SsoAuthInfo> CREATOR = new Creator<SsoAuthInfo>() {
        @Override
        public SsoAuthInfo createFromParcel(Parcel source) {
            SsoAuthInfo in = new SsoAuthInfo();
            in.setAppKey(source.readString());
            in.setRedirectUrl(source.readString());
            in.setState(source.readString());
            in.setDeviceId(source.readString());
            in.setPackageId(source.readString());
            in.setClientOsType(source.readString());
            in.setObtainAuthType(source.readString());
            in.setThirdAppName(source.readString());
            return in;
        }

        @Override
        public SsoAuthInfo[] newArray(int size) {
            return new SsoAuthInfo[size];
        }
    };
    /**
     * Returns 0 because only strings are written, with no file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stores the arguments as given, null included, without falling back to the empty defaults.
     */
    public SsoAuthInfo(String appKey, String redirectUrl, String state, String deviceId, String packageId, String clientOsType, String obtainAuthType, String thirdAppName) {
        mAppKey = appKey;
        mRedirectUrl = redirectUrl;
        mState = state;
        mDeviceId = deviceId;
        mPackageId = packageId;
        mClientOsType = clientOsType;
        mObtainAuthType = obtainAuthType;
        mThirdAppName = thirdAppName;
    }

    /**
     * Leaves every field as an empty string until a setter replaces it.
     */
    public SsoAuthInfo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAppKey);
        dest.writeString(mRedirectUrl);
        dest.writeString(mState);
        dest.writeString(mDeviceId);
        dest.writeString(mPackageId);
        dest.writeString(mClientOsType);
        dest.writeString(mObtainAuthType);
        dest.writeString(mThirdAppName);
    }
}
