package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.rx.task.HasCopyrightTask;

public final class CopyrightCheckerInjector {

    /**
     * Sets the target's bulkCheckCopyright field directly and replaces any earlier value. target
     * must be non-null.
     */
    public static void setPayInfo(CopyrightChecker target, HasCopyrightTask bulkCheckCopyright) {
        target.bulkCheckCopyright = bulkCheckCopyright;
    }

}
