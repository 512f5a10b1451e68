/* Stand-in for the in-house JS-SDK's extra-fields map attached to a native response ("ext" in the page's JSON). */
package hybrid.jssdk.bridge.core.api;

import java.util.LinkedHashMap;

public class ExtData extends LinkedHashMap<String, Object> {
}
