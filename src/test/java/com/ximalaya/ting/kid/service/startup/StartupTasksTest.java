/*
 * Checks startup tasks through the log TaskDispatcher writes under its tag, where finishedTasks
 * turns each "X finished in" line into a name, in log order. After privacy is granted, every
 * logged task is built by reflection, and its dependencies must appear earlier in that list. Two
 * more tests check that a dispatcher refuses a task whose dependency it lacks, and that
 * TrackRecordRetryInterceptor answers a failed call with a retry.
 */
package com.ximalaya.ting.kid.service.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ximalaya.ting.kid.ShadowEncryptUtil;
import com.ximalaya.ting.kid.ShadowMMKV;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.common.TrackRecordRetryInterceptor;
import com.ximalaya.ting.kid.data.web.LocalWebServer;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.util.taskdispatcher.TaskDispatcher;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * J5: the AppTasks TingApplication registers, as its TaskDispatchers run them. Each finished task
 * is read from the dispatcher's own log ("X finished in ..."), in the order they finished.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class}, instrumentedPackages = "com.tencent.mmkv")
public class StartupTasksTest {

    // Only the list's size is used: 17 names, so at least 18 + 17 = 35 finished entries are
    // expected.
    private static final List<String> PRIVACY_TASKS = Arrays.asList("UmengFullInitTask", "CrashInitTask",
            "NotifyPushTask", "PassportInitTask", "DeviceActivateTask", "DictConfigTask", "TraceTask",
            "FireworkTask", "X5WebTask", "JsSdkTask", "UploadTask", "QrScanTask", "MiPayCallbackTask",
            "PepLearnInitTask", "DushulangTask", "HuaweiInitTask", "VisionTalkInitTask");

    private static List<String> finishedTasks() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TaskDispatcher")) {
            // The check end > 0 skips lines without the phrase and any with an empty name;
            // "DictConfigTask finished in ..." yields "DictConfigTask".
            int end = item.msg.indexOf(" finished in ");
            if (end > 0) {
                names.add(item.msg.substring(0, end));
            }
        }
        return names;
    }

    @Test
    public void everyTaskFinishesAfterTheTasksItDependsOn() throws Exception {
        PrivacyService.INSTANCE.grantPrivacy();
        List<String> finished = finishedTasks();
        assertTrue(finished.size() >= 18 + PRIVACY_TASKS.size());
        // The LinkedHashSet drops repeated names but keeps first-finish order, and indexOf below
        // also uses the first occurrence.
        for (String name : new ArrayList<>(new java.util.LinkedHashSet<>(finished))) {
            // Derives the class name from the dispatcher's package, so DictConfigTask gives
            // com.ximalaya.ting.kid.service.startup.DictConfigTask; each logged task must live in
            // that package and have a no-argument constructor.
            String className = TaskDispatcher.class.getName().replace("util.taskdispatcher.TaskDispatcher",
                    "service.startup." + name);
            AppTask task = (AppTask) Class.forName(className).getDeclaredConstructor().newInstance();
            // A null dependsOn leaves nothing to check.
            if (task.dependsOn() == null) {
                continue;
            }
            for (Class<? extends AppTask> dependency : task.dependsOn()) {
                int at = finished.indexOf(dependency.getSimpleName());
                // The check at >= 0 also fails when a dependency never logged its finish.
                assertTrue(name + " finished before " + dependency.getSimpleName(),
                        at >= 0 && at < finished.indexOf(name));
            }
        }
    }

    @Test
    public void aTaskWhoseDependencyIsNotAddedIsRefused() {
        // NotifyPushTask needs UmengFullInitTask in the same dispatcher (non-main processes call its
        // run() directly instead).
        TaskDispatcher dispatcher = new TaskDispatcher(TingApplication.getInstance()).addTask(new NotifyPushTask());
        try {
            dispatcher.start();
            // fail throws an AssertionError, which the catch below does not take, so a start that
            // succeeds fails the test.
            fail("started without UmengFullInitTask");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("UmengFullInitTask"));
        }
    }

    @Test
    public void aTrackRecordCallThatFailsOnceIsAnsweredByItsRetry() throws Exception {
        // NetworkInitTask's retry interceptor (player process): the server errs once, then answers.
        AtomicInteger calls = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Arguments are evaluated left to right and the increment runs first, so the first call
        // gets 500 "busy" and each later one gets 200 "{}".
        server.createContext("/", exchange -> LocalWebServer.reply(exchange,
                calls.incrementAndGet() == 1 ? 500 : 200, calls.get() == 1 ? "busy" : "{}"));
        server.start();
        try {
            // NO_PROXY sends the call straight to the loopback server.
            OkHttpClient client = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                    .addInterceptor(new TrackRecordRetryInterceptor(3)).build();
            String url = "http://127.0.0.1:" + server.getAddress().getPort()
                    + "/mobile/album/trackRecord/querySampleTrack";
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(200, response.code());
                assertEquals("{}", response.body().string());
            }
            // Two calls are expected: the one that failed and the retry that succeeded.
            assertEquals(2, calls.get());
        } finally {
            server.stop(0);
        }
    }
}
