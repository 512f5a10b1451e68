/* Stand-in for the in-house hybrid web container's error for a JS call to an action no provider has. */
package hybrid.web.container.core.sdk.exception;

public class NoSuchActionException extends Exception {

    public NoSuchActionException(String providerName, String action) {
        super("no action '" + action + "' in provider '" + providerName + "'");
    }
}
