/* Stand-in for uCrop's UCropActivity: only its gesture constants are used (for UCrop.Options.setAllowedGestures);
 * the crop screen itself is UCropFragment, hosted by the caller. */
package com.yalantis.ucrop;

public final class UCropActivity {

    public static final int NONE = 0;
    public static final int SCALE = 1;

    private UCropActivity() {
    }
}
