/*
 * Holds one process-wide on/off switch, off by default, with static accessors.
 */
package com.ximalaya.ting.android.upload;

public class UploadFlags {
     private static boolean mEnabled = false;

     public static boolean isEnabled() {
         return mEnabled;
     }

     public static void setEnabled(boolean mEnabled) {
         UploadFlags.mEnabled = mEnabled;
     }
}
