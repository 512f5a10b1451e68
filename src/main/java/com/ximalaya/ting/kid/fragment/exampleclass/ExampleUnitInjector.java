/*
 * Static setters that fill ExampleUnitFragment's four package-visible fields: subjectInfo,
 * observePunchInfo, queryUnitIds and queryUnits. Each is a single unchecked assignment, so the
 * setters may run in any order and a null argument is stored as it is.
 */
package com.ximalaya.ting.kid.fragment.exampleclass;

import com.ximalaya.ting.kid.domain.rx.example.ExampleClassTask;
import com.ximalaya.ting.kid.domain.rx.example.ExampleSubjectTask;
import com.ximalaya.ting.kid.domain.rx.example.ExampleUnitIdsTask;
import com.ximalaya.ting.kid.domain.rx.task.punch.PunchInfoObserverTask;

public final class ExampleUnitInjector {
    public static void setSubjectInfo(ExampleUnitFragment fragment,
                                      ExampleSubjectTask subjectInfo) {
        fragment.subjectInfo = subjectInfo;
    }

    public static void setObservePunchInfo(ExampleUnitFragment fragment,
                                           PunchInfoObserverTask observePunchInfo) {
        fragment.observePunchInfo = observePunchInfo;
    }

    /**
     * queryUnitIds and queryUnits take different task types, ExampleUnitIdsTask and
     * ExampleClassTask, so passing one in place of the other fails at compile time.
     */
    public static void setQueryUnitIds(ExampleUnitFragment fragment,
                                       ExampleUnitIdsTask queryUnitIds) {
        fragment.queryUnitIds = queryUnitIds;
    }

    public static void setQueryUnits(ExampleUnitFragment fragment,
                                     ExampleClassTask queryUnits) {
        fragment.queryUnits = queryUnits;
    }
}
