/*
 * Base for the app's view models, giving subclasses lookups for the application object, its
 * executor and config service, and the account, content, download and payment services held by the
 * application's ServiceLocator. Each getter asks the application singleton again on every call.
 * Nothing is cached here, so results follow whatever the application currently holds.
 */
package com.ximalaya.ting.kid.viewmodel.common;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.DownloadTrackService;
import com.ximalaya.ting.kid.domain.service.PaymentService;
import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.service.ConfigService;

import java.util.concurrent.Executor;

public class BaseViewModel extends ViewModel {

  /**
   * Simple class name of the runtime subclass, usable as a log tag.
   */
  protected final String tag = getClass().getSimpleName();

  private ServiceLocator getServiceLocator() {
    return getTingApplication().getServiceManager();
  }

  protected AccountService getAccountService() {
    return getServiceLocator().getAccountService();
  }

  protected ConfigService getConfigService() {
    return getTingApplication().getConfigService();
  }

  protected ContentService getContentService() {
    return getServiceLocator().getContentService();
  }

  protected DownloadTrackService getDownloadTrackService() {
    return getServiceLocator().getDownloadTrackService();
  }

  protected Executor getExecutor() {
    return getTingApplication().getExecutor();
  }

  protected PaymentService getPaymentService() {
    return getServiceLocator().getPaymentService();
  }

  protected Application getApplication() {
    return TingApplication.getAppContext();
  }

  protected TingApplication getTingApplication() {
    return TingApplication.getInstance();
  }
}
