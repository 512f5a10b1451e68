/*
 * Shows a subject's categories as a vertical list of titles beside one content pane. When
 * categories load, the titles fill the list and the first one opens in the pane. Tapping a title
 * reports a trace event and switches the pane to that category. One PicBookSubjectFragment serves
 * as the pane: it is added to the child fragment manager the first time and reloaded in place
 * afterwards.
 */
package com.ximalaya.ting.kid.fragment.subject.picbook;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.adapter.picboook.PicBookSubjectTitleAdapter;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class PicBookCategoryListFragment extends PicBookCategoryFragment {

    private RecyclerView recyclerView;
    private PicBookSubjectTitleAdapter titleAdapter;
    /**
     * Null until the first category is shown. After that it stays in the pane and only its subject
     * changes.
     */
    private PicBookSubjectFragment contentFragment;

    private void onCategoryClick(View view, GetSubjectCategory.SubjectCategory category) {
        TraceReporter.report(TraceEventId.PIC_BOOK_SUBJECT_CATEGORY_TITLE,
                category.getName());
        showContentFragment(category);
    }

    private void showContentFragment(GetSubjectCategory.SubjectCategory category) {
        // Reusing the existing fragment avoids stacking a second one in fl_pic_book_content;
        // reloadSubject swaps the subject on it instead.
        if (contentFragment != null) {
            contentFragment.reloadSubject(category.getId(),
                    category.getName());
        } else {
            contentFragment = PicBookSubjectFragment
                    .newInstance(category.getId(),
                            category.getName());
            FragmentTransaction childFragmentManager = getChildFragmentManager().beginTransaction();
            childFragmentManager.add(R.id.fl_pic_book_content, contentFragment, contentFragment.getClass().getSimpleName());
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost that the add may be missing when that state is restored.
            childFragmentManager.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> subjectCategories) {
        // With an empty result the old titles and the pane stay as they were.
        if (DensityUtils.isEmpty(subjectCategories)) {
            return;
        }
        titleAdapter.setCategories(subjectCategories);
        // The first category opens by default. On a later load with the pane already present, this
        // reloads the pane to the new first category.
        showContentFragment(subjectCategories.get(0));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is the tab variant's too (PicBookCategoryTabFragment): its header, tabs and
        // pager stay hidden here, where the title bar has the back button and the list the page.
        for (int id : new int[]{R.id.iv_back, R.id.tv_title, R.id.tab_layout, R.id.view_pager}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        recyclerView = view.findViewById(R.id.rv_pic_book_title);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        titleAdapter = new PicBookSubjectTitleAdapter();
        recyclerView.setAdapter(titleAdapter);
        // Taps go through onCategoryClick, so each one is traced before the pane changes.
        titleAdapter.setOnTitleClickListener(this::onCategoryClick);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_category_subject_pic_book;
    }
}
