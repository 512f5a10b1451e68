/*
 * Edits the name of the child whose id is in childId, which comes from EditChildFragment. If no
 * such child exists, the screen closes itself. Otherwise it pre-fills the name field, reports
 * edits to ModifyNameWatcher, and hands the found child to ModifyNameClickListener for saving. The
 * watcher, nameCallback and the click listener are each built with this fragment.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;

public class ModifyChildNameFragment extends EditChildFragment {

    TextView nameView;
    View saveButton;

    private TextWatcher nameWatcher = new ModifyNameWatcher(this);

    TingService.Callback<Void> nameCallback = new ModifyNameCallback(this);

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Child child = findChildById(childId);
        // Returns before any view lookup, so nameView and saveButton stay null when the child is
        // missing.
        if (child == null) {
            finishSelf();
            return;
        }

        nameView = (TextView) findView(R.id.name);
        nameView.setText(child.getName());
        nameView.addTextChangedListener(nameWatcher);

        saveButton = findView(R.id.btn_save);
        saveButton.setOnClickListener(new ModifyNameClickListener(this, child));
    }

    /**
     * Left empty, so updates to the child do not change what this screen shows.
     */
    @Override
    protected void onChildUpdated() {
        //do nothing
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.content_modify_child_name;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_edit_name;
    }
}
