/*
 * Initialises the textbook reading module and keeps its static AppConfig matched to the signed-in
 * account. run initialises PepLearnManager with the production flag from the test-mode config,
 * then sets the AppConfig fields. It copies the current account's id and token, and registers a
 * listener that copies them again on account or login changes. onAccountStateChanged is empty, so
 * a state change alone does not refresh the user fields.
 */
package com.ximalaya.ting.kid.service.startup;

import com.velvalix.frame.diandu.config.AppConfig;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.domain.service.listener.AccountChangeListener;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.FileUtils;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.galnevex.peplearn.PepLearnManager;

import java.io.File;

public class PepLearnInitTask extends AppTask {

    @Override
    public void run() {
        PepLearnManager.init(TingApplication.getAppContext(), TestModeConfig.getInstance().isProd());
        // The textbook reader's settings: its data server, this app as the caller (the app key
        // stays the reader's own placeholder), its books in the app's storage and the signed-in user.
        AppConfig.baseUrl = "https://textbook.service.example";
        // Both templates are derived from baseUrl, so baseUrl must be assigned first. They keep
        // the literal {bookId} placeholder for later substitution.
        AppConfig.mathVideoUrl = AppConfig.baseUrl + "/static/textbook/video/{bookId}_video.json";
        AppConfig.mathPracticeUrl = AppConfig.baseUrl + "/static/textbook/practice/{bookId}_practice.json";
        AppConfig.appId = TingApplication.getAppContext().getPackageName();
        AppConfig.appKey = "pep_click";
        AppConfig.downloadDir = new File(FileUtils.getStorageDir(TingApplication.getAppContext()), "pep_books").getPath();
        AccountService accountService = ServiceLocator.getInstance().getAccountService();
        // Applied once right away, because the listener only reacts to changes after registration.
        setUser(accountService.getCurrentAccount());
        accountService.registerAccountListener(new AccountChangeListener() {
            @Override
            public void onAccountChanged() {
                setUser(accountService.getCurrentAccount());
            }

            @Override
            public void onAccountStateChanged() {
            }

            @Override
            public void onLoginChanged(boolean login) {
                setUser(accountService.getCurrentAccount());
            }
        });
    }

    private static void setUser(Account account) {
        // A null account clears both id and token. Otherwise the numeric id becomes a string
        // through String.valueOf, and the token comes from the account's basic info.
        AppConfig.userId = account == null ? null : String.valueOf(account.getId());
        AppConfig.userToken = account == null ? null : account.getBasicInfo().token;
    }
}
