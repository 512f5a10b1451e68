/*
 * Single-method interface whose implementers return a boolean for a given Intent through
 * equalsIntent.
 */
package com.ximalaya.ting.kid.fragmentui;

import android.content.Intent;

public interface SingleTopComparator {

    boolean equalsIntent(Intent intent);

}
