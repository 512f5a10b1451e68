/*
 * Gets the EncryptUtil singleton with the application context and initializes it with that same
 * context. The task is not limited to the main process by its flag.
 */
package com.ximalaya.ting.kid.service.startup;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;

public class EncryptTask extends AppTask {

    @Override
    public void run() {
        EncryptUtil.getInstance(TingApplication.getAppContext()).init(TingApplication.getAppContext());
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }
}
