/*
 * Builds the popup fragment for a show info; PageFactoryRegistry keys implementations by content
 * type.
 */
package com.ximalaya.ting.kid.firework;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.model.FireworkShowInfo;

public interface IPageFactory {

    Fragment createFragment(FireworkShowInfo showInfo);

}
