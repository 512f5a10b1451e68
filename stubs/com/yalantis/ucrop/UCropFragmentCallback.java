/* Stand-in for uCrop's UCropFragmentCallback: how UCropFragment reports loading and the crop result to its host. */
package com.yalantis.ucrop;

public interface UCropFragmentCallback {

    void loadingProgress(boolean showLoader);

    void onCropFinish(UCropFragment.UCropResult result);
}
