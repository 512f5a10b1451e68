/*
 * Shows the VIP conversion web page, whose URL comes from the account service. After a payment
 * succeeds, it shows a loading dialog and, after a delay, asks the account service to refresh
 * account state. When the refresh succeeds, the dialog closes and the page either opens the
 * default VIP purchase page or closes itself, depending on the convert_from_vip argument. When it
 * fails, only the dialog closes. A new intent the base class accepts reloads the web view.
 */
package com.ximalaya.ting.kid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.util.Navigator;
import com.miroria.pad.tingkid.R;

public class VipConvertFragment extends AbstractPageFragment {
    /**
     * Read from "arg.convert_from_vip" in onViewCreated and false by default. It chooses between
     * going to purchase and closing the page after a refresh.
     */
    private boolean convertFromVip;
    private TingService.CallbackAdapter<Void> refreshCallback = new TingService.CallbackAdapter<Void>() {
        @Override
        protected void handleError(Throwable e) {
            // Both callbacks post their UI work to the fragment's task queue instead of touching
            // the dialog inside the callback.
            VipConvertFragment.this.postTask(new Runnable() {
                @Override
                public void run() {
                    VipConvertFragment.this.dismissLoadingDialog();
                }
            });
        }

        @Override
        protected void handleSuccess(Void result) {
            VipConvertFragment.this.postTask(new Runnable() {
                @Override
                public void run() {
                    VipConvertFragment.this.dismissLoadingDialog();
                    // When the flag is false the default purchase page opens; when it is true this
                    // page closes.
                    if (!VipConvertFragment.this.convertFromVip) {
                        Navigator.openVipPurchaseDefault(VipConvertFragment.this);
                    } else {
                        VipConvertFragment.this.popBack2();
                    }
                }
            });
        }
    };

    @Override
    protected boolean shouldShowPageTitle() {
        return false;
    }

    private void refreshPaymentState() {
        // The dialog is shown through a posted task, while the refresh is posted with a 3000L
        // delay, so the dialog stays up at least until the refresh starts and then until the
        // callback dismisses it.
        postTask(new Runnable() {
            @Override
            public void run() {
                VipConvertFragment.this.showLoadingDialog();
            }
        });
        postTaskDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.log(VipConvertFragment.this.logTag, "refresh vip state...");
                VipConvertFragment vipConvertFragment = VipConvertFragment.this;
                vipConvertFragment.accountService.refreshAccountState(vipConvertFragment.refreshCallback);
            }
        }, 3000L);
    }

    @Override
    protected String getInitialUrl() {
        // The initial value is a string resource label, not a URL.
        return getString(R.string.lbl_vip_convert);
    }

    @Override
    protected String getPageUrl() {
        return getAccountService().getConvertVipUlr();
    }

    @Override
    public boolean handleNewIntent(Intent i) {
        // Returns false with no reload when the base class rejects the intent; otherwise it
        // reloads the web view if one exists.
        if (!super.handleNewIntent(i)) {
            return false;
        }
        WebView webView = this.webView;
        if (webView != null) {
            webView.reload();
        }
        return true;
    }

    @Override
    public void onPaySuccess() {
        // Each payment success starts a new dialog and a delayed refresh.
        refreshPaymentState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            this.convertFromVip = b.getBoolean("arg.convert_from_vip", false);
        }
    }
}
