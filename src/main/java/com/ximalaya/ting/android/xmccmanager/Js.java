/*
 * Runs JavaScript in the VallefenActivity script engine from Java. call builds a js_native_cb
 * invocation from a function name and its arguments and hands it to eval. When an activity is
 * current, eval runs the script on that activity's GL thread; otherwise it broadcasts the script
 * as ACTION_EVAL_JS through the caller's Context for a receiver to run.
 */
package com.ximalaya.ting.android.xmccmanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.vallefen.lib.VallefenActivity;
import org.vallefen.lib.VallefenJavascriptJavaBridge;

public class Js {

    /**
     * String arguments are single-quoted with backslashes and quotes escaped, and other values go
     * through String.valueOf, so null becomes null. A trailing undefined closes the list left open
     * by the last comma: call(ctx, "f", "a'b", 3) yields js_native_cb('f', 'a\'b', 3, undefined).
     * A null or empty name does nothing.
     */
    public static void call(Context context, final String funcName, Object... arguments) {
        if (null == funcName || funcName.isEmpty()) {
            return;
        }

        String argsString = "js_native_cb('" + funcName + "', ";
        for (Object arg : arguments) {
            if (arg instanceof String) {
                argsString = argsString + "'" + arg.toString().replace("\\", "\\\\").replace("'", "\\'") + "', ";
            } else {
                argsString = argsString + String.valueOf(arg) + ", ";
            }
        }
        argsString = argsString + "undefined)";
        eval(context, argsString);
    }

    public static void eval(Context context, final String js) {
        VallefenActivity ctx = getCtx();
        if (null == ctx) {
            Log.w("Js", "VallefenActivity context null");
            // With no current activity the script can only travel by broadcast, so a null context
            // leaves it unrun.
            if (null == context) {
                Log.w("Js", "Param context null, unable to run js");
                return;
            }

            Intent intent = new Intent();
            intent.setAction("ACTION_EVAL_JS");
            intent.putExtra("KEY_JS_STRING", js);
            context.sendBroadcast(intent);
            return;
        }

        // Evaluation is queued onto the GL thread, not run on the caller's thread, so eval returns
        // before the script executes.
        ctx.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Js.print(js);
                VallefenJavascriptJavaBridge.evalString(js);
            }
        });
    }

    private static VallefenActivity getCtx() {
        return (VallefenActivity) VallefenActivity.getContext();
    }

    public static void print(String message) {
        Log.i("Js", message);
    }
}
