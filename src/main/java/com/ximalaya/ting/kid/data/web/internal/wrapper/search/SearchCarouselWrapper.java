/*
 * Reduces a search carousel payload to the carousel words alone, keeping the order of the payload
 * list.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.search.SearchCarousel;

import java.util.ArrayList;
import java.util.List;

public class SearchCarouselWrapper extends BaseWrapper<SearchCarouselWrapper.Data> implements
        Convertible<List<String>> {

    @Override
    public List<String> convert() {
        // The list is sized to the entry count. A null searchCarouselS throws NullPointerException
        // here, and an empty one yields an empty list.
        List<String> carousels = new ArrayList<>(data.searchCarouselS.size());
        String carouselWord;
        for (SearchCarousel carousel : data.searchCarouselS) {
            // A null word is added as null; nothing is filtered.
            carouselWord = carousel.getCarouselWord();
            carousels.add(carouselWord);
        }
        return carousels;
    }

    /*package*/ static class Data {
        /**
         * Private, yet convert reads it directly because Data is nested in the same outer class.
         */
        private List<SearchCarousel> searchCarouselS;
    }
}
