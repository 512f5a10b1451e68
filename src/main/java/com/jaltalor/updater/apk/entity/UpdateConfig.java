/*
 * Collects the UI and hook classes the updater uses and hands out instances of them on request.
 * Each slot is an InstanceFactory that creates its target by reflection and caches the first
 * instance it succeeds in creating. Dialog getters pass a Context to a one-Context constructor,
 * while the interceptors and the toast presenter use a no-argument constructor. The constructor
 * installs the default dialog and toast classes, and the Builder edits an existing UpdateConfig in
 * place to swap the new-version dialog and interceptor classes.
 */
package com.jaltalor.updater.apk.entity;

import android.content.Context;

import com.jaltalor.updater.apk.ui.DownloadDialog;
import com.jaltalor.updater.apk.ui.DownloadListener;
import com.jaltalor.updater.apk.ui.InstallPermissionDialog;
import com.jaltalor.updater.apk.ui.InstallPermissionPrompt;
import com.jaltalor.updater.apk.ui.LoadingDialog;
import com.jaltalor.updater.apk.ui.NewVersionDialog;
import com.jaltalor.updater.apk.ui.NewVersionView;
import com.jaltalor.updater.apk.ui.ToastPresenter;
import com.jaltalor.updater.apk.ui.UpdateCheckView;
import com.jaltalor.updater.apk.util.InstanceFactory;

public class UpdateConfig {
    private InstanceFactory<DownloadListener> downloadDialogClass;
    private InstanceFactory<InstallInterceptor> installInterceptorClass;
    private InstanceFactory<InstallPermissionPrompt> installPermissionDialogClass;
    private boolean isSilentInstall;
    private InstanceFactory<UpdateCheckView> loadingDialogClass;
    private InstanceFactory<NewVersionView> newVersionDialogClass;
    private InstanceFactory<NewVersionInterceptor> newVersionInterceptorClass;
    private String packagePrefix = "XyUpdate";
    private boolean requireInstallPermission = true;
    private InstanceFactory<ToastPresenter> toastClass;

    public static class Builder {
        private final UpdateConfig updateConfig;

        /**
         * There is no build step: every setter writes straight into the wrapped config, so changes
         * show at once in that shared object.
         */
        public Builder(UpdateConfig updateConfig) {
            this.updateConfig = updateConfig;
        }

        /**
         * A fresh factory replaces the old one, so any instance already cached for the previous
         * class is dropped.
         */
        public Builder setNewVersionDialogClass(Class<? extends NewVersionView> cls) {
            this.updateConfig.newVersionDialogClass = InstanceFactory.forClass(cls);
            return this;
        }

        public Builder setNewVersionInterceptorClass(Class<? extends NewVersionInterceptor> cls) {
            this.updateConfig.newVersionInterceptorClass = InstanceFactory.forClass(cls);
            return this;
        }
    }

    public interface InstallInterceptor {
        boolean intercept();
    }

    public interface NewVersionInterceptor {
        boolean onPrepareShowDialog(Context context);
    }

    public UpdateConfig() {
        this.isSilentInstall = false;
        this.toastClass = InstanceFactory.forClass(ToastPresenter.DefaultToastPresenter.class);
        this.loadingDialogClass = InstanceFactory.forClass(LoadingDialog.class);
        this.newVersionDialogClass = InstanceFactory.forClass(NewVersionDialog.class);
        this.installPermissionDialogClass = InstanceFactory.forClass(InstallPermissionDialog.class);
        this.downloadDialogClass = InstanceFactory.forClass(DownloadDialog.class);
    }

    public boolean isRequireInstallPermission() {
        return this.requireInstallPermission;
    }

    /**
     * A new-version view that also implements DownloadListener is reused as the download UI;
     * otherwise a download dialog is made. Because factories cache, the Context from the first
     * successful call stays bound to the instance returned on later calls.
     */
    public DownloadListener getDownloadDialog(Context context, NewVersionView newVersionView) {
        return newVersionView instanceof DownloadListener ? (DownloadListener) newVersionView : (DownloadListener) this.downloadDialogClass.get(Context.class, context);
    }

    public InstallInterceptor getInstallInterceptor() {
        if (this.installInterceptorClass == null) {
            return null;
        }
        // An empty argument array selects the public no-argument constructor.
        return (InstallInterceptor) this.installInterceptorClass.get(new Object[0]);
    }

    public InstallPermissionPrompt getInstallPermissionDialog(Context context) {
        return (InstallPermissionPrompt) this.installPermissionDialogClass.get(Context.class, context);
    }

    public UpdateCheckView getLoadingDialog(Context context) {
        return (UpdateCheckView) this.loadingDialogClass.get(Context.class, context);
    }

    public NewVersionView getNewVersionDialog(Context context) {
        return (NewVersionView) this.newVersionDialogClass.get(Context.class, context);
    }

    public NewVersionInterceptor getNewVersionInterceptor() {
        // Stays null unless a class was set through the Builder.
        return this.newVersionInterceptorClass == null ? null : this.newVersionInterceptorClass.get(new Object[0]);
    }

    public String getPackagePrefix() {
        return this.packagePrefix;
    }

    public ToastPresenter getToastPresenter() {
        return (ToastPresenter) this.toastClass.get(new Object[0]);
    }

    public boolean isSilentInstall() {
        return this.isSilentInstall;
    }
}
