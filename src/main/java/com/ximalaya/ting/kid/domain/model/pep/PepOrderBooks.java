/*
 * Holds a list of order groups; getBooks returns that stored list itself, or null if none was set.
 */
package com.ximalaya.ting.kid.domain.model.pep;

import java.util.List;

public class PepOrderBooks {

    private List<PepOrderGroup> books;

    public List<PepOrderGroup> getBooks() {
        return books;
    }
}
