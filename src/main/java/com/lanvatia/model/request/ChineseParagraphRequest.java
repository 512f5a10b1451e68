/*
 * Chinese paragraph request that fixes coreType to "cn.pred.raw" and carries a nested
 * result.details.word flag preset to 1.
 */
package com.lanvatia.model.request;

/**
 * 中文段落评测
 */
public class ChineseParagraphRequest extends EngineRequest {

    private Result result = new Result();

    public ChineseParagraphRequest(String refText) {
        super(refText);
        coreType = "cn.pred.raw";
    }

    private static class Details {
        //1 字级别评分
        int word = 1;
    }

    private static class Result {
        private Details details = new Details();
    }
}
