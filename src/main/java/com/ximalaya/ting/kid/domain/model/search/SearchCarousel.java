/*
 * Holds a single carousel word, readable but not settable through this class.
 */
package com.ximalaya.ting.kid.domain.model.search;

public class SearchCarousel {

    private String carouselWord;

    public String getCarouselWord() {
        return carouselWord;
    }

}
