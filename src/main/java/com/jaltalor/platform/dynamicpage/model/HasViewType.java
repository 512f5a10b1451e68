/*
 * Supplies a shared fallback ViewTypeSource whose type, 1 << 30, matches no case in
 * DynamicPageAdapter.
 */
package com.jaltalor.platform.dynamicpage.model;

public interface HasViewType {

    static final ViewTypeSource UNSUPPORTED_TYPE = new ViewTypeSource() {
        @Override
        public int getViewType() {
            return 1 << 30;
        }
    };

    static interface ViewTypeSource {
        int getViewType();
    }
}
