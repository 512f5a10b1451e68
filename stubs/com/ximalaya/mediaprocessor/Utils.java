/* Stand-in for the in-house native audio processor's helper that formats error codes. */
package com.ximalaya.mediaprocessor;

public class Utils {

    private Utils() {
    }

    /** "where failed: code (description)", e.g. "BgmDecoder.Init failed: -541478725 (end of file)". */
    public static String getErrorStr(int errNum, String where) {
        String description = Error.describe(errNum);
        return where + " failed: " + errNum + (description != null ? " (" + description + ")" : "");
    }
}
