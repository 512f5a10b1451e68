/*
 * Holds the jump template and the jump type that the click handlers use to turn a pushed URL into
 * an in-app link.
 */
package com.ximalaya.ting.kid.push;

public interface UPushConstant {
    int OPEN_H5_URL = 8;
    String SCHEME_URL = "itingKid://wireless/open?jumpType=%s&jumpValue=%s";

}
