/*
 * Startup task, run only in the main process, that creates the passport login service. It builds a
 * config provider that sends the service's synchronous GET and JSON POST calls through the shared
 * WebServiceClient and reports the current user id. It then passes that provider, together with
 * the app, the account service, the HTTP client, the device id, the cookie and the test-mode
 * flags, to PassportServiceImpl.Factory.getOrCreate.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.android.baselibrary.ConstantsOpenSdk;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.passport.IPassportConfigProvider;
import com.ximalaya.ting.kid.passport.impl.PassportServiceImpl;
import com.ximalaya.ting.kid.system.test.TestModeConfig;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.miroria.pad.tingkid.R;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class PassportInitTask extends AppTask {

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }

    @Override
    public void run() {
        initPassport(WebServiceClient.getInstance().getEnv(),
                ServiceLocator.getInstance().getAccountService());
    }

    private void initPassport(WebServiceEnv env, AccountService accountService) {
        IPassportConfigProvider passportConfigProvider = new IPassportConfigProvider() {

            @Override
            public String getSync(String url, Map<String, String> params) throws LoginException {

                // Copied into a map of Object values for executeGet; null params stay null rather
                // than becoming an empty map.
                HashMap<String, Object> newParams = null;
                if (params != null) {
                    newParams = new HashMap<>(params);
                }

                try {
                    Response response = WebServiceClient.getInstance().executeGet(url, newParams);
                    if (response != null && response.body() != null) {
                        // Any body, even an empty string, is returned as is; only a missing
                        // response or body falls through to the network-error exception.
                        return response.body().string();
                    }
                } catch (Exception e) {
                    // Any failure, including one while reading the body, becomes LoginException
                    // code 100 with the original message, which may be null.
                    throw new LoginException(100, e.getMessage());
                }
                // Code -1 with the localized network-error text marks a call that returned no
                // response or no body.
                throw new LoginException(-1, TingApplication.getAppContext().getString(R.string.t_network_abnormally));
            }

            @Override
            public String postByJsonSync(String url, Map<String, String> params) throws LoginException {

                HashMap<String, Object> newParams = null;
                if (params != null) {
                    newParams = new HashMap<>(params);
                }
                try {
                    Response response = WebServiceClient.getInstance().executePostMap(url, newParams);
                    if (response != null && response.body() != null) {
                        return response.body().string();
                    }
                } catch (Exception e) {
                    throw new LoginException(100, e.getMessage());
                }
                throw new LoginException(-1, TingApplication.getAppContext().getString(R.string.t_network_abnormally));
            }

            @Override
            public long provideUserId() {
                Account account = accountService.getCurrentAccount();
                // -1 stands for no signed-in account.
                return account != null ? account.getId() : -1;
            }
        };

        TingApplication application = TingApplication.getInstance();
        application.ensureInitialized();
        // The first boolean is the negation of isModeSwitchable and the second is isProd, both
        // read from the TestModeConfig singleton at this moment.
        PassportServiceImpl.Factory.getOrCreate(application,
                accountService, !TestModeConfig.getInstance().isModeSwitchable(), TestModeConfig.getInstance().isProd(),

                WebServiceClient.getInstance().getHttpClient(),
                env.getClientInfo().getDeviceId(),
                WebServiceClient.getInstance().getCookie(),

                ConstantsOpenSdk.APP_ID, "YOUR_APP_ID", passportConfigProvider);
    }
}
