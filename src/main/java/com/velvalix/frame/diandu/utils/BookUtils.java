/*
 * Lookups over a book's data: the catalog node that covers a page, the evaluation groups within a
 * page range, and the current math book's knowledge videos and practice for a page, taken from the
 * lists held in AppConfig. Each search is a linear scan that returns the first match or all
 * matches in list order. The two methods that take a list treat null as empty, giving null or an
 * empty list.
 */
package com.velvalix.frame.diandu.utils;

import com.velvalix.frame.diandu.bean.BookList;
import com.velvalix.frame.diandu.bean.Catalog;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.bean.Knowledges;
import com.velvalix.frame.diandu.bean.PracticeInfo;
import com.velvalix.frame.diandu.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍数据查找：目录节点、测评组、数学书的练习与知识讲解
 */
public class BookUtils {

    /**
     * The catalog node whose page range holds page, or null.
     */
    public static Catalog findCatalog(List<Catalog> catalogs, int page) {
        if (catalogs == null) {
            return null;
        }
        for (Catalog catalog : catalogs) {
            // Both ends are included and the first match wins, so with overlapping ranges 1-5 and
            // 5-9, page 5 gives the first node.
            if (page >= catalog.getStartPage() && page <= catalog.getEndPage()) {
                return catalog;
            }
        }
        return null;
    }

    /**
     * The groups whose page lies in startPage..endPage (both included).
     */
    public static ArrayList<EvaluateGroup> filterEvaluates(List<EvaluateGroup> groups, int startPage, int endPage) {
        ArrayList<EvaluateGroup> result = new ArrayList<>();
        if (groups == null) {
            return result;
        }
        for (EvaluateGroup group : groups) {
            // Inclusive on both ends: a range of 3..5 keeps groups on pages 3, 4 and 5.
            if (group.getPage() >= startPage && group.getPage() <= endPage) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * The current math book's knowledge videos for page.
     */
    public static List<Knowledges> getKnowledges(int page) {
        List<Knowledges> result = new ArrayList<>();
        // Several videos may share a page; all of them are returned in list order.
        for (Knowledges knowledges : AppConfig.mathVideos) {
            if (knowledges.getPage() == page) {
                result.add(knowledges);
            }
        }
        return result;
    }

    /**
     * The current math book's practice for page, or null.
     */
    public static PracticeInfo getPracticeInfo(int page) {
        for (PracticeInfo info : AppConfig.mathPractices) {
            // If several practices share a page, the first one is returned.
            if (info.getPage() == page) {
                return info;
            }
        }
        return null;
    }

    public static boolean isMathBook(BookList.TextbooksBean book) {
        // A book counts as math when its name contains the Chinese word for mathematics; a null
        // name means it is not.
        return book.book_name != null && book.book_name.contains("数学");
    }
}
