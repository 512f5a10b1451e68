/*
 * Keyword request with both page fields fixed at 0; text is assigned afterwards.
 */
package com.ximalaya.ting.kid.domain.service.page;

public class KeywordPage extends PageParams {
    public String text;

    protected KeywordPage() {
        super(0, 0);
    }
}
