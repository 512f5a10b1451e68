/*
 * Builds the intent for the guide screen from the group list's state. The page, chapter, book and
 * the tapped group are copied as extras, and then this screen is closed, so going back from the
 * guide skips the list.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Intent;

import com.velvalix.frame.diandu.adapter.ChooseGroupAdapter;

/**
 * Opens the guide page for the tapped group; the guide checks the use permission before the
 * evaluation starts.
 */
final class ChooseGroupItemListener implements ChooseGroupAdapter.OnItemClickListener {

    private final ChooseGroupActivity activity;

    ChooseGroupItemListener(ChooseGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, GuideReadActivity.class);
        intent.putExtra("currentPage", activity.currentPage);
        intent.putExtra("page", activity.page);
        intent.putExtra("chapter_id", activity.chapterId);
        intent.putExtra("book_ID", activity.bookId);
        intent.putExtra("book_info", activity.bookInfo);
        // The position indexes groups directly, so the adapter must list the groups in the same
        // order as this list.
        intent.putExtra("groupsBean", activity.groups.get(position));
        activity.startActivity(intent);
        activity.finish();
    }
}
