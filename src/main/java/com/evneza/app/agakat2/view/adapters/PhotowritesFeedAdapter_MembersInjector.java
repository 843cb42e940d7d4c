/*
 * Sets the injected fields of a PhotowritesFeedAdapter. injectMembers first delegates to the
 * injector for BaseFeedAdapter, then sets runtimeConfig and proxyCacheServer from their providers.
 * Instances come only from create, which stores the three collaborators.
 */
package com.evneza.app.agakat2.view.adapters;

import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotowritesFeedAdapter_MembersInjector implements MembersInjector<PhotowritesFeedAdapter> {
  /**
   * Sets the base class fields, which are filled before this class's own fields.
   */
  private final MembersInjector<BaseFeedAdapter> baseMembersInjector;

  private final Provider<RuntimeConfigManager> runtimeConfigManagerProvider;

  private final Provider<HttpProxyCacheServer> proxyCacheServerProvider;


  @Override
  public final void injectMembers(PhotowritesFeedAdapter instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    } else {
          baseMembersInjector.injectMembers(instance);
          // Each injection calls get on the provider; whether that returns a shared instance
          // depends on the provider.
          instance.runtimeConfig = runtimeConfigManagerProvider.get();
          instance.proxyCacheServer = proxyCacheServerProvider.get();
    }
  }

  private PhotowritesFeedAdapter_MembersInjector(
      MembersInjector<BaseFeedAdapter> baseMembersInjector,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider,
      Provider<HttpProxyCacheServer> proxyCacheServerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null argument is stored and
    // fails later inside injectMembers.
    assert baseMembersInjector != null;
    this.baseMembersInjector = baseMembersInjector;
    assert runtimeConfigManagerProvider != null;
    this.runtimeConfigManagerProvider = runtimeConfigManagerProvider;
    assert proxyCacheServerProvider != null;
    this.proxyCacheServerProvider = proxyCacheServerProvider;
  }

  /**
   * The only way to build this injector, since the constructor is private.
   */
  public static MembersInjector<PhotowritesFeedAdapter> create(
      MembersInjector<BaseFeedAdapter> baseMembersInjector,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider,
      Provider<HttpProxyCacheServer> proxyCacheServerProvider) {
    return new PhotowritesFeedAdapter_MembersInjector(baseMembersInjector, runtimeConfigManagerProvider, proxyCacheServerProvider);
  }
}
