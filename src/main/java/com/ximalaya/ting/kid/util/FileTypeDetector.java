package com.ximalaya.ting.kid.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a zip archive from a Lottie JSON file by the first bytes of the file.
 */
public class FileTypeDetector {

    public enum FileType {
        ZIP,
        LOTTIE_JSON,
        UNKNOWN
    }

    /**
     * ZIP when the file starts with the "PK\3\4" signature; LOTTIE_JSON when its first
     * non-blank character opens a JSON object; otherwise UNKNOWN. Read errors propagate.
     */
    public static FileType getFileType(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            byte[] head = new byte[64];
            int n = in.read(head);
            if (n >= 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4) {
                return FileType.ZIP;
            }
            for (int i = 0; i < n; i++) {
                char c = (char) head[i];
                if (Character.isWhitespace(c)) {
                    continue;
                }
                return c == '{' ? FileType.LOTTIE_JSON : FileType.UNKNOWN;
            }
            return FileType.UNKNOWN;
        }
    }
}
