package com.ximalaya.ting.kid.data.web.internal.wrapper.upload;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.upload.Strategy;

/**
 * Upload strategy from the token reply: retry delays and block sizes, copied unchanged.
 */
public class StrategyWrapper implements Convertible<Strategy> {

    public long id;
    public int[] delays;
    public int[] blockSizes;

    @Override
    public Strategy convert() {
        Strategy strategy = new Strategy();
        strategy.id = id;
        strategy.delays = delays;
        strategy.blockSizes = blockSizes;
        return strategy;
    }
}
