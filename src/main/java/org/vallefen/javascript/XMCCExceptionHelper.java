/*
 * Forwards a native crash report by reflection to a static handler method, then asks the running
 * activity to show an error tip.
 */
package org.vallefen.javascript;

import org.vallefen.lib.VallefenActivity;

/**
 * 原生Exception处理帮助类
 */
public class XMCCExceptionHelper {
    private static final String DEFAULT_EXCEPTION_CLASS_NAME = "org.vallefen.xmccengine.XMCCLogHelper";
    private static final String DEFAULT_EXCEPTION_METHOD_NAME = "handleSeExceptionCallback";

    public static void handleSeExceptionCallback(String crashID, String crashDumpPath, String crashLog) {
        try {
            // 调用上层异常自定义处理
            Class<?> clz = Class.forName(DEFAULT_EXCEPTION_CLASS_NAME);
            // invoke with a null receiver calls the static method; if the class or method cannot
            // be found, the exception also skips the tip.
            clz.getMethod(DEFAULT_EXCEPTION_METHOD_NAME, String.class, String.class, String.class).invoke(null, crashID, crashDumpPath, crashLog);

            // 提示
            AppActivity activity = (AppActivity) VallefenActivity.getContext();
            activity.showTips("应用运行出错啦！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
