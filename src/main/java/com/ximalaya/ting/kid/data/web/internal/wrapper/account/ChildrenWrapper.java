package com.ximalaya.ting.kid.data.web.internal.wrapper.account;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;

import java.util.List;

/**
 * The account's children plus the parent's VIP, profile and operator flags.
 */
public class ChildrenWrapper extends BaseWrapper<ChildrenWrapper.Data> {

    public static class Data {
        public List<ChildWrapper> children;
        public Parent parent;
    }

    public static class Parent {
        public int vipType;
        public int vipRank;
        public long profile;
        public Privileges privileges;
        /**
         * 1 marks a sign-in cash-back (punch 300) user.
         */
        public int isSignCashBackUser;
        /**
         * 1 marks a Unicom free-flow VIP.
         */
        public int isUniComVip;
        public String expiryTime;
        public int hasFirstMonthDiscount;
    }

    public static class Privileges {
        public boolean openAccount;
    }
}
