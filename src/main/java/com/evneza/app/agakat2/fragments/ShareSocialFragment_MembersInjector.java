/*
 * Fills the injected fields of ShareSocialFragment for Dagger. create stores the parent fragment's
 * injector and a RuntimeConfigManager provider. injectMembers rejects a null target, runs the
 * parent injection first so the base class fields are set, and then assigns runtimeConfig from the
 * provider.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareSocialFragment_MembersInjector
  implements MembersInjector<ShareSocialFragment>
{
  private final MembersInjector<AgakatBaseFragment> parentInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;
  
  private ShareSocialFragment_MembersInjector(MembersInjector<AgakatBaseFragment> paramMembersInjector, Provider<RuntimeConfigManager> paramProvider)
  {
    // These asserts check anything only when Java assertions are enabled at run time.
    assert (paramMembersInjector != null);
    this.parentInjector = paramMembersInjector;
    assert (paramProvider != null);
    this.runtimeConfigProvider = paramProvider;
  }
  
  public static MembersInjector<ShareSocialFragment> create(MembersInjector<AgakatBaseFragment> paramMembersInjector, Provider<RuntimeConfigManager> paramProvider)
  {
    return new ShareSocialFragment_MembersInjector(paramMembersInjector, paramProvider);
  }
  
  @Override
  public final void injectMembers(ShareSocialFragment paramShareSocialFragment)
  {
    if (paramShareSocialFragment == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    this.parentInjector.injectMembers(paramShareSocialFragment);
    // The provider is asked on every injection. Whether that yields a new object depends on how
    // the provider is bound.
    paramShareSocialFragment.runtimeConfig = this.runtimeConfigProvider.get();
  }
}
