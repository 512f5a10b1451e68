/*
 * Keeps a single shared stack of page records for fragments, oldest first, each pairing a page
 * name with a generated page id. pushOrRewind either appends a new record or, when recall is
 * allowed and the name is already present, pops back to that record. Rewinding keeps the record's
 * original id current again. getCurrentPageId reads the last record.
 */
package com.ximalaya.ting.android.xmtrace.page;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.xmtrace.model.NewPageIdInfo;
import com.ximalaya.ting.android.xmtrace.util.ErrorLogger;

import java.util.Iterator;
import java.util.LinkedList;

public class PageIdStack {

    /**
     * The last element is the current page. Null entries are removed lazily by containsPage.
     */
    private LinkedList<NewPageIdInfo> pageStack = new LinkedList<>();

    /**
     * 构造页面实例的 pageId
     * 
     * @param page 页面
     * @return 页面类名加当前时间
     */
    private String buildPageId(Fragment page) {
        // For example, class HomeFragment at 1234 ms yields "HomeFragment_1234". Two pushes of the
        // same class within one millisecond get equal ids.
        return page.getClass().getSimpleName() + "_" + System.currentTimeMillis();
    }

    public static PageIdStack getInstance() {
        return Holder.INSTANCE;
    }

    private PageIdStack() {

    }

    private static class Holder {
        private final static PageIdStack INSTANCE = new PageIdStack();
    }

    private boolean containsPage(String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            return false;
        }

        // Walks from the top of the stack downward, deleting nulls above the match. This ensures
        // the rewind loop's getLast() calls never meet a null.
        Iterator<NewPageIdInfo> iter = pageStack.descendingIterator();
        while (iter.hasNext()) {
            NewPageIdInfo pageInfo = iter.next();
            // 移除为 null 的条目.
            if (pageInfo == null) {
                iter.remove();
                continue;
            }
            if (pageName.equals(pageInfo.pageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前页面的 pageId
     * 
     * @return 栈顶页面的 pageId, 栈为空时为 null
     */
    public String getCurrentPageId() {
        // An empty stack returns null.
        if (pageStack.size() > 0) {
            return pageStack.getLast().newPageId;
        }
        return null;
    }

    public void pushPage(Fragment fragment) {
        pushOrRewind(fragment, true);
    }

    /**
     * 压入(或回溯)页面栈: 允许回溯且栈中已有该页面时回溯到该页面, 否则在末尾添加一个 pageId
     * 
     * @param fragment
     * @param enableRecall
     */
    public void pushOrRewind(Fragment fragment, boolean enableRecall) {
        if (fragment == null) {
            return;
        }

        String pageName = ErrorLogger.getPageName(fragment);
        // Returns true only when the name is present, so the loop below stops at the match before
        // the stack empties. For example, rewinding to A on [A, B, C] pops C and B and adds
        // nothing.
        if (enableRecall && containsPage(pageName)) {
            // 回溯到历史节点.
            while (pageStack.size() > 0) {
                if (pageName.equals(pageStack.getLast().pageName)) {
                    break;
                } else {
                    pageStack.removeLast();
                }
            }
        } else {
            // When enableRecall is false, or the name is empty or absent, a new record is always
            // appended, so one page name may appear several times.
            pageStack.add(new NewPageIdInfo(
                pageName,
                buildPageId(fragment)));
        }

    }
}
