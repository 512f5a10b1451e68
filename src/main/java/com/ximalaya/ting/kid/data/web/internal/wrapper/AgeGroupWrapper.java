/*
 * Holds the age-group fields of a response and passes them, in the same order, to the AgeGroup
 * constructor in convert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;

public class AgeGroupWrapper implements Convertible<AgeGroup> {

    public long ageGroupId;
    public long newAgeGroupId;
    public String name;
    public String displayName;

    @Override
    public AgeGroup convert() {
        return new AgeGroup(ageGroupId, newAgeGroupId, name, displayName);
    }
}
