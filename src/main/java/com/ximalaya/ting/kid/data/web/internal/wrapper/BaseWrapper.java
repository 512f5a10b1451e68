package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Common response envelope: ret 0 means success, msg carries the server message and data the
 * payload. ret 50 marks an expired login.
 */
public class BaseWrapper<T> {

    public int ret;
    public String msg;
    public T data;

    /**
     * Converts every element in order. A null list gives an empty list.
     */
    public static <T> List<T> bulkConvert(List<? extends Convertible<? extends T>> list) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (Convertible<? extends T> item : list) {
                result.add(item.convert());
            }
        }
        return result;
    }
}
