/*
 * Defines the contract for a trace-consuming module whose implementation is created by reflection
 * from its class name when Holder is first accessed.
 */
package com.ximalaya.ting.kid.baseutils.router;

import android.content.Context;

public interface HisenseModuleRouter {

    class Holder {
        public static HisenseModuleRouter INSTANCE =
                (HisenseModuleRouter) common.util.reflect.ReflectLoader.newInstance("com.ximalaya.ting.hisense.trace.RouterImpl");
    }

    void setConsume();
    void consumeTrace(Context context);
}
