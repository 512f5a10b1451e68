/* Stand-in for the reader framework's document holder around the vendor PDF engine. No PDF engine is part of
   this build, so the current document is always empty: it has no annotations. */
package lib.reader.core.document;

import java.util.ArrayList;
import java.util.List;

public final class DocumentManager {

    private static final DocumentManager INSTANCE = new DocumentManager();

    private final Document document = new Document();

    private DocumentManager() {
    }

    public static DocumentManager getInstance() {
        return INSTANCE;
    }

    public Document getDocument() {
        return document;
    }

    public static final class Document {
        private Document() {
        }

        /** Annotations (vendor annotation objects) of a page; none without a PDF engine. */
        public <T> List<T> getAnnots(int page) {
            return new ArrayList<T>();
        }
    }
}
