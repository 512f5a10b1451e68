/*
 * Configures the inherited RecommendCLoader with a number picked from the given age group and with
 * that group's id, or with 0 when no age group is given.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.service.ContentService;

public class AgeGroupPageLoadManager extends RecommendCLoader {
    public AgeGroupPageLoadManager(ContentService contentService, AgeGroup ageGroup) {
        /* catalog 104 for a missing age group or newId 4, 103 otherwise */
        super(contentService, ageGroup != null && ageGroup.newId != 4 ? 103 : 104,
                ageGroup == null ? 0 : ageGroup.id);
    }
}
