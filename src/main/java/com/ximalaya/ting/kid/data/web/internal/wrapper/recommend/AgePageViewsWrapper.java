/*
 * Unwraps the age-page-view list from the response envelope's data payload into domain AgePageView
 * objects.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.AgePageView;

import java.util.Collections;
import java.util.List;

public class AgePageViewsWrapper extends BaseWrapper<AgePageViewsWrapper.Data> implements Convertible<List<AgePageView>> {

    static class Data {
        List<AgePageView> ageView;
    }

    @Override
    public List<AgePageView> convert() {
        // A missing ageView list becomes an immutable empty list, so callers never get null here;
        // a present list is returned as the same reference.
        return data.ageView == null ? Collections.emptyList() : data.ageView;
    }
}
