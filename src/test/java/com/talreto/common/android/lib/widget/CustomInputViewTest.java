/*
 * Runs the library init, then builds a CustomInputView in an activity and records each code its
 * completion callback reports. One test appends digits and a letter piece by piece; the other sets
 * a six-digit string at once. Both expect the text to end as the four digits "1234", with that
 * code reported as the first completion.
 */
package com.talreto.common.android.lib.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.talreto.common.android.lib.LibInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

/** J145: after the library init the app runs, the code box accepts digits up to its length and reports completion. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomInputViewTest {

    private CustomInputView view;
    private final List<String> completed = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Called before the view is constructed.
        LibInitializer.INSTANCE.init(app, "/tingKid", "tingKid.sp", "com.miroria.pad.tingkid.fileProvider", null, null, false, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CustomInputView(activity);
        view.setOnInputComplete(code -> {
            completed.add(code);
            // The callback is a Kotlin function returning Unit, so the Java lambda has to return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    @Test
    public void typedDigitsCompleteTheCodeAndLettersAreRefused() {
        view.getText().append("12");
        // The letter is refused, so "12" then "a" then "34" ends as "1234".
        view.getText().append("a");
        view.getText().append("34");

        assertEquals("1234", view.getText().toString());
        // Completion is reported once, when the fourth digit arrives.
        assertEquals(1, completed.size());
        assertEquals("1234", completed.get(0));
    }

    @Test
    public void pastedCodeLongerThanTheBoxesIsCutToTheirNumber() {
        view.setText("123456");

        // The box holds four digits, so "123456" is cut to "1234", and that cut code is what the
        // callback receives.
        assertEquals("1234", view.getText().toString());
        assertEquals("1234", completed.get(0));
    }
}
