/*
 * Fills the configManager and analytics fields of an existing WebServiceManager from two
 * providers, with create as the only way to build the injector. Each injectMembers call asks both
 * providers again, so whether instances share a value depends on the providers.
 */
package com.evneza.app.agakat2.utils.net;

import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebServiceManager_MembersInjector implements MembersInjector<WebServiceManager> {
    private final Provider<RuntimeConfigManager> runtimeConfigProvider;
    private final Provider<Analytics> analyticsProvider;

    @Override
    public final void injectMembers(WebServiceManager instance) {
        // A null instance throws NullPointerException instead of being skipped.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.configManager = this.runtimeConfigProvider.get();
            instance.analytics = this.analyticsProvider.get();
        }
    }

    private WebServiceManager_MembersInjector(Provider<RuntimeConfigManager> runtimeConfigProvider, Provider<Analytics> analyticsProvider) {
        // These checks run only when Java assertions are enabled; otherwise null providers are
        // accepted here and throw in injectMembers.
        assert runtimeConfigProvider != null;

        this.runtimeConfigProvider = runtimeConfigProvider;
        assert analyticsProvider != null;

        this.analyticsProvider = analyticsProvider;
    }

    public static MembersInjector<WebServiceManager> create(Provider<RuntimeConfigManager> runtimeConfigProvider, Provider<Analytics> analyticsProvider) {
        return new WebServiceManager_MembersInjector(runtimeConfigProvider, analyticsProvider);
    }
}
