/* Stand-in for the in-house hybrid web container's error for a JS command that cannot be parsed. */
package hybrid.web.container.core.sdk.exception;

public class JsCmdException extends Exception {

    public JsCmdException(Throwable cause) {
        super(cause);
    }
}
