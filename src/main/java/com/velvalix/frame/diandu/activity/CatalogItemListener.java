package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.adapter.CatalogAdapter;
import com.velvalix.frame.diandu.bean.Catalog;
import com.velvalix.frame.diandu.config.AppConfig;

/**
 * Closes the catalog panel and turns to the node's first page (catalog pages count exPages more
 * than reader pages).
 */
final class CatalogItemListener implements CatalogAdapter.OnItemClickListener {

    private final PRViewActivity activity;

    CatalogItemListener(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(Catalog catalog) {
        activity.hideCatalogPanel();
        activity.currentCatalog = catalog;
        activity.chapterId = catalog.getNodeID();
        activity.chapterName = catalog.getNodeName();
        activity.gotoPage(catalog.getStartPage() - AppConfig.exPages);
    }
}
