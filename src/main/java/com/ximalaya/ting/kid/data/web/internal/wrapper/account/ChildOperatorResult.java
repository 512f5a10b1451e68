package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

/**
 * Result of adding, changing or removing a child; data may carry a toast text for the user.
 */
public class ChildOperatorResult extends BaseWrapper<ChildOperatorResult.Data> {

    public static class Data {
        public String toastMessage;
    }
}
