/*
 * A DialogFragment base that tracks whether it is showing or about to show, so repeated show calls
 * add it only once, and that adds itself with commits allowing state loss. The show methods record
 * the manager and set showPending. They then set the parent's private shown flags through
 * reflection and commit an add transaction. Dismiss, cancel and destroy clear the flag, and
 * isActive combines it with isAdded.
 */
package com.ximalaya.ting.android.tool.risk;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

public class RickVerifyBaseDialogFragment extends DialogFragment {
    /**
     * 标记一下当前Dialog是否正在显示。
     * {@link #show(FragmentManager, String)},{@link #showNow(FragmentManager, String)}后为true;
     * {@link #dismiss()},{@link #dismissAllowingStateLoss()}后为false。
     */
    private boolean showPending = false;
    /**
     * Manager from the latest show call; dismiss checks it, or else the fragment's own manager,
     * before dismissing.
     */
    private FragmentManager fragmentManager;


    public void setShowPending(boolean showPending) {
        this.showPending = showPending;
    }

    /**
     * Sets the parent's private mDismissed and mShownByMe fields as the parent's own show does,
     * then adds this fragment and commits at once, allowing state loss. If reflection or the
     * commit throws, the error is only printed and showPending keeps its value.
     */
    public void showCommitNow(FragmentManager manager, String tag) {
        fragmentManager = manager;
        // show and showNow set the flag before calling here, so this step only matters when the
        // method is called directly.
        if (!isActive()) {
            setShowPending(true);
        }

        try {
            //通过反射把DialogFragment内部状态标记为已显示
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.setBoolean(this, false);

            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.setBoolean(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        // When the fragment is not added, nothing happens and showPending is left as it is.
        if (isAdded()) {
            if (null != fragmentManager || null != getFragmentManager()) {
                // This goes through the override below, which calls the parent's
                // dismissAllowingStateLoss, so a plain dismiss also tolerates state loss.
                dismissAllowingStateLoss();
            }
            setShowPending(false);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            if (null != fragmentManager || null != getFragmentManager()) {
                super.dismissAllowingStateLoss();
            }
            setShowPending(false);
        }
    }


    /**
     * 判断当前Dialog是否正在显示。
     * {@link #show(FragmentManager, String)},{@link #showNow(FragmentManager, String)}后为true;
     * {@link #dismiss()},{@link #dismissAllowingStateLoss()}后为false。
     */
    public boolean isActive() {
        // True from a show call until the fragment is added, and for as long as it stays added.
        return showPending || isAdded();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setShowPending(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setShowPending(false);
    }

    @Override
    public void onStart() {
        // If the parent's onStart throws, the error is printed and the dialog is dismissed instead
        // of the exception propagating.
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    /**
     * show and showNow behave the same: both commit synchronously through showCommitNow, and
     * neither does anything while isActive is true.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isActive()) {
            setShowPending(true);
            showCommitNow(manager, tag);
        }
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isActive()) {
            setShowPending(true);
            showCommitNow(manager, tag);
        }
    }


    @Override
    public void startActivityForResult(Intent intent, int code) {
        // Forwards to the host activity, so results arrive in the activity's onActivityResult, not
        // this fragment's; it does nothing when detached.
        if (getActivity() == null) return;
        getActivity().startActivityForResult(intent, code);
    }

    /**
     * show的时候允许丢失状态
     */
    public void showAllowingStateLoss(FragmentManager fragmentManager, String tag) {
        // Same as showCommitNow except that the transaction is committed asynchronously with
        // commitAllowingStateLoss.
        this.fragmentManager = fragmentManager;
        if (isActive()) {
            return;
        }
        setShowPending(true);

        try {
            //通过反射把DialogFragment内部状态标记为已显示
            Field dismissed = DialogFragment.class.getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.setBoolean(this, false);

            Field shown = DialogFragment.class.getDeclaredField("mShownByMe");
            shown.setAccessible(true);
            shown.setBoolean(this, true);
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
