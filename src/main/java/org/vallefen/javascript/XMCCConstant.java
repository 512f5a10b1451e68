/*
 * Collects the string and int constants shared by the activity, its launch intent and the
 * broadcasts it handles.
 */
package org.vallefen.javascript;

public class XMCCConstant {
    // ---------- 常量定义 ----------
    public static final String CC_LIB_NAME = "libxmccjs.so";
    /**
     * Used by downloadLibrary: library files are fetched as this package and bundle into this
     * directory under the app's files directory.
     */
    public static final String CC_LIB_DIR = "cclib";
    public static final String CC_LIB_PACKAGE_NAME = "com.ximalaya.cc.lib";
    public static final String CC_LIB_BUNDLE_NAME = "cocoslib";
    /**
     * Prefix for getDefaultSearchPath, which appends the bundle name.
     */
    public static final String CC_CACHE_DIR = "cccache";
    public static final String CC_SP_NAME = "ccspdata";
    /**
     * Same class and method names that XMCCExceptionHelper invokes by reflection.
     */
    public static final String CC_LOG_CLASS_NAME = "org.vallefen.xmccengine.XMCCLogHelper";
    public static final String CC_LOG_METHOD_NAME = "handleSeExceptionCallback";
    public static final String CC_DEFAULT_BUNDLE_NAME = "cocoskidort";

    // ---------- intent相关 ----------
    public static final String KEY_SCREEN_ORIENTATION = "orientation";

    /**
     * Intent extra keys read in commonInit.
     */
    public static final String KEY_CC_NETWORK_IMPL = "cc_network_impl";
    public static final String KEY_CC_LOADING_IMPL = "cc_loading_impl";
    public static final String KEY_CC_DEVICE_ID = "cc_device_id";
    /**
     * Holds one of the CC_ENV values below; when absent, commonInit uses 0, equal to CC_ENV_PROD,
     * and passes it to setEnv.
     */
    public static final String KEY_CC_ENV = "cc_env";
    public static final String KEY_CC_HOTUPDATE_FLAG = "cc_hotupdate_flag";
    public static final String KEY_CC_AUTO_HIDE_LOADING = "cc_auto_hide_loading";
    public static final String KEY_CC_BUNDLE_NAME = "cc_bundle_name";
    public static final String KEY_CC_CONFIG = "ccconfig";
    public static final String KEY_CC_DEFAULT_ORIENTATION = "cc_default_orientation";

    // ---------- 环境相关 ----------
    public static final int CC_ENV_PROD = 0;
    public static final int CC_ENV_TEST = 1;
    public static final int CC_ENV_UAT = 2;

    // ---------- Intent event相关 ----------
    public static final String ACTION_EVAL_JS = "ACTION_EVAL_JS";
    public static final String ACTION_HIDE_LOADING = "ACTION_HIDE_LOADING";
    public static final String ACTION_SET_ORIENTATION = "ACTION_SET_ORIENTATION";
    public static final String ACTION_EXIT = "ACTION_EXIT";
    /**
     * Extra carrying the script source for ACTION_EVAL_JS; the four action strings above are the
     * ones registerCocosReceiver filters on.
     */
    public static final String KEY_JS_STRING = "KEY_JS_STRING";
}
