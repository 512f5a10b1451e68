/*
 * Applies a list of UrlTransformers in order, each receiving the previous one's output; the list
 * holds only the free-flow transformer added in the constructor.
 */
package com.ximalaya.ting.kid.service.interceptor;

import com.ximalaya.ting.kid.baseutils.UrlTransformer;

import java.util.ArrayList;
import java.util.List;

public class UrlTransformerChain implements UrlTransformer {

    private List<UrlTransformer> transformers = new ArrayList<>();

    public UrlTransformerChain() {
        transformers.add(new UnicomFreeFlowUrlTransformer());
    }

    @Override
    public String transform(String url) {
        String lastUrl = url;
        for (UrlTransformer transformer : transformers)
            lastUrl = transformer.transform(lastUrl);

        return lastUrl;
    }

}
