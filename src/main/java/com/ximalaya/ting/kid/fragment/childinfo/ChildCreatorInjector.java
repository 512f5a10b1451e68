/*
 * Sets the age-group query task on an InputChildInfoFragment by writing its package-visible
 * creator field directly.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import com.ximalaya.ting.kid.domain.rx.task.agegroup.QueryAgeGroupTask;

public final class ChildCreatorInjector {

    public static void inject(InputChildInfoFragment fragment, QueryAgeGroupTask creator) {
        fragment.creator = creator;
    }
}
