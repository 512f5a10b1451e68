/*
 * Builds EngineCreate and EngineAsk with their builders, turns them into Gson trees and checks
 * nested keys and values. It then parses sample result JSON into ChineseParagraphResult and reads
 * it back through its getters. The first test also shows defaults the model fills in: a server
 * timeout of 120, the cloud server when the given one is empty, and a prof flag of 0 when enable
 * is not set.
 */
package com.lanvatia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvatia.model.request.EnglishSentenceRequest;
import com.lanvatia.model.result.ChineseParagraphResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J143: the engine config, request and result models, serialised and parsed with Gson as
 * AIEngineHelper does (its start params are the ones AIEngineAdapter.startParams builds; both are
 * still pending). No socket is opened: AIEngineAdapter fixes the server to the maker's host and has
 * no setting that could point it at this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineModelsTest {

    private final Gson gson = new Gson();

    @Test
    public void configKeepsAGivenServerAndFallsBackToTheCloudOnlyWhenUnset() {
        // enable(true) comes out as the number 1 under prof, and serverTimeout 120 appears though
        // it was never set.
        JsonObject local = gson.toJsonTree(EngineCreate.builder().appKey("k").server("ws://127.0.0.1:9/").enable(true).output("/tmp/log").build()).getAsJsonObject();
        assertEquals("ws://127.0.0.1:9/", local.getAsJsonObject("cloud").get("server").getAsString());
        assertEquals(120, local.getAsJsonObject("cloud").get("serverTimeout").getAsInt());
        assertEquals(1, local.getAsJsonObject("prof").get("enable").getAsInt());

        // An empty server string counts as unset, so the cloud default takes its place.
        JsonObject unset = gson.toJsonTree(EngineCreate.builder().server("").build()).getAsJsonObject();
        assertEquals("ws://cloud.lanvatia.com", unset.getAsJsonObject("cloud").get("server").getAsString());
        assertEquals(0, unset.getAsJsonObject("prof").get("enable").getAsInt());
        // Default Gson omits null fields, so an appKey that was never set has no key at all rather
        // than a JSON null.
        assertNull(unset.get("appKey"));
    }

    @Test
    public void startParamsCarryTheEnglishSentenceRequest() {
        // The flat builder settings for audio type, rate and sample size come out nested under an
        // "audio" object.
        JsonObject start = gson.toJsonTree(EngineAsk.builder().audioType("wav").channel(1)
                .request(new EnglishSentenceRequest("I like apples")).sampleBytes(2).sampleRate(16_000).build()).getAsJsonObject();

        JsonObject audio = start.getAsJsonObject("audio");
        assertEquals("wav", audio.get("audioType").getAsString());
        assertEquals(16000, audio.get("sampleRate").getAsInt());
        assertEquals(2, audio.get("sampleBytes").getAsInt());
        assertEquals("cloud", start.get("coreProvideType").getAsString());
        JsonObject request = start.getAsJsonObject("request");
        // Everything in the request except refText comes from EnglishSentenceRequest itself:
        // coreType en.sent.score, rank 100 and result.details.raw 1.
        assertEquals("en.sent.score", request.get("coreType").getAsString());
        assertEquals("I like apples", request.get("refText").getAsString());
        assertEquals(100, request.get("rank").getAsInt());
        assertEquals(1, request.getAsJsonObject("result").getAsJsonObject("details").get("raw").getAsInt());
    }

    @Test
    public void chineseParagraphResultReadsToneAsAccuracyAndMissingFluencyAsZero() {
        // tone 85 is read as the accuracy score and overall 77 as the integrity score; pron is not
        // checked, and there is no fluency key.
        String json = "{\"tokenId\":\"t1\",\"result\":{\"pron\":60,\"tone\":85,\"overall\":77,"
                + "\"details\":[{\"chn_text\":\"你好\",\"words\":[{\"chn_char\":\"你\",\"overall\":90}]}]}}";
        ChineseParagraphResult result = gson.fromJson(json, ChineseParagraphResult.class);

        assertEquals(85, result.getAccuracyScore());
        assertEquals(77, result.getIntegrityScore());
        // With no fluency object in the JSON, the fluency score reads as 0 rather than failing.
        assertEquals(0, result.getFluencyScore());
        assertEquals("你好", result.getSentence().get(0).getText());
        assertEquals("你", result.getSentence().get(0).getWords().get(0).getChar());
        assertEquals(90, result.getSentence().get(0).getWords().get(0).getOverall());

        // When present, fluency is an object, and its overall value, 66 here, becomes the fluency
        // score.
        String withFluency = "{\"result\":{\"fluency\":{\"overall\":66}}}";
        assertEquals(66, gson.fromJson(withFluency, ChineseParagraphResult.class).getFluencyScore());
    }
}
