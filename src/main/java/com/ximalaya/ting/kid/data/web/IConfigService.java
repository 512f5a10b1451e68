/*
 * Exposes two read-only settings: an integer quality and a personalized-service permission flag.
 */
package com.ximalaya.ting.kid.data.web;

public interface IConfigService {

    int getQuality();

    boolean isPersonalizedServiceAllowed();
}
