/*
 * Receives the catalog list from the SDK and passes it to the reader screen, which draws it.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.PRSDKManager;
import com.velvalix.frame.diandu.bean.Catalog;

import java.util.List;

/**
 * Shows the loaded catalog (or the retry text when it failed).
 */
final class CatalogCallback implements PRSDKManager.CatalogListener {

    private final PRViewActivity activity;

    CatalogCallback(PRViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCatalog(List<Catalog> catalogs) {
        // The load answers asynchronously, so the screen may already be closing; in that case
        // nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        activity.showCatalog(catalogs);
    }
}
