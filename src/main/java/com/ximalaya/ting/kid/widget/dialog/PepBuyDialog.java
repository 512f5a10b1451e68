/*
 * A purchase prompt for one PepBook that shows its cover and title, with buy, cancel and close
 * controls. Each control logs a click event on page "PEP", module "purchase_windows", with its own
 * item name, and then dismisses; only buy also passes the book to
 * OnDialogClickListener.clickPurchase. The book may be set before or after onCreate: setBook
 * redraws only once the views exist, and otherwise initViews draws from the stored book.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.kid.analytics.Analytics;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.fragmentui.BaseImmersiveNavigationDialog;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.miroria.pad.tingkid.R;
import com.galnevex.peplearn.bean.PepBook;

public class PepBuyDialog extends BaseImmersiveNavigationDialog {


    /**
     * Kept so onCreate can read the display metrics of the context given at construction.
     */
    private final Context context;
    private OnDialogClickListener dialogClickListener;

    private ImageView bookImage;
    private TextView bookTitle;
    private PepBook book;

    public PepBuyDialog(Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        bookImage = findViewById(R.id.img_book);
        bookTitle =  findViewById(R.id.tv_book);
        findViewById(R.id.btn_confirm).setOnClickListener(buttonClickListener);
        findViewById(R.id.btn_cancel).setOnClickListener(buttonClickListener);
        findViewById(R.id.img_close).setOnClickListener(buttonClickListener);
        // Back presses and outside taps are ignored, so one of the three controls must close the
        // dialog.
        setCancelable(false);
        refreshBookInfo();

    }

    private void setUpWindow() {
        Window window = getWindow();
        // Fixed 360dp width, converted to pixels, and centred on screen.
        window.getAttributes().width = DensityUtil.dpToPx(getContext(),360f);
        window.setGravity(Gravity.CENTER);
    }

    private void onButtonClick(View v){
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            Analytics.add(new Event().setServiceId("click")
                    .setCurPage(new Event.Page().setPage("PEP"))
                    .setCurItem(new Event.Item().setModule("purchase_windows").setItem("purchase")));
            // Dismiss comes before the callback; the listener gets whatever book was last set,
            // which is null if setBook was never called.
            dismiss();
            if (null != dialogClickListener) {
                dialogClickListener.clickPurchase(book);
            }
        } else if (id == R.id.btn_cancel) {
            Analytics.add(new Event().setServiceId("click")
                    .setCurPage(new Event.Page().setPage("PEP"))
                    .setCurItem(new Event.Item().setModule("purchase_windows").setItem("cancel")));
            dismiss();
        } else if (id == R.id.img_close) {
            Analytics.add(new Event().setServiceId("click")
                    .setCurPage(new Event.Page().setPage("PEP"))
                    .setCurItem(new Event.Item().setModule("purchase_windows").setItem("close")));
            dismiss();
        }
    }

    private void refreshBookInfo() {
        // A null bookImage means onCreate has not run yet, so drawing waits for initViews.
        if (null != book && null != bookImage) {
            // Without an icon URL the image keeps its layout content, but the title is still set.
            if (! TextUtils.isEmpty(book.getIconUrl())) {
                GlideImageLoader.GlideBuild build = GlideImageLoader.forContext(getContext());
                build.setUrl(book.getIconUrl());
                build.placeholder(R.drawable.bg_place_holder);
                build.into(bookImage);
            }
            bookTitle.setText(book.getBookName());
        }
    }

    public void setBook(PepBook book) {
        this.book = book;
        // Before onCreate only the field is stored; a null book leaves the current display
        // unchanged.
        if (null != bookTitle && null != book) {
            refreshBookInfo();
        }
    }

    private View.OnClickListener buttonClickListener = v -> onButtonClick(v);

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.dialogClickListener = onDialogClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The metrics are adjusted before super.onCreate and setContentView, so the layout is
        // inflated against them.
        ResourceWrapper.applyAdjustedMetrics(context.getResources().getDisplayMetrics());
        super.onCreate(savedInstanceState);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_pep_buy);
        setUpWindow();
        initViews();
    }

    public interface OnDialogClickListener {
        void clickPurchase(PepBook book);
    }
}
