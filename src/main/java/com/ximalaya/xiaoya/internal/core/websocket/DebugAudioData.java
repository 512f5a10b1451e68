/*
 * Can dump the raw PCM audio of one session to a file under the app's external files directory.
 * The file is opened once, in the constructor, and only when the static ENABLE flag is on.
 * writePcm appends while ENABLE stays on and a stream exists, and close flushes and closes it. I/O
 * errors are printed and swallowed, which leaves the stream null so later writes do nothing.
 */
package com.ximalaya.xiaoya.internal.core.websocket;

import androidx.annotation.Keep;

import com.ximalaya.xiaoya.internal.core.util.GlobalContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class DebugAudioData {
    /**
     * Read both at construction and on each write, so it must be set before an instance is created
     * for any file to be opened.
     */
    public static boolean ENABLE;
    
    private OutputStream pcmFileOs;
    private final String sessionId;

    public DebugAudioData(String xsessionId) {
        sessionId = xsessionId;

        initFilePath();
    }

    private void initFilePath() {
        if (!ENABLE) {
            return;
        }
        // Null when external storage is unavailable; then no file is opened and every write is
        // skipped.
        File externalFilesDir = GlobalContext.getContext().getExternalFilesDir(null);
        if (null == externalFilesDir) {
            return;
        }
        String pcmDir = externalFilesDir.getAbsolutePath() + "/model/audio_data/";
        File file = new File(pcmDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name is a timestamp, then the literal &&&&, then the session id, with .pcm at
        // the end. SimpleDateFormat copies & unchanged because it is not a pattern letter.
        String pcmPath = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss&&&&")
                .format(new Date())
                + sessionId
                + ".pcm";

        File pcmFile = new File(pcmDir + pcmPath);

        if (!pcmFile.exists()) {
            try {
                pcmFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // Opened without append, so an existing file of the same name is truncated.
            pcmFileOs = new FileOutputStream(pcmFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        // A stream opened at construction is closed even if ENABLE has since been turned off.
        if (!ENABLE && null == pcmFileOs) {
            return;
        }
        if (null == pcmFileOs) {
            return;
        }
        try {
            pcmFileOs.flush();
            pcmFileOs.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void writePcm(byte[] data) {
        if (!ENABLE) {
            return;
        }
        if (null == pcmFileOs) {
            return;
        }
        try {
            pcmFileOs.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
