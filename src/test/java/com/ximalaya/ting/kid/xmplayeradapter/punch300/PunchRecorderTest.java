/*
 * Checks that PunchRecorder reports each punch-enabled entry's progress ticks under that entry
 * only. An AccountService proxy records each recordPunchInfo call as its first two arguments
 * joined by a colon. The recorder is built on a ServiceLocator whose other services are null. The
 * test takes the recorder's private schedule and progress listeners and schedules album 1 with
 * five ticks, then a plain track, then album 2 with thirty ticks. It expects the reports 1:5 and
 * then 2:30.
 */
package com.ximalaya.ting.kid.xmplayeradapter.punch300;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PunchRecorderTest {

    @Test
    public void ticksOfAnEntryAreNotReportedUnderTheNextOne() {
        List<String> reports = new ArrayList<>();
        AccountService account = (AccountService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AccountService.class}, (proxy, method, args) -> {
                    // Every other AccountService call is ignored and returns null.
                    if (method.getName().equals("recordPunchInfo")) {
                        reports.add(args[0] + ":" + args[1]);
                    }
                    return null;
                });
        // The constructor is called by reflection, with each argument typed by its service class
        // so the right parameter list is matched.
        ServiceLocator locator = ReflectionHelpers.callConstructor(ServiceLocator.class,
                ClassParameter.from(AccountService.class, account),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.ContentService.class, null),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.SceneService.class, null),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.PaymentService.class, null),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.BaseService.class, null),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.DownloadTrackService.class, null),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.WhiteListService.class, null),
                ClassParameter.from(com.ximalaya.ting.kid.domain.service.CopyrightService.class, null));
        PunchRecorder recorder = new PunchRecorder(RuntimeEnvironment.getApplication(), locator);
        // Both listeners are fetched by field name, so renaming either field in PunchRecorder
        // breaks this test.
        PlayerListener schedule = ReflectionHelpers.getField(recorder, "scheduleListener");
        SizeListener progress = ReflectionHelpers.getField(recorder, "progressListener");

        schedule.onScheduled(new ConcreteTrack().setAlbumId(1).setPunchEnabled(true));
        for (int i = 0; i < 5; i++) {
            // Only the number of calls matters; the sizes passed are zero.
            progress.onSizeChanged(0, 0);
        }
        // A track without punch enabled sits between the two entries, and no report is expected
        // for it.
        schedule.onScheduled(new ConcreteTrack());
        schedule.onScheduled(new ConcreteTrack().setAlbumId(2).setPunchEnabled(true));
        for (int i = 0; i < 30; i++) {
            progress.onSizeChanged(0, 0);
        }

        // Album 1's five ticks are reported once, and none of them are added to album 2's thirty.
        assertEquals(List.of("1:5", "2:30"), reports);
    }
}
