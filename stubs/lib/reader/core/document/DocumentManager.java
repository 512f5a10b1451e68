/* Stand-in for the reader framework's document holder around the vendor PDF engine. No PDF engine is part of
   this build, so a page has only the annotations that whoever opens the document sets on it (none by default). */
package lib.reader.core.document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        private final Map<Integer, List<?>> annots = new HashMap<>();

        private Document() {
        }

        /** Sets the annotations (vendor annotation objects) of a page, as the PDF engine would on opening it. */
        public synchronized void setAnnots(int page, List<?> pageAnnots) {
            annots.put(page, new ArrayList<Object>(pageAnnots));
        }

        /** Annotations (vendor annotation objects) of a page; none unless set. */
        @SuppressWarnings("unchecked")
        public synchronized <T> List<T> getAnnots(int page) {
            List<?> pageAnnots = annots.get(page);
            return pageAnnots == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) pageAnnots);
        }
    }
}
