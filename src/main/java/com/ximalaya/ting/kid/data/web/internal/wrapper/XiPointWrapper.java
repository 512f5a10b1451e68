package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * Xi point account balance. The amount is kept as text so it goes into BigDecimal exactly.
 */
public class XiPointWrapper extends BaseWrapper<XiPointWrapper.Data> {

    public static class Data {
        public String balanceAmount;
    }
}
