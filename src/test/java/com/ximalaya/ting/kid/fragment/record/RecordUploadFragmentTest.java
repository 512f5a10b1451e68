package com.ximalaya.ting.kid.fragment.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.domain.model.upload.FollowTrack;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.service.PrivacyService;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** J82 Upload &amp; drafts: takes handed to the uploader and the drafts page that lists them. */
public class RecordUploadFragmentTest extends ScreenFixture {

    /** The user agreed to privacy on the first-child page, which sets up the app's uploads. */
    @Before
    public void privacyGranted() {
        PrivacyService.INSTANCE.grantPrivacy();
        assertTrue(await(() -> FollowTrackUploader.getInstance() != null));
    }

    /** A finished take, handed over as the recording page does. */
    private FollowTrack take() throws Exception {
        File file = new File(main.getCacheDir(), "take.aac");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[16]);
        }
        FollowTrack track = new FollowTrack();
        track.setReadTitle("my reading");
        track.setPath(file.getPath());
        track.initUploadItems();
        FollowTrackUploader.getInstance().addTrack(track);
        return track;
    }

    @Test
    public void takeThatCannotUploadOfflineStaysAsAFailedDraft() throws Exception {
        FollowTrack track = take();
        Navigator.openRecordUpload(main.getTopFragment());
        RecordUploadFragment drafts = awaitTop(RecordUploadFragment.class);
        assertTrue(await(() -> track.getUploadState() == 2));
        assertEquals(View.GONE, drafts.requireView().findViewById(R.id.empty_view).getVisibility());
        assertTrue(texts(drafts.requireView()).toString(), texts(drafts.requireView()).contains("my reading"));
    }
}
