/*
 * English sentence request that fixes coreType to "en.sent.score" and nests result.details.raw,
 * preset to 1, so every instance carries the return setting.
 */
package com.lanvatia.model.request;

/**
 * 英文句子评测
 */
public class EnglishSentenceRequest extends EngineRequest {

    private Result result = new Result();

    public EnglishSentenceRequest(String refText) {
        super(refText);
        coreType = "en.sent.score";
    }

    /**
     * 0:不返回
     * 1:返回
     */
    private static class Details {

        int raw = 1;
    }

    private static class Result {

        private Details details = new Details();
    }
}
