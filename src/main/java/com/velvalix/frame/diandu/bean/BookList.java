/*
 * Holds textbook entries as serializable data whose public snake_case fields code reads and
 * assigns directly; six of them also have plain getters. Every field of the nested bean is a
 * String or a primitive, so default Java serialization covers it.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;

/**
 * 教材列表
 */
public class BookList implements Serializable {

    /**
     * 一本教材
     */
    public static class TextbooksBean implements Serializable {
        /**
         * Copied into PRDownloadInfo.bookId by its book-based constructor.
         */
        public String book_id;
        public String book_name;
        public String book_url;
        public String catalog_url;
        public String download_url;
        public boolean evaluation_support;
        public String grade;
        public String icon_url;
        public String modify_time;
        public String preview_url;
        public double size;
        public String term;
        public String version;
        public boolean isHeader;
        public String type;
        public int time_consume_sum;
        public int track_count;
        public String powertime;
        public int download_state;
        public int heard_num;
        public float heard_time;
        public int subState;
        public boolean test_flag;
        public boolean hasTest;
        public boolean is_practise;
        public int ex_pages;
        public int titlePages;
        public String titlePrefix;
        public int titleOffset;
        public String subject_id;
        public int total_words;

        /**
         * The getters return the fields as stored, so unset strings come back null.
         */
        public String getBook_id() {
            return book_id;
        }

        public String getBook_name() {
            return book_name;
        }

        public String getGrade() {
            return grade;
        }

        public String getTerm() {
            return term;
        }

        public String getVersion() {
            return version;
        }

        public String getModify_time() {
            return modify_time;
        }
    }
}
