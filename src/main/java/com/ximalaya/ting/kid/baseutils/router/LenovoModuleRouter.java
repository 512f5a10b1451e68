/*
 * Defines the contract for a trace-consuming module whose implementation is created by reflection
 * from its class name when Holder is first accessed.
 */
package com.ximalaya.ting.kid.baseutils.router;

import android.content.Context;

public interface LenovoModuleRouter {

    class Holder {
        public static LenovoModuleRouter INSTANCE =
                (LenovoModuleRouter) common.util.reflect.ReflectLoader.newInstance("com.ximalaya.ting.feat.lenovo.RouterImpl");
    }

    void setConsume();
    void consumeTrace(Context context);
}
