/*
 * Base for screens that edit one child of the account. When the view is created it reads the child
 * id from the fragment arguments and registers a children listener with the account service, and
 * it unregisters that listener when the view is destroyed. While the view exists, each change to
 * the children list posts a call to the subclass's refreshChild.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import android.os.Bundle;
import android.view.View;

import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.listener.ChildrenListener;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;

import java.util.List;

public abstract class BaseChildFragment extends SlideTitleFragment {

    protected long childId;

    /**
     * Searches the account's current children by id and returns the match, or null when the list
     * is null or no child matches.
     */
    protected Child getChild(long childId) {
        List<Child> children = getAccountService().getChildren();
        if (children != null) {
            for (Child child : children) {
                if (child.getId() == childId) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void onDestroyView() {
        getAccountService().unregisterChildrenListener(childrenListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses call super first in their own onViewCreated, so childId is set before they
        // look the child up.
        childId = getArguments().getLong("arg.child_id");
        //注册子视图变更回调
        getAccountService().registerChildrenListener(childrenListener);
    }

    private ChildrenListener childrenListener = new ChildrenListener() {
        @Override
        public void onChildrenChanged() {
            // Goes through postTask rather than calling refreshChild directly, so subclasses that
            // override postTask decide whether the refresh runs.
            postTask(new Runnable() {
                @Override
                public void run() {
                    refreshChild();
                }
            });
        }
    };

    protected abstract void refreshChild();
}
