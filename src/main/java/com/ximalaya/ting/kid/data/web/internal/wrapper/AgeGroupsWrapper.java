/*
 * Holds the age-group list response: data.ageGroupList carries the AgeGroupWrapper entries as
 * sent, and nothing is converted here.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

/**
 * Envelope of the age-group list.
 */
public class AgeGroupsWrapper extends BaseWrapper<AgeGroupsWrapper.Data> {

    public static class Data {
        public List<AgeGroupWrapper> ageGroupList;
    }
}
