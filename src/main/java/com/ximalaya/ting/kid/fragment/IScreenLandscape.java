package com.ximalaya.ting.kid.fragment;

/**
 * Marks a fragment that is shown in landscape. A page opened from one of these keeps the
 * landscape orientation, and closing back to one does not restore portrait.
 */
public interface IScreenLandscape {
}
