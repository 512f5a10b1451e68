/*
 * Copies a listen-list header, made of its type id, title and subtitle, together with its entries
 * into a TingList model.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.TingList;
import com.ximalaya.ting.kid.domain.model.column.TingType;

import java.util.List;

public class TingListWrapper implements Convertible<TingList> {
    private int typeId;
    private String title;
    private String subTitle;
    private List<TingType> tingListList;

    @Override
    public TingList convert() {
        TingList tingList = new TingList();
        tingList.setTypeId(typeId);
        tingList.setTitle(title);
        tingList.setSubTitle(subTitle);
        // TingType entries are already domain objects, so the list is handed over as-is without
        // per-item conversion.
        tingList.setTingListList(tingListList);
        return tingList;
    }
}
