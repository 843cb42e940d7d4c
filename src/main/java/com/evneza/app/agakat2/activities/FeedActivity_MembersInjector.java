/*
 * Fills the injected fields of a FeedActivity. create bundles an AppCompatActivity injector with
 * providers for Analytics and RuntimeConfigManager. injectMembers rejects a null target, runs the
 * superclass injector, then sets analytics and runtimeConfig from one get() call on each provider.
 */
package com.evneza.app.agakat2.activities;

import android.support.v7.app.AppCompatActivity;

import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FeedActivity_MembersInjector implements MembersInjector<FeedActivity> {
  private final MembersInjector<AppCompatActivity> superInjector;
  private final Provider<Analytics> analyticsProvider;
  private final Provider<RuntimeConfigManager> runtimeConfigManagerProvider;

  /**
   * The only way to build this injector, since the constructor is private; callers supply all
   * three providers.
   */
  public static MembersInjector<FeedActivity> create(
      MembersInjector<AppCompatActivity> superInjector,
      Provider<Analytics> analyticsProvider,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
    return new FeedActivity_MembersInjector(superInjector, analyticsProvider, runtimeConfigManagerProvider);
  }

  @Override
  public void injectMembers(FeedActivity instance) {
    // A null activity fails at once with NullPointerException, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members go first, then analytics, then runtimeConfig; each field takes one value
    // from its provider per injection.
    superInjector.injectMembers(instance);
    instance.analytics = analyticsProvider.get();
    instance.runtimeConfig = runtimeConfigManagerProvider.get();
  }

  private FeedActivity_MembersInjector(MembersInjector<AppCompatActivity> superInjector,
      Provider<Analytics> analyticsProvider,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
    // Only active with JVM assertions enabled; in normal runs a null provider surfaces later as a
    // NullPointerException inside injectMembers.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
    assert runtimeConfigManagerProvider != null;
    this.runtimeConfigManagerProvider = runtimeConfigManagerProvider;
  }
}
