/*
 * Page of rank entries in public fields with current page, page size and total size; nothing here
 * keeps the counts consistent with dataList.
 */
package com.ximalaya.ting.kid.domain.model.rank;

import java.util.List;

public class RankAlbums {

    public int currentPage;
    public List<RankAlbum> dataList;
    public int pageSize;
    public int totalSize;
}
