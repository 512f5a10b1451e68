package com.ximalaya.ting.kid.data.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.example.ExampleChoice;
import com.ximalaya.ting.kid.domain.model.example.ExampleUnitItem;
import com.ximalaya.ting.kid.service.ConfigService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * J75 Example questions: the content service reads a lesson item's questions with their answer
 * choices, as the question page's choice view reads them. (The app's own content service keeps
 * the start's client, so the screen tests cannot serve it; this builds the same service on a local
 * server.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExampleItemInfoTest {

    private HttpServer server;

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void servedQuestionsKeepTheirAnswerChoices() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        String answer = "[{\"sortIndex\":1,\"picture\":\"\",\"audio\":0,\"text\":\"Cat\",\"right\":true,\"selection\":\"A\"}]";
        String reply = "{\"ret\":0,\"data\":{\"itemInfo\":{\"id\":51,\"exercises\":[{\"id\":5,\"answer\":"
                + ResponseHandler.gson.toJson(answer) + "}]}}}";
        server = LocalWebServer.start(app, "/mobile/album/subject/queryItemInfo",
                exchange -> LocalWebServer.reply(exchange, 200, reply));
        ConfigService.getInstance().init(app);
        AccountManager.init(app);
        WebContentService content = new WebContentService(AccountManager.getInstance(), ConfigService.getInstance(),
                WebServiceClient.getInstance(), null);

        ExampleUnitItem item = content.getExampleItemInfo(new ResId(0, 51, 21));

        ExampleChoice choice = item.getExercises().get(0).getAnswer().get(0);
        assertEquals("Cat", choice.getText());
        assertTrue(choice.getRight());
    }
}
