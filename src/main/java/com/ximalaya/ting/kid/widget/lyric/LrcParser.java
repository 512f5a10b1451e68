package com.ximalaya.ting.kid.widget.lyric;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text into its lines and lets the rows parser turn each line into lyric lines, in
 * order. Empty lines are kept so the text's spacing survives.
 */
public class LrcParser {

    /**
     * An empty or null text gives an empty list.
     */
    public List<LrcLine> parse(String text, IRowsParser rowsParser) {
        List<LrcLine> lines = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return lines;
        }
        for (String line : text.split("\r?\n|\r", -1)) {
            lines.addAll(rowsParser.parse(line));
        }
        return lines;
    }
}
