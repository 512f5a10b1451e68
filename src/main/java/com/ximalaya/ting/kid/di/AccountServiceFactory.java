/*
 * Supplies AccountService for injection by asking the ServiceModule on every get call. Nothing is
 * cached, so each request reflects what the module returns at that moment.
 */
package com.ximalaya.ting.kid.di;

import com.ximalaya.ting.kid.domain.service.AccountService;

public final class AccountServiceFactory implements dagger.internal.Factory {
    private final ServiceModule serviceModule;

    public AccountServiceFactory(ServiceModule serviceModule) {
        this.serviceModule = serviceModule;
    }

    public static AccountServiceFactory create(ServiceModule serviceModule) {
        return new AccountServiceFactory(serviceModule);
    }

    public static AccountService provideAccountService(ServiceModule serviceModule) {
        // checkNotNull throws NullPointerException with this message if the module returns null.
        return (AccountService) dagger.internal.Preconditions.checkNotNull(serviceModule.accountService(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AccountService get() {
        return provideAccountService(serviceModule);
    }
}
