/*
 * Runs QrCodeLoginViewModel's static login-status check at startup. The task is flagged to run
 * only in the main process.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.kid.fragment.account.scanqrcode.QrCodeLoginViewModel;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class QrScanTask extends AppTask {

    @Override
    public void run() {
        QrCodeLoginViewModel.checkLoginStatus();
    }

    @Override
    public boolean onlyInMainProcess() {
        return true;
    }
}
