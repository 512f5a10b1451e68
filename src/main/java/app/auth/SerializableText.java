package app.auth;

import java.io.Serializable;

/**
 * Final Serializable type constructed from a string.
 */
public final class SerializableText implements Serializable {

    public SerializableText(String text) {

    }
}
