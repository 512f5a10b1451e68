/*
 * Pages through the user's paid orders via the payment service, starting at page 1 with the page
 * size given by the caller.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.paid.PaidAlbums;
import com.ximalaya.ting.kid.domain.service.PaymentService;
import com.ximalaya.ting.kid.domain.service.TingService;

public class PaidAlbumLoadManager extends PageLoadManager {

    private PaymentService paymentService;
    /**
     * Holds the isLast flag of the most recent response. canLoadNext relies only on it, replacing
     * the base class's own check, so loading stops once the server marks a page as the last.
     */
    private boolean lastPage2;

    public PaidAlbumLoadManager(PaymentService paymentService, int pageSize) {
        super(1, pageSize, true);
        this.paymentService = paymentService;
    }

    @Override
    public boolean canLoadNext() {
        return !lastPage2;
    }

    @Override
    protected void loadPage(int pageNum, int pageSize) {
        paymentService.queryPaidOrder(pageNum, pageSize, new TingService.CallbackAdapter<PaidAlbums>() {
            @Override
            protected void handleError(Throwable error) {
                onPageFailed(error);
            }

            @Override
            protected void handleSuccess(PaidAlbums result) {
                // Recorded before onPageLoaded so canLoadNext already reflects the last-page state
                // if the base class consults it while handling this page.
                lastPage2 = result.isLast();
                onPageLoaded(result.getContent());
            }
        });
    }
}
