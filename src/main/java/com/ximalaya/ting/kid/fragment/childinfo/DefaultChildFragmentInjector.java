/*
 * Copies the given age-group query task into the fragment's package-visible presenter field, which
 * submitBirthday uses to turn a birthday into an age group.
 */
package com.ximalaya.ting.kid.fragment.childinfo;

import com.ximalaya.ting.kid.domain.rx.task.agegroup.QueryAgeGroupTask;

public final class DefaultChildFragmentInjector {

    public static void inject(InputDefaultChildFragment fragment, QueryAgeGroupTask presenter) {
        fragment.presenter = presenter;
    }
}
