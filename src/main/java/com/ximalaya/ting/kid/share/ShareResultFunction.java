/*
 * Singleton RxJava function that hands share result arrays to ShareManager.processShareResults. It
 * returns the same array instance so the stream passes it on.
 */
package com.ximalaya.ting.kid.share;

import io.reactivex.functions.Function;

public final class ShareResultFunction implements
        Function<Object[], Object[]> {

    public static final ShareResultFunction INSTANCE = new ShareResultFunction();

    private ShareResultFunction() {
    }

    @Override
    public final Object[] apply(Object[] array) throws Exception {
        ShareManager.processShareResults(array);
        return array;
    }
}
