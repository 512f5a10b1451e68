/*
 * Result holder with no logic: setters fill the command, the unit id and a list of per-word
 * results. No getters are declared, so its values leave the class only through field-level access
 * such as reflection-based JSON serialization.
 */
package com.velvalix.frame.diandu.webview.bean;

import java.util.List;

/**
 * 听写结果，以 JSON 返回给打开听写页的网页：命令、单元与每个单词的结果
 */
public class ListenWorldResult {

    /**
     * 一个单词的结果：单词、id、用户写的内容与是否正确(1 正确)
     */
    public static class TestListBean {
        private String word;
        private String wordId;
        private String testWord;
        /**
         * Stays 0 if setResult is never called; unset String fields stay null.
         */
        private int result;

        public void setWord(String word) {
            this.word = word;
        }

        public void setWordId(String wordId) {
            this.wordId = wordId;
        }

        public void setTestWord(String testWord) {
            this.testWord = testWord;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }

    private String command;
    private String unitId;
    /**
     * The setter stores the caller's list reference, so later changes to that list show up in this
     * result.
     */
    private List<TestListBean> testList;

    public void setCommand(String command) {
        this.command = command;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setTestList(List<TestListBean> testList) {
        this.testList = testList;
    }
}
