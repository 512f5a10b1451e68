/*
 * Popup offering two routes for a point-reading book: opening its online audio through
 * OnBookPaymentListener, or buying it through the pay dialog. In online mode, showAtBottom shows a
 * loading state, queries the book list for bookId and shows the window. Results are posted to the
 * handler, where showBookPrice picks the group matching bookId and its type 0 combo item, then
 * shows the VIP or regular price. In offline mode the popup is skipped and the pay dialog opens
 * directly. The id, title and price setters must run before showAtBottom or a click, since those
 * fields are read then.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.ximalaya.ting.kid.PayDialogActivity;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderBooks;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderGroup;
import com.ximalaya.ting.kid.domain.model.pep.PepOrderItem;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.fragment.account.scanqrcode.QRCodeView;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.widget.DataLoadFrameLayout;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * 描述：选择购买点读书的支付二维码
 */
public class BookPaymentQrCodePopupWindow extends BasePopupWindow {
    /**
     * True by default. The base showAtBottom path is used only in this mode.
     */
    private boolean onlineMode = true;

    private String bookId;
    private String bookTitle;
    private String bookSubtitle;
    private float bookPrice;

    private final BaseActivity activity2;
    private ServiceLocator bookService;
    private TextView priceView;
    private OnBookPaymentListener paymentListener;

    private DataLoadFrameLayout dataLoadLayout;

    /**
     * Also leaves pending handler posts in place, so a query result arriving later can still reach
     * showBooks.
     */
    @Override
    public void destroy() {
        // 不关闭弹窗，也不注销生命周期回调
    }

    public BookPaymentQrCodePopupWindow(BaseActivity context, ServiceLocator locator) {
        super(context);
        activity2 = context;
        bookService = locator;
        // dataLoadLayout is already set because the base constructor ran initContentView before
        // this body.
        dataLoadLayout.setImgErrorrVisibility(View.GONE);
        // A retry from the load layout re-queries using the current bookId.
        dataLoadLayout.setDataLoadListener(this::loadBookList);
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        // 忽略外部设置的关闭监听
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onOnlineAudioClick(View v) {
        // No null check, so setOnBookPaymentListener must be called before this button can be
        // pressed.
        paymentListener.openPep(bookId);
        dismiss();
    }

    /**
     * Pays bookPrice from setBookPrice, not the price shown from the query.
     */
    private void onBuyBookClick(View v) {
        startPepPayment();
        dismiss();
    }

    private void loadBookList() {
        bookService.getContentService().queryPepBookList(bookId, new TingService.Callback<PepOrderBooks>() {
            private void showError(Throwable t) {
                dataLoadLayout.showError(t);
            }

            private void showBooks(PepOrderBooks books) {
                if (books == null) {
                    dataLoadLayout.showError(null);
                    return;
                }
                showBookPrice(books.getBooks());
            }

            @Override
            public void onSuccess(PepOrderBooks pepOrderBooks) {
                // The callback's thread is not assumed. Posting runs view updates on the handler's
                // thread, which is the thread that constructed the popup.
                postToMainHandler(() -> {
                    showBooks(pepOrderBooks);
                });
            }

            @Override
            public void onError(Throwable t) {
                postToMainHandler(() -> {
                    showError(t);
                });
            }

            // A cancelled query leaves the layout in its loading state.
            @Override
            public void onCancel() {
            }
        });
    }

    private void showBookPrice(List<PepOrderGroup> pepOrderGroupList) {
        // A null or empty list, a missing group or a missing type 0 item all end in the error view
        // with a null throwable.
        if (pepOrderGroupList == null || pepOrderGroupList.size() == 0) {
            dataLoadLayout.showError(null);
            return;
        }

        PepOrderGroup pepOrderGroup = null;
        for (PepOrderGroup entity : pepOrderGroupList) {
            // bookId is parsed on every iteration and compared with each group's numeric book id.
            // The first match wins.
            if (NumberUtils.parseLong(bookId) == entity.getBookId()) {
                pepOrderGroup = entity;
                break;
            }
        }
        if (pepOrderGroup == null) {
            dataLoadLayout.showError(null);
            return;
        }

        PepOrderItem item = null;
        for (PepOrderItem menuInfo : pepOrderGroup.getComboItems()) {
            // Only the first combo item of type 0 is priced.
            if (menuInfo.getType() == 0) {
                item = menuInfo;
                break;
            }
        }
        if (item == null) {
            dataLoadLayout.showError(null);
            return;
        }
        // The VIP price applies only when an account is logged in and that account is VIP. For
        // example, a logged-out user sees getPrice().
        boolean isLoggedVip = bookService.getAccountService().hasLogin() && bookService.getAccountService().isCurrentAccountVip();
        float price = isLoggedVip ? item.getPrice().getVipPrice() : item.getPrice().getPrice();
        // The price is formatted through the xi_point_count string resource.
        priceView.setText(String.format(hostActivity.getString(R.string.xi_point_count), price));
        dataLoadLayout.showContent();
        JaltalorLog.debug("JaltalorPlatformTAG", "queryOrder", "pepOrderGroup", GsonHelper.toJson(pepOrderGroup));
    }

    private void startPepPayment() {
        PayDialogActivity.PayInfo payInfo = new PayDialogActivity.PayInfo();
        payInfo.title = bookTitle;
        payInfo.traceValue = "pep";
        // Uses the caller-supplied bookPrice. bookSubtitle and the queried price are not passed to
        // the dialog.
        payInfo.payPrice = bookPrice;
        Navigator.openPayDialogForAlbum(activity2, QRCodeView.PayType.PayPEPBook, bookId, payInfo);
    }

    public interface OnBookPaymentListener {
        void openPep(String bookId);
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookPrice(float bookPrice) {
        this.bookPrice = bookPrice;
    }

    public void setBookSubtitle(String bookSubtitle) {
        this.bookSubtitle = bookSubtitle;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setOnBookPaymentListener(OnBookPaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    @Override
    protected void initContentView(View contentView) {
        super.initContentView(contentView);
        priceView = contentView.findViewById(R.id.tv_book_price);
        dataLoadLayout = contentView.findViewById(R.id.fl_data_load);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClick);
        contentView.findViewById(R.id.ll_online_audio).setOnClickListener(this::onOnlineAudioClick);
        contentView.findViewById(R.id.ll_buy_book).setOnClickListener(this::onBuyBookClick);
    }

    @Override
    public void showAtBottom() {
        // Online mode loads before showing, so the window appears in its loading state. Offline
        // mode opens the pay dialog without ever showing this popup.
        if (onlineMode) {
            dataLoadLayout.showLoading();
            loadBookList();
            super.showAtBottom();
        } else {
            startPepPayment();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_pep_open;
    }

    public void setDismissable(boolean dismissable) {
    }
}
