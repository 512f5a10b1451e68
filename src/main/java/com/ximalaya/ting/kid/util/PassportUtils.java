/*
 * Runs a task that needs a logged-in account. If the account service already reports a login, the
 * task runs at once. Otherwise a one-shot account listener is registered and the login screen is
 * opened. The task runs on the next account event only if that event leaves the user logged in.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;

public class PassportUtils {

    /**
     * Wraps a task so only the first run call executes it; later calls just log the wrapper's hash
     * code and return.
     */
    private static class RunOnceRunnable implements Runnable {

        private final Runnable task;
        private boolean executed = false;

        public RunOnceRunnable(Runnable r) {
            this.task = r;
        }

        @Override
        public void run() {
            if (executed) {
                Logger2.i("PassportUtils", hashCode() + " had been executed.");
                return;
            }

            executed = true;
            task.run();
        }
    }

    /**
     * Exceptions from the task are printed and swallowed, so they do not propagate out of the
     * account listener callback.
     */
    private static void runSafely(Runnable r) {
        try {
            r.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runWhenLoggedIn(final Runnable task) {
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        if (accountService.hasLogin()) {
            task.run();
            return;
        }

        // Both listener callbacks share this wrapper, so the task runs at most once even if both
        // events fire.
        final Runnable once = new RunOnceRunnable(task);
        AccountChangeListener listener = new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                // The listener removes itself on the first event of either kind, even when that
                // event is not a login, so a later login will not run the task.
                accountService.unregisterAccountListener(this);
                if (accountService.hasLogin()) {
                    runSafely(once);
                }
            }

            @Override
            public void onAccountStateChanged() {
                accountService.unregisterAccountListener(this);
                if (accountService.hasLogin()) {
                    runSafely(once);
                }
            }
        };
        accountService.registerAccountListener(listener);
        // The listener is registered before the login screen opens, so a login completed there is
        // not missed.
        Navigator.openLogin();
    }

}
