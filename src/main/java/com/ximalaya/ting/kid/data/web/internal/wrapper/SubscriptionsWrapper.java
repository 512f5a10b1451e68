package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.account.SubscriptionWrapper;

import java.util.List;

/**
 * One page of subscribed albums; last marks the final page.
 */
public class SubscriptionsWrapper extends BaseWrapper<SubscriptionsWrapper.Data> {

    public static class Data {
        public List<SubscriptionWrapper> content;
        public boolean last;
    }
}
