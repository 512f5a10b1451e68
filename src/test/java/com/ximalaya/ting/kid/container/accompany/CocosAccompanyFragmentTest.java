/*
 * Checks that opening the accompany page from the ReadingFixture's main screen while logged out
 * keeps CocosAccompanyFragment off the top and starts LoginActivity instead.
 */
package com.ximalaya.ting.kid.container.accompany;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.ximalaya.ting.kid.LoginActivity;
import com.ximalaya.ting.kid.fragment.record.ReadingFixture;
import com.ximalaya.ting.kid.fragmentui.BaseFragment;
import com.ximalaya.ting.kid.util.Navigator;

import org.junit.Test;

/** The accompany page: login first. */
public class CocosAccompanyFragmentTest extends ReadingFixture {

    @Test
    public void accompanyPageAsksForLoginWhenLoggedOut() { // J107
        Navigator.openAccompanyPage(main, "test");
        BaseFragment top = settle();
        assertFalse(top instanceof CocosAccompanyFragment);
        // nextStarted gives the next intent the activity started; its component names the screen
        // that was launched.
        Intent next = nextStarted();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

}
