/*
 * Fills the dependencies of an AroundMeWikiViewRenderer: injectMembers delegates to the injector
 * for its ViewRenderer parent type and then assigns runtimeConfigManager from the provider. The
 * constructor is private, so create is the only way to build one.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemWiki;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WikiViewHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AroundMeWikiViewRenderer_MembersInjector
    implements MembersInjector<AroundMeWikiViewRenderer> {
  private final MembersInjector<ViewRenderer<WikiViewHolder, AroundMeItemWiki>> parentInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  private AroundMeWikiViewRenderer_MembersInjector(
      MembersInjector<ViewRenderer<WikiViewHolder, AroundMeItemWiki>> parentInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    // The assert checks take effect only with Java assertions enabled; without them a null is kept
    // and a NullPointerException follows at the first injectMembers call.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public void injectMembers(AroundMeWikiViewRenderer instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The parent injector runs first so inherited fields are set before runtimeConfigManager;
    // every call asks the provider again, and its scope decides whether renderers share one
    // manager.
    parentInjector.injectMembers(instance);
    instance.runtimeConfigManager = runtimeConfigProvider.get();
  }

  public static MembersInjector<AroundMeWikiViewRenderer> create(
      MembersInjector<ViewRenderer<WikiViewHolder, AroundMeItemWiki>> parentInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    return new AroundMeWikiViewRenderer_MembersInjector(parentInjector, runtimeConfigProvider);
  }
}
