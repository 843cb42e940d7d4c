/*
 * Dagger members injector for PhotowritePublicationFragment. The static create factory is the only
 * way to build it from the parent injector and an Analytics provider. injectMembers rejects a null
 * instance, runs the base-fragment injection first and then sets the analytics field from the
 * provider.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotowritePublicationFragment_MembersInjector
    implements MembersInjector<PhotowritePublicationFragment> {
    private final MembersInjector<AgakatBaseFragment> parentInjector;
    private final Provider<Analytics> analyticsProvider;

    private PhotowritePublicationFragment_MembersInjector(
        MembersInjector<AgakatBaseFragment> parentInjector, Provider<Analytics> analyticsProvider) {
        assert parentInjector != null;
        this.parentInjector = parentInjector;
        assert analyticsProvider != null;
        this.analyticsProvider = analyticsProvider;
    }

    @Override
    public final void injectMembers(PhotowritePublicationFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The parent injector runs first, so the base-fragment fields are filled before the
        // subclass field.
        parentInjector.injectMembers(instance);
        // A new get is made on each injection, so the scope of the provider decides whether
        // instances are shared.
        instance.analytics = analyticsProvider.get();
    }

    public static MembersInjector<PhotowritePublicationFragment> create(
            MembersInjector<AgakatBaseFragment> parentInjector, Provider<Analytics> analyticsProvider) {
        return new PhotowritePublicationFragment_MembersInjector(parentInjector, analyticsProvider);
    }
}
