/* Stand-in for the Sina Weibo SDK 4.x Utility: generateGUID() gives a fresh random identifier. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
