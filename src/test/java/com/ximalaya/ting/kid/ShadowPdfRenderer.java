/*
 * Serves PdfRenderer and its pages from Apache PDFBox on the JVM. The constructor reads the whole
 * descriptor into memory and loads it as a PDF document. openPage builds a real Page object and
 * ties its shadow to this renderer and the page index. The page's size and drawing both read that
 * shared document, so pages must be used before the renderer's close releases the document.
 */
package com.ximalaya.ting.kid;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Test shadow: the host has no PDF engine (the platform's PdfRenderer reaches native code that
 * Robolectric lacks), so this opens the file the app hands it and renders its pages with Apache
 * PDFBox, as the device's renderer does: page sizes in points (1/72 inch), a page drawn scaled
 * to fill the bitmap (white background) unless a transform is given.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;
    private PDFRenderer renderer;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // A null descriptor fails with the same exception type the platform uses, before anything
        // is read.
        if (input == null) {
            throw new NullPointerException("input cannot be null");
        }
        byte[] bytes;
        // The descriptor's own stream (not closed here: the caller owns the descriptor).
        InputStream in = new FileInputStream(input.getFileDescriptor());
        bytes = in.readAllBytes();
        try {
            // A load failure is passed on as an IOException, so callers that catch the platform's
            // IOException for a bad file still catch it.
            document = Loader.loadPDF(bytes);
        } catch (IOException e) {
            throw new IOException("not a PDF", e);
        }
        renderer = new PDFRenderer(document);
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Valid indexes run from 0 to the page count minus one: for a 3-page file, index 3 throws.
        if (index < 0 || index >= document.getNumberOfPages()) {
            throw new IllegalArgumentException("Invalid page index");
        }
        // The Page constructor is shadowed to do nothing, so the page's owner and index are set
        // right after by open.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.open(this, index);
        return page;
    }

    @Implementation
    protected void close() {
        try {
            document.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
    }

    /**
     * Does nothing, so the platform finalizer's cleanup never runs on this renderer.
     */
    @Implementation
    protected void finalize() {
    }

    /** A page of the document: its size in points and its drawing. */
    @Implements(className = "android.graphics.pdf.PdfRenderer$Page")
    public static class ShadowPage {

        private ShadowPdfRenderer owner;
        private int index;

        /**
         * Left empty: the owner and index come from open, which openPage calls.
         */
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        void open(ShadowPdfRenderer owner, int index) {
            this.owner = owner;
            this.index = index;
        }

        private PDRectangle box() {
            // The crop box is in points; getWidth and getHeight round it, so a width of 595.28
            // gives 595.
            return owner.document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return Math.round(box().getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(box().getHeight());
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            // Without a clip the whole bitmap is the target, starting at its top-left corner.
            int width = destClip == null ? destination.getWidth() : destClip.width();
            int height = destClip == null ? destination.getHeight() : destClip.height();
            int left = destClip == null ? 0 : destClip.left;
            int top = destClip == null ? 0 : destClip.top;
            // The scale maps the page onto the target area: a 612-point-wide page drawn into 1224
            // pixels gives 2.0.
            float scaleX = width / (float) getWidth();
            float scaleY = height / (float) getHeight();
            if (transform != null) {
                float[] values = new float[9];
                transform.getValues(values);
                // With a transform, only its two scale factors are used in place of the fitted
                // ones; its other entries are not read.
                scaleX = values[Matrix.MSCALE_X];
                scaleY = values[Matrix.MSCALE_Y];
            }
            BufferedImage image;
            try {
                // Both axes are rendered at the larger scale: with scaleX 2.0 and scaleY 1.5, the
                // page is drawn at 2.0.
                image = owner.renderer.renderImage(index, Math.max(scaleX, scaleY), ImageType.ARGB);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Only the overlap of the target area and the rendered image is copied; bitmap pixels
            // beyond it are left as they were.
            int w = Math.min(width, image.getWidth());
            int h = Math.min(height, image.getHeight());
            int[] pixels = new int[w * h];
            image.getRGB(0, 0, w, h, pixels, 0, w);
            destination.setPixels(pixels, 0, w, left, top, w, h);
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void finalize() {
        }
    }
}
