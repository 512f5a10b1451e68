/*
 * Contract for a lyric display that accepts a list of lines, optionally with a subtitle and a
 * title, or a message string to show.
 */
package com.ximalaya.ting.kid.widget.lyric;

import java.util.List;

public interface ILrcView {

	public void setLrcData(List<LrcLine> lrcRows);

	public void setLrcData(List<LrcLine> lrcRows, String subTitle, String title);

	public void setLrcViewMessage(String message);


}
