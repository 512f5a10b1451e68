/* Stand-in for the in-house login service's factory of third-party login strategies by login type. */
package com.ximalaya.ting.android.loginservice.base;

import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;

public interface IThirdLoginStrategyFactory {

    AbLoginStrategy getLoginStrategyByType(int type);
}
