/*
 * Implements IRowsParser without splitting: whatever content is passed becomes the only entry of a
 * fresh one-element list.
 */
package com.ximalaya.ting.kid.widget.lyric;

import java.util.ArrayList;
import java.util.List;

/**
 * 不做内容切割，将整段文本生成一个 {@link LrcLine} 对象
 */
public class SingleRowParser implements IRowsParser {
    @Override
    public List<LrcLine> parse(String content) {
        List<LrcLine> list = new ArrayList<>();
        list.add(new LrcLine(content));
        return list;
    }
}
