/*
 * Dagger members injector for WebViewFragment: each call first applies the AgakatBaseFragment
 * injections, then sets runtimeConfigManager from its provider.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WebViewFragment_MembersInjector implements MembersInjector<WebViewFragment> {

    private final MembersInjector<AgakatBaseFragment> superMembersInjector;
    private final Provider<RuntimeConfigManager> runtimeConfigManagerProvider;

    @Override
    public final void injectMembers(WebViewFragment instance) {
        // Rejects null with an explicit exception before any injection is tried.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The superclass fields are injected first, so the base-class state is in place before
        // this class's own field.
        superMembersInjector.injectMembers(instance);
        // A new get() call happens for each injection, so the provider's scoping decides whether
        // instances are shared.
        instance.runtimeConfigManager = runtimeConfigManagerProvider.get();
    }

    private WebViewFragment_MembersInjector(MembersInjector<AgakatBaseFragment> superMembersInjector,
                                            Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
        // These asserts run only when assertions are enabled, so otherwise a null argument is
        // accepted here and fails later in injectMembers.
        assert superMembersInjector != null;
        this.superMembersInjector = superMembersInjector;
        assert runtimeConfigManagerProvider != null;
        this.runtimeConfigManagerProvider = runtimeConfigManagerProvider;
    }

    public static MembersInjector<WebViewFragment> create(
            MembersInjector<AgakatBaseFragment> superMembersInjector,
            Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
        return new WebViewFragment_MembersInjector(superMembersInjector, runtimeConfigManagerProvider);
    }
}
