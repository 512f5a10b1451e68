/*
 * Popup built with no host activity, passing null to the base constructor.
 */
package com.ximalaya.ting.kid.widget.popup;

public class PlaceholderPopupWindow extends BasePopupWindow {

    protected PlaceholderPopupWindow() {
        super(null);
    }
}
