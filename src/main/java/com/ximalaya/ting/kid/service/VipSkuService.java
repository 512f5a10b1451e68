/*
 * Supplies the recommended membership SKU from ProjectDictConfig and keeps it in a static field
 * after the first lookup.
 */
package com.ximalaya.ting.kid.service;

import com.jaltalor.platform.http.bean.MembershipRecommend;
import com.ximalaya.ting.kid.util.ProjectDictConfig;

public class VipSkuService {
    private static MembershipRecommend cachedSku;

    public static void loadGuideSku(GuideSkuCallback callback) {
        // A null lookup is not cached, so the next call asks ProjectDictConfig again. The callback
        // always runs synchronously.
        if (cachedSku != null) {
            callback.onLoaded(cachedSku);
            return;
        }
        ProjectDictConfig dictConfig = ProjectDictConfig.getInstance();
        cachedSku = dictConfig.getRecommendVipSku();
        callback.onLoaded(cachedSku);
    }

    public interface GuideSkuCallback {
        void onLoaded(MembershipRecommend sku);
    }
}
