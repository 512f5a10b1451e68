/*
 * Starts the PrivacyService singleton the way the application does. A stored grant state is
 * written into ConfigService, and init is given a proxy AccountService that only answers
 * getDefaultChild. A recording listener is then added. The recorded list shows both the state
 * replayed when the listener is added and any later change. Because INSTANCE lives for the whole
 * process, tearDown removes the listener so it hears nothing from other tests.
 */
package com.ximalaya.ting.kid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.service.PrivacyService.PrivacyGrantStateListener;
import com.ximalaya.ting.kid.service.PrivacyService.PrivacyGrantStateListener.PrivacyGrantState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * J7: privacy consent gates the privacy tasks. TingApplication initialises PrivacyService from
 * ConfigService and the account service, then adds its listener, which starts the gated tasks
 * on GRANTED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyServiceTest {

    private final List<PrivacyGrantState> heard = new ArrayList<>();
    /**
     * A single final instance is needed, because removeListener must be given the same object that
     * was added.
     */
    private final PrivacyGrantStateListener listener = heard::add;
    private ConfigService config;

    @Before
    public void setUp() {
        config = ConfigService.getInstance();
        config.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        PrivacyService.INSTANCE.removeListener(listener);
    }

    private static AccountService accounts(Child defaultChild) {
        // Every method except getDefaultChild returns null, so this proxy only serves code that
        // asks for the default child.
        return (AccountService) Proxy.newProxyInstance(AccountService.class.getClassLoader(),
                new Class<?>[]{AccountService.class},
                (proxy, method, args) -> "getDefaultChild".equals(method.getName()) ? defaultChild : null);
    }

    /** Stored state UNSET, no child: as TingApplication does, init then listen, then grant. */
    private void startAsApplication(PrivacyGrantState stored, Child defaultChild) {
        // The state is stored before init, because init reads it from config.
        config.setPrivacyGrantState(stored);
        PrivacyService.INSTANCE.init(RuntimeEnvironment.getApplication(), config, accounts(defaultChild));
        PrivacyService.INSTANCE.addListener(listener);
    }

    @Test
    public void consentGrantedAfterLaunchIsStoredAndReleasesTheGatedTasks() {
        startAsApplication(PrivacyGrantState.UNSET, null);
        // Adding a listener replays the current state to it at once.
        assertEquals(List.of(PrivacyGrantState.UNSET), heard);
        assertFalse(PrivacyService.INSTANCE.isGranted());

        PrivacyService.INSTANCE.grantPrivacy();

        assertEquals(List.of(PrivacyGrantState.UNSET, PrivacyGrantState.GRANTED), heard);
        assertTrue(PrivacyService.INSTANCE.isGranted());
        assertEquals(PrivacyGrantState.GRANTED, config.getPrivacyGrantState());
    }

    @Test
    public void storedGrantStartsTheGatedTasksAtOnceOnListen() {
        startAsApplication(PrivacyGrantState.GRANTED, null);
        assertEquals(List.of(PrivacyGrantState.GRANTED), heard);
    }

    @Test
    public void unsetWithExistingChildCountsAsGrantedInMemoryOnly() {
        startAsApplication(PrivacyGrantState.UNSET, new Child());
        // UNSET with an existing child counts as granted in memory, but nothing is written back to
        // config.
        assertTrue(PrivacyService.INSTANCE.isGranted());
        assertEquals(PrivacyGrantState.UNSET, config.getPrivacyGrantState());
    }

    @Test
    public void deniedStaysDeniedEvenWithExistingChild() {
        startAsApplication(PrivacyGrantState.DENIED, new Child());
        // A stored DENIED wins over an existing child.
        assertFalse(PrivacyService.INSTANCE.isGranted());
        assertEquals(List.of(PrivacyGrantState.DENIED), heard);
    }

    @Test
    public void secondGrantNotifiesNobodyAndRemovedListenerHearsNothing() {
        startAsApplication(PrivacyGrantState.UNSET, null);
        PrivacyService.INSTANCE.grantPrivacy();
        // A grant while already granted notifies no one.
        PrivacyService.INSTANCE.grantPrivacy();
        assertEquals(List.of(PrivacyGrantState.UNSET, PrivacyGrantState.GRANTED), heard);

        PrivacyService.INSTANCE.removeListener(listener);
        // Re-init, then add and remove the same listener again; clearing heard drops the replayed
        // state, so only the grant could add anything.
        startAsApplication(PrivacyGrantState.UNSET, null);
        PrivacyService.INSTANCE.removeListener(listener);
        heard.clear();
        PrivacyService.INSTANCE.grantPrivacy();
        assertTrue(heard.isEmpty());
    }
}
