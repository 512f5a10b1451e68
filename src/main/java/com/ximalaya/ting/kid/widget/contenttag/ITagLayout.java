/*
 * Contract for a tag layout that is given a value, tag metadata and a change listener, and reports
 * its current value.
 */
package com.ximalaya.ting.kid.widget.contenttag;

import com.ximalaya.ting.kid.domain.model.search.TagMetaData;

import java.util.List;

public interface ITagLayout {

    String getValue();

    void setData(String value, List<TagMetaData> data, ITagChangeListener tagChangeListener);
}
