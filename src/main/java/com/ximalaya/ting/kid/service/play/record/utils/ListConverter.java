/*
 * Maps a list element by element through a Converter into a new ArrayList, keeping input order and
 * dropping null results.
 */
package com.ximalaya.ting.kid.service.play.record.utils;

import java.util.ArrayList;
import java.util.List;

public class ListConverter {

    public static <In, Out> ArrayList<Out> convertAll(Converter<In, Out> converter, List<In> ins) {
        // Capacity follows the input size, so three inputs where one converts to null give a list
        // of two. A null list or a null converter gives an empty list, never null.
        ArrayList<Out> outs = new ArrayList<>(ins != null ? ins.size() : 0);
        if (ins == null || converter == null) {
            return outs;
        }
        for (In in : ins) {
            Out out = converter.convert(in);
            if (out != null) {
                outs.add(out);
            }
        }
        return outs;
    }
}
