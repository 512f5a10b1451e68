package com.velvalix.frame.diandu;

import android.content.Context;
import android.content.Intent;

import com.velvalix.frame.diandu.activity.EvaluateGroupActivity;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.config.AppConfig;

import java.util.ArrayList;

/**
 * Starts an evaluation: the group list of the current pages is shown for the reader to pick one.
 */
public class EvaluateManager {

    private static volatile EvaluateManager instance;

    private EvaluateManager() {
    }

    public static EvaluateManager getInstance() {
        if (instance == null) {
            synchronized (EvaluateManager.class) {
                if (instance == null) {
                    instance = new EvaluateManager();
                }
            }
        }
        return instance;
    }

    /**
     * currentPage is the reader's page index; "page" carries the printed page number, i.e. the
     * index minus the book's title pages.
     */
    public void startEvaluate(Context context, String bookInfo, int currentPage, String chapterId, String chapterName,
                              ArrayList<EvaluateGroup> groups) {
        Intent intent = new Intent(context, EvaluateGroupActivity.class);
        intent.putExtra("currentPage", currentPage);
        intent.putExtra("page", currentPage - AppConfig.titlePages);
        intent.putExtra("chapter_id", chapterId);
        intent.putExtra("chapter_name", chapterName);
        intent.putExtra("book_ID", AppConfig.bookId);
        intent.putExtra("book_info", bookInfo);
        intent.putExtra("groups", groups);
        context.startActivity(intent);
    }
}
