/* Stand-in for the reader framework's text helper. */
package ext.lib.core.text.check;

public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
