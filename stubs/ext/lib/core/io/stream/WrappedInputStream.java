/* Stand-in for the reader framework's input stream wrapper: reads straight through the wrapped stream. */
package ext.lib.core.io.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

public class WrappedInputStream extends FilterInputStream {

    public WrappedInputStream(InputStream in) {
        super(in);
    }
}
