/*
 * Contract for turning one raw lyric string into a list of LrcLine entries.
 */
package com.ximalaya.ting.kid.widget.lyric;

import java.util.List;

public interface IRowsParser {

	public List<LrcLine> parse(String lyriData);
}
