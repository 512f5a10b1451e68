/*
 * Does the same hand-off as the choose-group list, but the page and the book id are read again
 * from the intent that started this screen instead of from fields.
 */
package com.velvalix.frame.diandu.activity;

import android.content.Intent;

import com.velvalix.frame.diandu.adapter.EvaluateGroupAdapter;

/**
 * Opens the guide page for the tapped group; the guide checks the use permission before the
 * evaluation starts.
 */
final class EvaluateGroupItemListener implements EvaluateGroupAdapter.OnItemClickListener {

    private final EvaluateGroupActivity activity;

    EvaluateGroupItemListener(EvaluateGroupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(activity, GuideReadActivity.class);
        intent.putExtra("currentPage", activity.currentPage);
        // Falls back to page 0 when the starting intent carried no page extra.
        intent.putExtra("page", activity.getIntent().getIntExtra("page", 0));
        intent.putExtra("chapter_id", activity.chapterId);
        // This is null if the starting intent had no book id, and the guide then receives null.
        intent.putExtra("book_ID", activity.getIntent().getStringExtra("book_ID"));
        intent.putExtra("book_info", activity.bookInfo);
        intent.putExtra("groupsBean", activity.groups.get(position));
        activity.startActivity(intent);
        // Because this screen finishes here, going back from the guide returns past the group
        // list.
        activity.finish();
    }
}
