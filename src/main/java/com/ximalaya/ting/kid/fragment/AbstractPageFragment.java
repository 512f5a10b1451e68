/*
 * Package-private abstract base over BaseWebFragment that adds only a package-private no-argument
 * constructor.
 */
package com.ximalaya.ting.kid.fragment;

abstract class AbstractPageFragment extends BaseWebFragment {

    AbstractPageFragment() {
    }
}
