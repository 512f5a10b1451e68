/*
 * The payload is the list itself, with no Data holder around it, and each HotWordWrapper converts
 * on its own.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.search.HotWord;

import java.util.List;

/**
 * Hot words in server order; each entry passes into HotWord under the same names.
 */
public class HotWordsWrapper extends BaseWrapper<List<HotWordsWrapper.HotWordWrapper>> {

    public static class HotWordWrapper implements Convertible<HotWord> {
        public String value;
        public int level;
        public int type;
        public String linkUrl;

        @Override
        public HotWord convert() {
            // Arguments follow the HotWord constructor order: value, level, type and linkUrl.
            return new HotWord(value, level, type, linkUrl);
        }
    }
}
