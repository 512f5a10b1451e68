/*
 * Declares a guide step whose exec method takes a Runnable callback.
 */
package com.ximalaya.ting.kid.fragment.story;

interface HomeGuideHintHelper$Guide {
    void exec(Runnable callback);
}
