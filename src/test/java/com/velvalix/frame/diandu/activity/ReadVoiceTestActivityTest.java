/*
 * Opens the read-voice screen for a page number after putting that page's annotations on the
 * shared DocumentManager document and granting the recording permission. A test that needs a take
 * installs an audio source on ShadowAudioRecord. It then waits for the list adapter to fill and
 * lays out the list to read the first row's text. The controller and the installed source are
 * cleared after each test so neither leaks into the next.
 */
package com.velvalix.frame.diandu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.foxit.sdk.pdf.annots.Annot;
import com.velvalix.frame.diandu.R;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.fragment.ScreenFixture;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import lib.reader.core.document.DocumentManager;

/**
 * J113 Read-voice test: for a page with annotations, the screen records one take per sentence;
 * a take ends after speech and a second of silence and shows as a row of the list. Nothing in
 * this tree starts the screen, so it is opened with the extra it reads.
 */
public class ReadVoiceTestActivityTest extends ScreenFixture {

    /**
     * Held in a field so close() can destroy whichever screen the test built; it stays null if a
     * test fails before building one.
     */
    private ActivityController<ReadVoiceTestActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void spokenSentenceThenSilenceShowsAsTheFirstTake() {
        // Page 3 gets two annotations, and the intent below opens the screen at currentNum 3 so it
        // reads them.
        DocumentManager.getInstance().getDocument().setAnnots(3, Arrays.asList(new Annot(), new Annot()));
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A microphone paced like a real one: three loud buffers, then silence.
        AtomicInteger reads = new AtomicInteger();
        // Every AudioRecord the screen creates reads from this source.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Reads 0 to 2 fill the buffer with 10000 and every later read with 0; an
                // AtomicInteger keeps the count right if reads come from a recording thread.
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts,
                        (short) (reads.getAndIncrement() < 3 ? 10000 : 0));
                try {
                    // Each read takes 50 ms, so a second of silence spans about 20 silent reads.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });

        Intent intent = new Intent(main, ReadVoiceTestActivity.class).putExtra("currentNum", 3);
        controller = Robolectric.buildActivity(ReadVoiceTestActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rclv_voice_test);

        assertTrue(await(() -> list.getAdapter().getItemCount() > 0));
        // Exactly one row once the first take ends, even though the page has two annotations.
        assertEquals(1, list.getAdapter().getItemCount());
        // Layout creates the row views, without which getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        String row = ((TextView) list.getChildAt(0)).getText().toString();
        // The row names sentence 1 and its average volume; not ending in " 0.0 dB" shows the loud
        // buffers were measured.
        assertTrue(row, row.startsWith("第1句  平均音量 ") && !row.endsWith(" 0.0 dB"));
    }

    @Test
    public void pageWithoutAnnotationsOpensWithAnEmptyList() {
        // Page 4 has an empty annotation list.
        DocumentManager.getInstance().getDocument().setAnnots(4, new java.util.ArrayList<Annot>());
        shadowOf(TingApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        Intent intent = new Intent(main, ReadVoiceTestActivity.class).putExtra("currentNum", 4);
        controller = Robolectric.buildActivity(ReadVoiceTestActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.rclv_voice_test);

        // Checked straight after setup, with no wait: an empty page starts with an empty adapter.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
