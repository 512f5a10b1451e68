/*
 * English paragraph request that fixes coreType to "en.pred.exam", precision to 1, and a nested
 * client_params object with two preset integer flags.
 */
package com.lanvatia.model.request;

/**
 * 英文段落评测
 */
public class EnglishParagraphRequest extends EngineRequest {

    private int precision = 1;
    private Params client_params = new Params();

    public EnglishParagraphRequest(String refText) {
        super(refText);
        coreType = "en.pred.exam";
    }

    private static class Params {

        private int ext_subitem_rank4 = 0;
        private int ext_word_details = 1;
    }
}
