/*
 * Declares the device and app attributes that the web layer reads about the running client. The OS
 * version and screen width and height are ints, and every other attribute is a string.
 */
package com.ximalaya.ting.kid.data.web.env;

public interface ClientInfo {

    String getImpl();

    String getVersion();

    String getOAID();

    String getXD();

    String getOpenAppKey();

    String getDevice();

    String getDeviceModel();

    String getManufacturer();

    String getMobileOperator();

    int getOsVersion();

    String getDeviceSoftwareVersion();

    String getDeviceId();

    String getMacAddress();

    String getImei();

    String getNetworkType();

    int getScreenWidth();

    int getScreenHeight();

    String getDeviceType();

    String getChannel();
}
