/*
 * Edits the sex of the child whose id is in childId. The male and female views act as the two
 * choices and share one ModifySexItemClickListener. The child's current sex preselects one of
 * them. ModifySexSaveClickListener handles the save, and sexCallback is built with this fragment.
 * Both choice listeners are attached before the lookup, so they are in place even when a missing
 * child makes the screen finish.
 */
package com.ximalaya.ting.kid.fragment.account;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;

import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.TingService;

public class ModifyChildSexFragment extends EditChildFragment {

    View maleView;
    View femaleView;

    View saveButton;

    TingService.Callback<Void> sexCallback = new ModifySexCallback(this);

    private View.OnClickListener sexClickListener = new ModifySexItemClickListener(this);


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        maleView = findView(R.id.male);
        maleView.setOnClickListener(sexClickListener);

        femaleView = findView(R.id.female);
        femaleView.setOnClickListener(sexClickListener);

        Child child = findChildById(childId);
        // A missing child finishes the screen before saveButton is looked up, so saveButton stays
        // null.
        if (child == null) {
            finishSelf();
            return;
        }
        // Unknown, or any other value, leaves both views unselected.
        Child.Sex sex = child.getSex();
        if (sex == Child.Sex.Male) {
            maleView.setSelected(true);
        } else if (sex == Child.Sex.Female) {
            femaleView.setSelected(true);
        }

        saveButton = findView(R.id.btn_save);
        saveButton.setOnClickListener(new ModifySexSaveClickListener(this));
    }

    @Override
    protected void onChildUpdated() {
        //do nothing
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.content_modify_child_sex;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_edit_sex;
    }
}
