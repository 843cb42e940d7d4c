/*
 * Fills the dependencies of a PublicationPhotoVideoDetailsViewRenderer: injectMembers delegates to
 * the injector for its ViewRenderer parent type and then assigns videoCacheServer from the
 * provider. The static create is the only way in, as the constructor is private.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer;
import com.evneza.app.agakat2.view.viewHolders.PublicationPhotoVideoDetailsViewHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PublicationPhotoVideoDetailsViewRenderer_MembersInjector
    implements MembersInjector<PublicationPhotoVideoDetailsViewRenderer> {
  private final MembersInjector<ViewRenderer<PublicationPhotoVideoDetailsViewHolder, Photowrite>>
      parentInjector;

  private final Provider<HttpProxyCacheServer> cacheServerProvider;

  private PublicationPhotoVideoDetailsViewRenderer_MembersInjector(
      MembersInjector<ViewRenderer<PublicationPhotoVideoDetailsViewHolder, Photowrite>>
          parentInjector,
      Provider<HttpProxyCacheServer> cacheServerProvider) {
    // The asserts guard against null only when Java assertions are enabled; otherwise a null
    // argument is stored and surfaces as a NullPointerException once injectMembers runs.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert cacheServerProvider != null;
    this.cacheServerProvider = cacheServerProvider;
  }

  @Override
  public void injectMembers(PublicationPhotoVideoDetailsViewRenderer instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited fields are injected before videoCacheServer, and each call fetches the server from
    // the provider again, so whether renderers share one cache server depends on the provider's
    // scope.
    parentInjector.injectMembers(instance);
    instance.videoCacheServer = cacheServerProvider.get();
  }

  public static MembersInjector<PublicationPhotoVideoDetailsViewRenderer> create(
      MembersInjector<ViewRenderer<PublicationPhotoVideoDetailsViewHolder, Photowrite>>
          parentInjector,
      Provider<HttpProxyCacheServer> cacheServerProvider) {
    return new PublicationPhotoVideoDetailsViewRenderer_MembersInjector(
        parentInjector, cacheServerProvider);
  }
}
