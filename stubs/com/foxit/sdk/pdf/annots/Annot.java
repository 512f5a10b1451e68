/* Stand-in for the Foxit PDF SDK's Annot (a PDF annotation): callers only pass annotations around as values,
 * so it has no members. */
package com.foxit.sdk.pdf.annots;

public class Annot {
}
