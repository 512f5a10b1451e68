/*
 * Groups the purchasable combo items offered for one book id; both fields are only readable
 * through getters.
 */
package com.ximalaya.ting.kid.domain.model.pep;

import java.util.List;

public class PepOrderGroup {

    private long bookId;

    private List<PepOrderItem> comboItems;

    public long getBookId() {
        return bookId;
    }

    public List<PepOrderItem> getComboItems() {
        return comboItems;
    }
}
