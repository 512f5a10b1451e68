/*
 * Shows a pull-to-refresh list of PEP textbook grades and, when a book is tapped, either opens it
 * or shows a payment QR popup if the book is not yet checked. onViewCreated wires the grade
 * adapter, the refresh listener, the book service and an account listener. onRetry reloads both
 * the fragment's grade list and the book service, and it runs on pull-to-refresh, on any account
 * change and on every PepSdkEvent received over EventBus. onDestroyView undoes the EventBus and
 * account registrations made in onViewCreated and destroys the popup.
 */
package com.ximalaya.ting.kid.fragment.peplearn;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;

import com.velvalix.frame.diandu.PRViewManager;
import com.ximalaya.ting.kid.adapter.PepBooksAdapter;
import com.ximalaya.ting.kid.adapter.PepGradeAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.service.pepbuy.PepBuyManager;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.popup.BookPaymentQrCodePopupWindow;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;
import com.galnevex.peplearn.PepLearnManager;
import com.galnevex.peplearn.bean.PepBook;
import com.galnevex.peplearn.bean.PepGrade;
import com.galnevex.peplearn.bean.PepSdkEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PepBookShelfFragment extends SlideTitleFragment {


    /**
     * Taken from the application in onViewCreated; onRetry and the payment listener both call it,
     * so they expect the view to have been created first.
     */
    private PepBuyManager bookService;
    private PepGradeAdapter gradeAdapter;
    public static String pepTag;


    @BindView(R.id.recycler_view)
    XRecyclerView recyclerView;

    /**
     * Asks the system for lasting music-stream focus before a book opens, and silently does
     * nothing without a context or audio service. No focus listener is passed, so later focus
     * changes are not reported here.
     */
    private void requestAudioFocus() {
        if (getContext() == null) {
            return;
        }
        AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private PepBooksAdapter.OnBookClickListener bookClickListener = (position, book) -> onBookClicked(position, book);

    /**
     * The click event is sent before the login check, so taps by logged-out users are still
     * counted. Position 1 is logged under module my-PEP and any other under module grade with the
     * book's grade as module id. The item id joins name, grade and term, then a dash and the id,
     * so a book named Math with grade 3, term 1 and id 42 gives Math31-42.
     */
    private void onBookClicked(int position, PepBook book) {
        if (position == 1) {
            sendClickEvent(new Event.Item().setItem("PEP").setItemId(book.book_name+book.grade+book.term+'-'+book.book_id).setModule("my-PEP"));
        }else{
            sendClickEvent(new Event.Item().setItem("PEP").setItemId(book.book_name+book.grade+book.term+'-'+book.book_id).setModule("grade").setModuleId(book.grade));

        }
        if (!getAccountService().hasLogin()) {
            Navigator.openLogin();
            return;
        }
        // The PEP manager's debug mode follows the current orientation and is set again on every
        // tap.
        PepLearnManager.getInstance().setDebugMode(isLandscape());
        // A checked book opens at once; an unchecked one goes through the payment popup, whose
        // paymentListener opens the book afterwards.
        if (book.isChecked()) {
            requestAudioFocus();
            PRViewManager.getInstance().openBook(activity, book,false);
        } else {
            showPaymentPopup(book);
        }
    }

    /**
     * Both callbacks do the same work: they post it through postTask, switch to the error state,
     * and then retry so the grades are fetched again for the account now current.
     */
    private AccountChangeListener accountListener = new AccountChangeListener() {
        private void reloadOnAccountChanged() {
            showErrorState();
            onRetry();
        }

        private void reloadOnAccountStateChanged() {
            showErrorState();
            onRetry();
        }

        @Override
        public void onAccountChanged() {
            postTask(() -> reloadOnAccountChanged());
        }

        @Override
        public void onAccountStateChanged() {
            postTask(() -> reloadOnAccountStateChanged());
        }
    };




    /**
     * Fetches grade lists for the given key from the PEP manager; on success it ends the
     * pull-refresh, hands the grades to the adapter and shows the content.
     */
    private void loadGrades(String sub) {
        PepLearnManager.getInstance().fetchGrades(sub, new PepLearnManager.FetchCallback<List<PepGrade>>() {

            @Override
            public void onSuccess(List<PepGrade> grades) {
                recyclerView.refreshComplete();
                gradeAdapter.setGrades(grades);
                showContent();
            }

            @Override
            public void onError(int errCode, String errorMsg) {
                Log.d("pep", "errCode:" + errCode + " errMsg:" + errorMsg);
                // Error code 90 gets its own message about failed authorisation or too many bound
                // devices; every other code shows the generic network error.
                if(errCode == 90){
                    showMessage(R.drawable.img_common_error, "授权失败或设备绑定太多~");
                }else{
                    showNetworkError();
                }
            }
        });
    }

    /**
     * The payment popup calls this with a book id; the book is looked up in bookService and opened
     * the same way as a checked book, unless the fragment has already left its activity.
     */
    private BookPaymentQrCodePopupWindow.OnBookPaymentListener paymentListener = new BookPaymentQrCodePopupWindow.OnBookPaymentListener() {

        @Override
        public void openPep(String id) {
            if (getActivity() == null) {
                return;
            }
            PepBook book = bookService.findBook(id);
            requestAudioFocus();
            PRViewManager.getInstance().openBook(getActivity(), book,false);
        }

    };

    /**
     * Grade taps only send an analytics event, unfold or pack-up, with the grade name as the
     * module id.
     */
    private PepGradeAdapter.OnGradeClickListener gradeClickListener = new PepGradeAdapter.OnGradeClickListener() {


        @Override
        public void onGradeClick(PepGrade grade, boolean unfold) {
            sendClickEvent(new Event.Item().setItem(unfold?"unfold":"pack-up").setModule("grade").setModuleId(grade.getGradeName()));
        }

    };

    /**
     * Created on the first tap of an unchecked book, reused afterwards and destroyed in
     * onDestroyView.
     */
    private BookPaymentQrCodePopupWindow paymentPopup;


    /**
     * While the popup is already visible, another tap leaves it alone, so the book it shows does
     * not change under the user. Otherwise it is refilled with the tapped book's id, its name, its
     * icon URL as subtitle and a price of 0.
     */
    private void showPaymentPopup(PepBook detail) {
        if (paymentPopup == null) {
            paymentPopup = new BookPaymentQrCodePopupWindow(
                    activity,
                    getServiceProvider()
            );
            paymentPopup.setOnBookPaymentListener(paymentListener);
        }
        if (!paymentPopup.isShowing()) {
            paymentPopup.setBookId(detail.getBookId());
            paymentPopup.setBookTitle(detail.getBookName());
            paymentPopup.setBookSubtitle(detail.getIconUrl());
            paymentPopup.setBookPrice(0);
            paymentPopup.showAtBottom();
        }
    }

    @Override
    protected void onTitleLeftClick() {
        // The shelf is its activity's only page: its back closes the shelf, as the back key does.
        sendBackKeyEvent();
    }

    @Override
    protected int getTitleRes() {
        return R.string.pep_education;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_pep_book_shelf;
    }

    /**
     * Returns 0 here and for the exit animation; PepShelfActivity applies its own slide
     * transitions in onCreate and finish.
     */
    @Override
    protected int getEnterAnimResId() {
        return 0;
    }

    @Override
    protected int getExitAnimResId() {
        return 0;
    }

    @Override
    protected boolean shouldShowLoading() {
        return true;
    }

    /**
     * The current account's id is the key for both loads, or an empty string when nobody is logged
     * in.
     */
    @Override
    protected void onRetry() {
        Account account = getAccountService().getCurrentAccount();
        String token = account == null ? "" : String.valueOf(account.getId());
        loadGrades(token);
        bookService.loadGrades(token);
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    public Event.Page getCurPage2() {
        return new Event.Page().setPage("PEP");
    }

    /**
     * Any PepSdkEvent, whatever it carries, reloads the shelf on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSdkEvent( PepSdkEvent event) {
        onRetry();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The popup is still null if no unchecked book was ever tapped.
        if (paymentPopup != null) {
            paymentPopup.destroy();
        }
        getAccountService().unregisterAccountListener(accountListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);

        gradeAdapter = new PepGradeAdapter(getContext());
        gradeAdapter.setOnGradeClickListener(gradeClickListener);
        gradeAdapter.setOnBookClickListener(bookClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(gradeAdapter);
        // Load more stays off because the whole grade list comes from one fetch; pull-to-refresh
        // runs onRetry instead.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                onRetry();
            }

            @Override
            public void onLoadMore() {
            }
        });

        List<PepBook> list = new ArrayList<>();

        // Set before the account listener is registered, because any account change leads to
        // onRetry, which calls bookService.
        bookService = getTingApplication().getSdkEventHandler();
        getAccountService().registerAccountListener(accountListener);
    }

}
