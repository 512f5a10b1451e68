/*
 * Builds VIP purchase texts from string resources, the current account and the first-month price
 * read through FallbackValues. The price appears only when the account has not signed and the
 * price is positive; otherwise a price-free string is used.
 */
package com.ximalaya.ting.kid.util;

import android.app.Application;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.service.config.FallbackValues;
import com.miroria.pad.tingkid.R;

import java.text.DecimalFormat;

public class VipTextUtils {
    /**
     * Up to two decimals with trailing zeros dropped, e.g. 12.5f formats as 12.5 and 3.0f as 3.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#.##");

    public static String formatPrice(float price) {
        return NUMBER_FORMAT.format(price);
    }

    public static String getLimitFreeButtonText(String expireDate) {
        // The date string is substituted as-is into the resource format.
        return String.format(TingApplication.getAppContext().getString(R.string.lbl_limit_free_button), expireDate);
    }

    public static String getBuyVipBannerText() {
        Application context = TingApplication.getAppContext();
        Account u = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();

        int price = FallbackValues.getIntValue("first_month_price_for_monthly_subscription");
        if (isSigned(u) || price <= 0) {
            return context.getString(R.string.lbl_buy_vip_for_banner_non_vip_signed);
        }

        // Spreads the price over a 30-day month, e.g. 15 gives 0.5 per day. The resource formats
        // both the price and this daily value.
        float averagePricePerDay = price * 1f / 30;
        return context.getString(
                R.string.lbl_buy_vip_for_banner_non_vip,
                price, averagePricePerDay);
    }

    public static String getVipPurchaseText() {
        Application context = TingApplication.getAppContext();
        Account u = TingApplication.getInstance().getServiceManager().getAccountService().getCurrentAccount();

        int price = FallbackValues.getIntValue("first_month_price_for_monthly_subscription");
        if (!isSigned(u) && price > 0) {
            return context.getString(R.string.fmt_vip_purchase_button, price);

        } else {
            return context.getString(R.string.lbl_vip_purchase_button);
        }
    }

    /**
     * A null account, as when nobody is logged in, counts as not signed.
     */
    public static boolean isSigned(Account account) {
        if (account == null) {
            return false;
        }
        return account.hasSigned();
    }
}
