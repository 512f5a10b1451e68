package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;

/**
 * Envelope of the age group computed for a birthday.
 */
public class AgeGroupInfoWrapper extends BaseWrapper<AgeGroupWrapper> implements Convertible<AgeGroup> {

    @Override
    public AgeGroup convert() {
        return data.convert();
    }
}
