package com.ximalaya.ting.kid.baseutils;

import java.util.Collection;
import java.util.Iterator;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Same size and equal elements in iteration order. Two nulls are equal; null and an empty
     * collection are not.
     */
    public static boolean isEqual(Collection<?> a, Collection<?> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        Iterator<?> ia = a.iterator();
        Iterator<?> ib = b.iterator();
        while (ia.hasNext()) {
            Object x = ia.next();
            Object y = ib.next();
            if (x == null ? y != null : !x.equals(y)) {
                return false;
            }
        }
        return true;
    }
}
