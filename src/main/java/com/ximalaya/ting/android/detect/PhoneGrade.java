/*
 * Holds one lazily built instance that exposes a volatile grade, starting at 1000, and a native
 * type lookup.
 */
package com.ximalaya.ting.android.detect;

import java.util.ArrayList;

public class PhoneGrade {
    private static class InstanceHolder {
        /**
         * Built on the first getInstance call, when the holder class is loaded, with no locking
         * needed.
         */
        private static PhoneGrade INSTANCE = new PhoneGrade();
    }

    public static PhoneGrade getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private PhoneGrade() {
        new ArrayList<GradeTask>();
    }

    private volatile int grade = 1000;

    public int getGrade() {
        return grade;
    }

    public native int getNativeType();

}
