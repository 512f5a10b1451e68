/* Stand-in for the reader framework's display manager around the vendor PDF engine. No PDF engine is part of
   this build: the reader shows no document and has no annotations. */
package ext.doc.api.display;

public final class ReaderManager {

    private static final ReaderManager INSTANCE = new ReaderManager();

    private final Reader reader = new Reader();

    private ReaderManager() {
    }

    public static ReaderManager getInstance() {
        return INSTANCE;
    }

    public Reader getReader() {
        return reader;
    }

    public static final class Reader {
        private volatile int pageMode;

        private Reader() {
        }

        /** First annotation (a vendor annotation object) of the shown page, or null when there is none. */
        public <T> T getFirstAnnot() {
            return null;
        }

        /** Page layout mode, e.g. 1 single page, 4 facing pages. */
        public void setPageMode(int mode) {
            this.pageMode = mode;
        }
    }
}
