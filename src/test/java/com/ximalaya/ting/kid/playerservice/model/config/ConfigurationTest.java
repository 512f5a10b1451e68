/*
 * Checks that a Configuration with a non-default play mode and auto-next switched on comes back
 * equal after being written with ObjectOutputStream and read back in. For this to pass,
 * Configuration and the PlayMode it holds must be Serializable, and Configuration.equals must
 * compare those fields.
 */
package com.ximalaya.ting.kid.playerservice.model.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurationTest {

    @Test
    public void survivesJavaSerialization() throws Exception {
        Configuration configuration = new Configuration().setPlayMode(new PlayMode(2, false)).setAutoNext(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(configuration);
        }

        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

        // assertEquals uses equals, so this checks that the copy has the same values, not that it
        // is the same object.
        assertEquals(configuration, read);
    }
}
