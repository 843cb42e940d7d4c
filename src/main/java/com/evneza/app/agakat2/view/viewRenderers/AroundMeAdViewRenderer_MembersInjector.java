/*
 * Fills the dependencies of an AroundMeAdViewRenderer: injectMembers first runs the injector for
 * its ViewRenderer parent type, then sets runtimeConfigManager from the provider. Instances come
 * only from create, which hands both collaborators to the private constructor.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemAd;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.AdViewHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AroundMeAdViewRenderer_MembersInjector
    implements MembersInjector<AroundMeAdViewRenderer> {
  private final MembersInjector<ViewRenderer<AdViewHolder, AroundMeItemAd>> parentInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  private AroundMeAdViewRenderer_MembersInjector(
      MembersInjector<ViewRenderer<AdViewHolder, AroundMeItemAd>> parentInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    // These null checks run only when Java assertions are enabled; otherwise a null is stored and
    // fails with a NullPointerException at the first injectMembers call.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public void injectMembers(AroundMeAdViewRenderer instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent fields are filled before the subclass field, and each call takes a new get() from the
    // provider, whose scope decides whether the value is shared between renderers.
    parentInjector.injectMembers(instance);
    instance.runtimeConfigManager = runtimeConfigProvider.get();
  }

  public static MembersInjector<AroundMeAdViewRenderer> create(
      MembersInjector<ViewRenderer<AdViewHolder, AroundMeItemAd>> parentInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    return new AroundMeAdViewRenderer_MembersInjector(parentInjector, runtimeConfigProvider);
  }
}
