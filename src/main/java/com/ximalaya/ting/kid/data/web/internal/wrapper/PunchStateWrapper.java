/*
 * Holds today's sign-in state as one int, data.signStatus, with no conversion.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * Today's punch (sign-in) state.
 */
public class PunchStateWrapper extends BaseWrapper<PunchStateWrapper.Data> {

    public static class Data {
        public int signStatus;
    }
}
