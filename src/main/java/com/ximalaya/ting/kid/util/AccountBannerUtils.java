/*
 * Returns the buy-VIP banner text for a missing or non-VIP account, and null whenever the banner
 * is hidden or dismissed or the account is a VIP.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.account.Account;

public class AccountBannerUtils {

    public static String getBannerText(Account account, boolean hidden, boolean dismissed) {
        if (hidden || dismissed) {
            return null;
        }

        if (account == null || !account.isVip()) {
            return VipTextUtils.getBuyVipBannerText();

        } else {
            return null;
        }
    }

}
