/*
 * Extends DialogFragment so that showing and dismissing tolerate state loss and repeated calls. A
 * showing flag, combined with isAdded, blocks a second show. The show methods set DialogFragment's
 * internal dismissed and shown-by-me fields by reflection, as the library's own show does, then
 * add the fragment in a transaction that allows state loss. Dismissal, cancel and destroy clear
 * the flag.
 */
package com.ximalaya.ting.android.tool.risk;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Field;

/**
 * 安全的dialogFragment
 */

public class SafeDialogFragment extends DialogFragment {

    private boolean showing = false;
    private FragmentManager fragmentManager;

    /**
     * Counts as showing from the moment a show call sets the flag, before the transaction has
     * added the fragment.
     */
    public boolean isShowing() {
        return showing || isAdded();
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    /**
     * Same as showImmediately, except that the transaction commits asynchronously instead of now.
     */
    public void showAsync(FragmentManager f, String tag) {
        fragmentManager = f;
        if (!isShowing()) {
            setShowing(true);
        } else {
            return;
        }
        // Any exception, such as a field missing from the DialogFragment class, is printed and the
        // fragment is not added.
        try {
            Class claz = DialogFragment.class;
            Field field = claz.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.setBoolean(this, false);
            Field showField = claz.getDeclaredField("mShownByMe");
            showField.setAccessible(true);
            showField.setBoolean(this, true);
            FragmentTransaction transaction = f.beginTransaction();
            transaction.add(this, tag);
            // Schedules the commit for later on the main thread and permits it after state has
            // been saved.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showImmediately(FragmentManager f, String tag) {
        fragmentManager = f;
        if (!isShowing()) {
            // Unlike in showAsync, an already-showing state does not stop the add; show and
            // showNow rely on this because they set the flag first.
            setShowing(true);
        }
        try {
            Class claz = DialogFragment.class;
            Field field = claz.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.setBoolean(this, false);
            Field showField = claz.getDeclaredField("mShownByMe");
            showField.setAccessible(true);
            showField.setBoolean(this, true);
            FragmentTransaction transaction = f.beginTransaction();
            transaction.add(this, tag);
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dismiss() {
        if (isAdded()) {
            // Closes through dismissAllowingStateLoss only after a show method has stored a
            // manager; the flag is cleared either way once the fragment is added.
            if (null != fragmentManager) {
                dismissAllowingStateLoss();
            }
            setShowing(false);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (isAdded()) {
            if (null != fragmentManager) {
                super.dismissAllowingStateLoss();
            }
            setShowing(false);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        setShowing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setShowing(false);
    }

    @Override
    public void onStart() {
        try {
            // An exception while the dialog starts is caught and the dialog is dismissed, rather
            // than crashing the host.
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            dismiss();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isShowing()) {
            setShowing(true);
            showImmediately(manager, tag);
        }
    }

    @Override
    public void showNow(FragmentManager manager, String tag) {
        fragmentManager = manager;
        if (!isShowing()) {
            setShowing(true);
            showImmediately(manager, tag);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Forwards to the host activity, so the result arrives in the activity rather than in this
        // fragment; when detached, the call is dropped.
        if(getActivity()==null){
            return;
        }
        getActivity().startActivityForResult(intent, requestCode);
    }
}
