package com.ximalaya.ting.kid.fragment.ort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jaltalor.platform.utils.AppPreferences;
import com.miroria.pad.tingkid.R;
import com.ximalaya.ting.kid.fragment.ScreenFixture;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Before;
import org.junit.Test;

/**
 * J103 ORT (graded reading) home: the reading tab of a signed-out returning user whose device
 * was told on an earlier start to show the ORT home; the study servers are unreachable.
 */
public class OrtFragmentTest extends ScreenFixture {

    /** The earlier start stored the server's switch to the ORT home; the app is started again. */
    @Before
    public void ortHomeSwitchedOn() {
        AppPreferences.getDefault().setShowHomeOrt(1);
        main.finish();
        main = startMainActivity(null);
    }

    private OrtFragment ortTab() {
        Navigator.openMainTab(main, Navigator.MainTab.Ort);
        assertTrue(await(() -> child(main.getSupportFragmentManager(), OrtFragment.class) != null));
        return child(main.getSupportFragmentManager(), OrtFragment.class);
    }

    /**
     * Signed out, the tab builds its sections at once; offline its gated sections never report
     * in, so it keeps its loading state over the hidden list and shows no error.
     */
    @Test
    public void offlineTabKeepsLoadingOverItsSections() {
        OrtFragment ort = ortTab();
        View view = ort.getView();
        assertTrue(await(() -> view.findViewById(R.id.tv_ort_read_status) != null));
        assertEquals(View.VISIBLE, view.findViewById(R.id.app_base_grp_loading).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.app_base_grp_content).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.app_base_grp_error).getVisibility());
    }
}
