package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.List;

/**
 * Envelope of the read-along background music list.
 */
public class BgmListWrapper extends BaseWrapper<BgmListWrapper.Data> {

    public static class Data {
        public List<BgmWrapper> bgmList;
    }
}
