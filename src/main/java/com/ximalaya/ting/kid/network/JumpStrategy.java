/*
 * Reads the tzcl query parameter of a URI as an integer jump type and classifies it; isValidType
 * accepts only 1, 2 and 3.
 */
package com.ximalaya.ting.kid.network;

import android.net.Uri;
import android.util.Log;

import com.jaltalor.platform.utils.DensityUtils;

public class JumpStrategy {

    public static int parseJumpType(Uri data) {
        if (null != data && data.isHierarchical()) {
            String tzcl = data.getQueryParameter("tzcl");
            Log.v("JumpStrategy", "tzcl = " + tzcl);
            // The parameter is null when absent, and the result then depends on
            // DensityUtils.toInt.
            return DensityUtils.toInt(tzcl);
        }
        // A null or opaque URI yields 0, which isValidType rejects.
        return 0;
    }

    public static boolean isValidType(int type) {
        return type == 1
                || type == 2
                || type == 3;
    }

    public static boolean isTypeTwo(int type) {
        return type == 2;
    }

    public static boolean isTypeTwoOrThree(int type) {
        return type == 2 || type == 3;
    }


}
