/*
 * Column wrapping most-played entries in a read-only view. The passed list is wrapped, not copied,
 * and a null list throws NullPointerException in the constructor.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class FrequentlyPlayings implements ColumnItem, Serializable {

    public final List<FrequentlyPlaying> frequentlyPlayings;

    public FrequentlyPlayings(List<FrequentlyPlaying> frequentlyPlayings) {
        this.frequentlyPlayings = Collections.unmodifiableList(frequentlyPlayings);
    }
}
