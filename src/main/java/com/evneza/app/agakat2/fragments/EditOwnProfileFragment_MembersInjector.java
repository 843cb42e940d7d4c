/*
 * Supplies the edit-profile fragment's injected members. It first runs the base fragment's
 * injector and then puts a RuntimeConfigManager from its provider into runtimeConfig. The static
 * create() method is the only way to construct it, and injectMembers rejects a null fragment.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditOwnProfileFragment_MembersInjector implements MembersInjector<EditOwnProfileFragment> {
    private final MembersInjector<AgakatBaseFragment> parentMembersInjector;
    private final Provider<RuntimeConfigManager> runtimeConfigProvider;

    @Override
    public final void injectMembers(EditOwnProfileFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Base-class members are injected before this class's own field. runtimeConfig is taken
        // from the provider again on each call.
        this.parentMembersInjector.injectMembers(instance);
        instance.runtimeConfig = this.runtimeConfigProvider.get();
    }

    public static MembersInjector<EditOwnProfileFragment> create(MembersInjector<AgakatBaseFragment> parentMembersInjector, Provider<RuntimeConfigManager> runtimeConfigProvider) {
        return new EditOwnProfileFragment_MembersInjector(parentMembersInjector, runtimeConfigProvider);
    }

    private EditOwnProfileFragment_MembersInjector(MembersInjector<AgakatBaseFragment> parentMembersInjector, Provider<RuntimeConfigManager> runtimeConfigProvider) {
        // These asserts run only when assertions are enabled; otherwise a null argument is stored
        // and fails later in injectMembers.
        assert parentMembersInjector != null;
        this.parentMembersInjector = parentMembersInjector;
        assert runtimeConfigProvider != null;
        this.runtimeConfigProvider = runtimeConfigProvider;
    }
}
