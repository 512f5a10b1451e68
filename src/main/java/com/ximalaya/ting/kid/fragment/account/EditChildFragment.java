/*
 * Base for screens that edit one existing child. It reads the child id from the arguments, looks
 * that child up in the account service's list, and listens for child-list changes while the view
 * exists. Subclasses redraw in onChildUpdated.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;

import java.util.List;

public abstract class EditChildFragment extends UpstairsFragment {

    /**
     * Read from the arguments in onViewCreated, so it is 0 until the view is created.
     */
    protected long childId;

    private ChildrenListener childrenListener = new EditChildChildrenListener(this);


    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so the listener lives only as long as the
        // view.
        getAccountService().unregisterChildrenListener(childrenListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        childId = getArguments().getLong("arg.child_id");
        getAccountService().registerChildrenListener(childrenListener);
    }

    /**
     * Linear search; returns null when the list is null or has no child with this id.
     */
    protected Child findChildById(long id) {
        List<Child> children = getAccountService().getChildren();
        if (children != null) {
            for (Child child : children) {
                if (child.getId() == id) {
                    return child;
                }
            }
        }
        return null;
    }

    protected abstract void onChildUpdated();

}
