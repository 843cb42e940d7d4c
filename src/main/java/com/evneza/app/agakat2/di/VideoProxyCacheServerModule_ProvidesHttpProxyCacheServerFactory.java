/*
 * Supplies the video proxy cache server by fetching the application from its provider and passing
 * it to the static provideHttpProxyCacheServer on each get(). Each call creates another server, so
 * the component wraps this factory in ScopedProvider. That way the feed adapter, photo view
 * fragment and details renderer share one server.
 */
package com.evneza.app.agakat2.di;

import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.AgakatApp;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VideoProxyCacheServerModule_ProvidesHttpProxyCacheServerFactory implements Factory<HttpProxyCacheServer> {
  private final VideoProxyCacheServerModule module;

  private final Provider<AgakatApp> appProvider;

  private VideoProxyCacheServerModule_ProvidesHttpProxyCacheServerFactory(
      VideoProxyCacheServerModule module, Provider<AgakatApp> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public HttpProxyCacheServer get() {
    return VideoProxyCacheServerModule.provideHttpProxyCacheServer(appProvider.get());
  }

  public static Factory<HttpProxyCacheServer> create(
      VideoProxyCacheServerModule module, Provider<AgakatApp> appProvider) {
    return new VideoProxyCacheServerModule_ProvidesHttpProxyCacheServerFactory(module, appProvider);
  }
}
