/*
 * Finds the order item for one PEP book id. queryOrderItem asks the content service for the PEP
 * book list, picks the group whose numeric book id matches, and passes that group's first combo
 * item of type 0 to the caller's callback. A missing or empty list, no matching group, or no
 * type-0 item all end in onError with an "order not found" throwable. Service errors are passed
 * through unchanged.
 */
package com.ximalaya.ting.kid.fragment.account.scanqrcode;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderBooks;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderGroup;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderItem;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.util.NumberUtils;

import java.util.List;

public class PepOrderUserCase {

    private String bookId;

    public interface Callback {
        void onSuccess(PepOrderItem pepOrderItem);

        void onError(Throwable error);
    }

    public PepOrderUserCase(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Returns the first combo item whose type is 0, or null when the group has none, which
     * includes an empty combo list.
     */
    private PepOrderItem findZeroTypeItem(PepOrderGroup pepOrderGroup) {
        List<PepOrderItem> items = pepOrderGroup.getComboItems();
        for (PepOrderItem item : items) {
            if (item.getType() == 0) {
                return item;
            }
        }
        return null;
    }

    private ContentService getContentService() {
        return TingApplication.getInstance().getServiceManager().getContentService();
    }

    private PepOrderItem findItemByBookId(List<PepOrderGroup> orderGroups, String bookId) {
        if (orderGroups == null || orderGroups.size() == 0) {
            return null;
        }

        for (PepOrderGroup item : orderGroups) {
            // Only the first group with a matching id is searched; if it has no type-0 item the
            // result is null, even if a later group with the same id has one.
            if (NumberUtils.parseLong(bookId) == item.getBookId()) {
                return findZeroTypeItem(item);
            }
        }
        return null;
    }

    public void queryOrderItem(Callback callback) {
        getContentService().queryPepBookList(bookId, new TingService.Callback<PepOrderBooks>() {
            @Override
            public void onSuccess(PepOrderBooks data) {
                PepOrderItem item = findItemByBookId(data.getBooks(), bookId);
                if (item == null) {
                    callback.onError(new Throwable("order not found"));
                } else {
                    callback.onSuccess(item);
                }
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
