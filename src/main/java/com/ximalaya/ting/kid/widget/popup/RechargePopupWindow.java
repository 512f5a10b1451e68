/*
 * Shows a RechargeView in a popup. The constructor binds the view, sets it up with the service
 * locator and hooks its actions. A successful recharge forces the shared points view model to
 * refresh, while close and customer care dismiss the popup. Dismissing resets the view to its
 * content and hides the keyboard, and destroy releases the view.
 */
package com.ximalaya.ting.kid.widget.popup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.payment.xipoint.XiPointViewModel;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.payment.RechargeView;
import com.miroria.pad.tingkid.R;

public class RechargePopupWindow extends BasePopupWindow {

    @BindView(R.id.recharge_view)
    RechargeView mRechargeView;

    private XiPointViewModel paymentManager;

    public RechargePopupWindow(BaseActivity activity, ServiceLocator serviceLocator) {
        super(activity);
        this.paymentManager = XiPointViewModel.getInstance();
        // Binding must come before any use of mRechargeView in the lines below.
        ButterKnife.bind(this, getContentView());
        mRechargeView.init(serviceLocator, activity);
        mRechargeView.hideBackButton();
        mRechargeView.setRechargeButtonText(R.string.lbl_recharge);
        mRechargeView.setOnActionListener(actionListener);
    }

    private void resetRechargeView() {
        mRechargeView.showContent();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_recharge;
    }

    @Override
    public void dismiss() {
        resetRechargeView();
        hostActivity.hideSoftInput();
        super.dismiss();
    }

    @Override
    public void destroy() {
        mRechargeView.release();
        super.destroy();
    }

    private RechargeView.OnActionListener actionListener
            = new RechargeView.OnActionListener() {
        @Override
        public void onRechargeSuccess() {
            paymentManager.forceRefreshXiPoint();
        }

        @Override
        public void onActionClose() {
            dismiss();
        }

        @Override
        public void onActionBack() {

        }

        @Override
        public void onActionCustomerCare() {
            dismiss();
            // The popup is dismissed before navigating, so it is not left over the launch page.
            Navigator.openLaunchPage(hostActivity);
        }
    };
}
