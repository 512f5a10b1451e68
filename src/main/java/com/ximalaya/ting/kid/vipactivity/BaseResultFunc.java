package com.ximalaya.ting.kid.vipactivity;

import com.jaltalor.platform.http.bean.BaseResult;
import com.jaltalor.rxcore.functions.Func1;

/**
 * Ignores the Void it receives and always returns the result given at construction.
 */
public final class BaseResultFunc implements Func1<Void, BaseResult>  {

    public final BaseResult result;

    public BaseResultFunc(BaseResult baseResult) {
        this.result = baseResult;
    }

    @Override
    public final BaseResult call(Void data) {
        return result;
    }
}
