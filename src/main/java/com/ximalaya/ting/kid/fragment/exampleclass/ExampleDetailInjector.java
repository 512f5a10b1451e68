/*
 * Static setter that places an ExampleSubjectTask into ExampleDetailFragment's package-visible
 * getSubjectInfo field, which it can reach because both share a package.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import com.ximalaya.ting.kid.domain.rx.example.ExampleSubjectTask;

public final class ExampleDetailInjector {
    public static void setSubjectInfo(ExampleDetailFragment fragment,
                                      ExampleSubjectTask subjectInfo) {
        fragment.getSubjectInfo = subjectInfo;
    }
}
