/*
 * Gives the upload manager a request-signing callback and initializes FollowTrackUploader with the
 * content service. When an account is current, it attaches a FollowTrackManager built for that
 * account and its selected child. The static helper adds the web client's current cookie to a
 * request builder.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;

import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.download.FollowTrackManager;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.service.upload.FollowTrackUploader;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

import okhttp3.Request;

public class UploadTask extends AppTask {

    // Adds the current login cookie to an upload request
    static Request.Builder addCookieHeader(Request.Builder builder) throws XimalayaException {
        // addHeader appends, so any existing Cookie header stays and a second one is added. The
        // same builder is changed and returned for chaining.
        builder.addHeader("Cookie", WebServiceClient.getInstance().getCookie());
        return builder;
    }

    @Override
    public void run() {
        final Application application = TingApplication.getAppContext();
        AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        UploadManager manager = UploadManager.getInstance(application);
        manager.setUploaderCallback(RequestSigningInterceptor.INSTANCE);
        FollowTrackUploader.init(manager, TingApplication.getInstance().getServiceManager().getContentService());
        if (accountService.getCurrentAccount() != null) {
            FollowTrackUploader.getInstance().attachDb(new FollowTrackManager(application,
                    accountService.getCurrentAccount(),
                    accountService.getSelectedChild()));
        }
    }
}
