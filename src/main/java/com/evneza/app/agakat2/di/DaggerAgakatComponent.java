/*
 * Builds and holds the object graph behind AgakatComponent. The builder collects the module
 * objects, and build() runs initialize() once. initialize() wires factories into providers and
 * member injectors in dependency order. It wraps the runtime config manager, application, place
 * category DAO, analytics and video proxy cache server in ScopedProvider, so each is created at
 * most once per component and then shared. Each inject overload forwards its argument to the
 * matching injector, which fills that object's fields from the shared providers. No dependency
 * instance is created at build time; the first lookup that needs one triggers its creation.
 */
package com.evneza.app.agakat2.di;

import android.support.multidex.MultiDexApplication;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.AgakatApp_MembersInjector;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.activities.FeedActivity_MembersInjector;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.DataStore_MembersInjector;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemAd;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemWiki;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.fragments.CameraFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.PhotoViewFragment;
import com.evneza.app.agakat2.fragments.PhotoViewFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.PhotowriteOnMapFragment;
import com.evneza.app.agakat2.fragments.PhotowriteOnMapFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.ShareSocialFragment;
import com.evneza.app.agakat2.fragments.ShareSocialFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.help.HelpMainFragment;
import com.evneza.app.agakat2.fragments.help.HelpMainFragment_MembersInjector;
import com.evneza.app.agakat2.fragments.map.AroundPlaceMapFragment;
import com.evneza.app.agakat2.fragments.map.AroundPlaceMapFragment_MembersInjector;
import com.evneza.app.agakat2.services.push.GcmBroadcastReceiver;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.AgakatUtils_MembersInjector;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager_MembersInjector;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;
import com.evneza.app.agakat2.view.adapters.AgakatLocationsAdapter;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;
import com.evneza.app.agakat2.view.adapters.AgakatLocationsAdapter_MembersInjector;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter_MembersInjector;
import com.evneza.app.agakat2.view.adapters.SearchResultsAdapter;
import com.evneza.app.agakat2.view.adapters.SearchResultsAdapter_MembersInjector;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer;
import com.evneza.app.agakat2.view.viewHolders.PublicationPhotoVideoDetailsViewHolder;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.AdViewHolder;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WikiViewHolder;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeAdViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeAdViewRenderer_MembersInjector;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWikiViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWikiViewRenderer_MembersInjector;
import com.evneza.app.agakat2.view.viewRenderers.PublicationPhotoVideoDetailsViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationPhotoVideoDetailsViewRenderer_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

/**
 * Every field is assigned once in initialize() and never reassigned afterwards, so each injector
 * always works with the same provider instances.
 */
public final class DaggerAgakatComponent implements AgakatComponent {
  /**
   * Used by the analytics factory and by most injectors below. Its first get() creates the
   * RuntimeConfigManager, and every later call returns that same object.
   */
  private Provider<RuntimeConfigManager> runtimeConfigManagerProvider;

  private MembersInjector<AgakatApp> agakatAppMembersInjector;

  private MembersInjector<AgakatUtils> agakatUtilsMembersInjector;

  /**
   * Scoped around the app factory, so the module's app field is read at the first lookup and
   * cached. Later changes to that field are not seen.
   */
  private Provider<AgakatApp> agakatAppProvider;

  /**
   * Depends on agakatAppProvider, so the first DAO request also forces the application lookup if
   * it has not happened yet.
   */
  private Provider<PlaceCategoryDao> placeCategoryDaoProvider;

  private MembersInjector<DataStore> dataStoreMembersInjector;

  /**
   * Analytics takes the scoped application and config providers, so it reuses the same
   * RuntimeConfigManager the injectors receive instead of creating a second one.
   */
  private Provider<Analytics> analyticsProvider;

  private MembersInjector<WebServiceManager> webServiceManagerMembersInjector;

  private MembersInjector<AgakatLocationsAdapter> agakatLocationsAdapterMembersInjector;

  /**
   * Scoped so that the feed adapter, the photo view fragment and the photo/video details renderer
   * share one proxy server.
   */
  private Provider<HttpProxyCacheServer> httpProxyCacheServerProvider;

  private MembersInjector<PhotowritesFeedAdapter> photowritesFeedAdapterMembersInjector;

  private MembersInjector<SearchResultsAdapter> searchResultsAdapterMembersInjector;

  private MembersInjector<EditOwnProfileFragment> editOwnProfileFragmentMembersInjector;

  private MembersInjector<HelpMainFragment> helpMainFragmentMembersInjector;

  private MembersInjector<ShareSocialFragment> shareSocialFragmentMembersInjector;

  private MembersInjector<AgakatBasePagerFragment> agakatBasePagerFragmentMembersInjector;

  private MembersInjector<CameraFragment> cameraFragmentMembersInjector;

  private MembersInjector<FeedActivity> feedActivityMembersInjector;

  private MembersInjector<WebViewFragment> webViewFragmentMembersInjector;

  private MembersInjector<PhotoViewFragment> photoViewFragmentMembersInjector;

  private MembersInjector<AroundPlaceMapFragment> aroundPlaceMapFragmentMembersInjector;

  private MembersInjector<AroundMeAdViewRenderer> aroundMeAdViewRendererMembersInjector;

  private MembersInjector<AroundMeWikiViewRenderer> aroundMeWikiViewRendererMembersInjector;

  private MembersInjector<PhotowritePublicationFragment> photowritePublicationFragmentMembersInjector;

  private MembersInjector<PhotowriteOnMapFragment> photowriteOnMapFragmentMembersInjector;

  private MembersInjector<PublicationDetailsPagerFragment> publicationDetailsPagerFragmentMembersInjector;

  private MembersInjector<PublicationPhotoVideoDetailsViewRenderer>
      publicationPhotoVideoDetailsViewRendererMembersInjector;

  /**
   * Private, so components come only from Builder.build(); the whole graph is wired before the
   * constructor returns.
   */
  private DaggerAgakatComponent(Builder builder) {  
    assert builder != null;
    initialize(builder);
  }

  /**
   * Each call returns a fresh builder with every module unset except roomDBModule.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * The order of steps matters: each provider must be assigned before the create() call that
   * captures it, because the field's current value is passed in at that moment. For example,
   * moving the agakatAppProvider assignment below placeCategoryDaoProvider would hand a null
   * provider to the DAO factory, which would trip its assert or fail at the first DAO lookup.
   */
  private void initialize(final Builder builder) {  
    // Assigned first because the app injector, most other injectors and the analytics factory all
    // take this provider.
    this.runtimeConfigManagerProvider =
        ScopedProvider.create(
            RuntimeConfigManagerModule_ProvidesRuntimeConfigManagerFactory.create(
                builder.runtimeConfigManagerModule));

    // The MultiDexApplication supertype gets a no-op injector, so nothing is injected at that
    // level.
    this.agakatAppMembersInjector =
        AgakatApp_MembersInjector.create(
            MembersInjectors.<MultiDexApplication>noOp(), runtimeConfigManagerProvider);

    this.agakatUtilsMembersInjector =
        AgakatUtils_MembersInjector.create(runtimeConfigManagerProvider);

    // Must precede the DAO, analytics and video cache providers, which all take it as their source
    // of the application.
    this.agakatAppProvider =
        ScopedProvider.create(AgakatAppModule_ProvidesAgakatAppFactory.create(builder.agakatAppModule));

    // builder.roomDBModule defaults to RoomDBModule.INSTANCE, so this wiring works even when the
    // caller sets no Room module.
    this.placeCategoryDaoProvider =
        ScopedProvider.create(
            RoomDBModule_ProvidesPlaceCategoryDaoFactory.create(
                builder.roomDBModule, agakatAppProvider));

    this.dataStoreMembersInjector =
        DataStore_MembersInjector.create(placeCategoryDaoProvider);

    // Must come after both agakatAppProvider and runtimeConfigManagerProvider. It must also come
    // before the web service manager, pager, camera, feed, publication and details injectors,
    // which take it.
    this.analyticsProvider =
        ScopedProvider.create(
            AnalyticsModule_PridesAnalyticsFactory.create(
                builder.analyticsModule, agakatAppProvider, runtimeConfigManagerProvider));

    this.webServiceManagerMembersInjector =
        WebServiceManager_MembersInjector.create(runtimeConfigManagerProvider, analyticsProvider);

    // Adapters and fragments pass a no-op injector for their base type (BaseFeedAdapter,
    // AgakatBaseFragment and so on), so that base level receives no injection of its own.
    this.agakatLocationsAdapterMembersInjector =
        AgakatLocationsAdapter_MembersInjector.create(
            MembersInjectors.<BaseFeedAdapter>noOp(), runtimeConfigManagerProvider);

    // The server needs the application to be constructed, and like the other scoped values it is
    // created only when first requested.
    this.httpProxyCacheServerProvider =
        ScopedProvider.create(
            VideoProxyCacheServerModule_ProvidesHttpProxyCacheServerFactory.create(
                builder.videoProxyCacheServerModule, agakatAppProvider));

    // Among the three adapters, only the feed adapter also receives the video cache provider
    // besides the config manager.
    this.photowritesFeedAdapterMembersInjector =
        PhotowritesFeedAdapter_MembersInjector.create(
            MembersInjectors.<BaseFeedAdapter>noOp(),
            runtimeConfigManagerProvider,
            httpProxyCacheServerProvider);

    this.searchResultsAdapterMembersInjector =
        SearchResultsAdapter_MembersInjector.create(
            MembersInjectors.<BaseFeedAdapter>noOp(), runtimeConfigManagerProvider);

    this.editOwnProfileFragmentMembersInjector =
        EditOwnProfileFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), runtimeConfigManagerProvider);

    this.helpMainFragmentMembersInjector =
        HelpMainFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), runtimeConfigManagerProvider);

    this.shareSocialFragmentMembersInjector =
        ShareSocialFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), runtimeConfigManagerProvider);

    // The pager and camera fragments take analytics but not the config manager, unlike the
    // profile, help and share fragments above.
    this.agakatBasePagerFragmentMembersInjector =
        AgakatBasePagerFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), analyticsProvider);

    this.cameraFragmentMembersInjector =
        CameraFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), analyticsProvider);

    // FeedActivity and WebServiceManager are the two injectors that take both analytics and the
    // config manager.
    this.feedActivityMembersInjector =
        FeedActivity_MembersInjector.create(
            MembersInjectors.<AppCompatActivity>noOp(), analyticsProvider, runtimeConfigManagerProvider);

    this.webViewFragmentMembersInjector =
        WebViewFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), runtimeConfigManagerProvider);

    // Its supertype injector is typed for DialogFragment rather than AgakatBaseFragment, and it
    // receives only the video cache provider.
    this.photoViewFragmentMembersInjector =
        PhotoViewFragment_MembersInjector.create(
            MembersInjectors.<DialogFragment>noOp(), httpProxyCacheServerProvider);

    this.aroundPlaceMapFragmentMembersInjector =
        AroundPlaceMapFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), runtimeConfigManagerProvider);

    // The view renderers pass a no-op injector typed by their ViewRenderer holder and item
    // parameters. The ad and wiki renderers take the config manager, while the details renderer at
    // the end takes the video cache provider.
    this.aroundMeAdViewRendererMembersInjector =
        AroundMeAdViewRenderer_MembersInjector.create(
            MembersInjectors.<ViewRenderer<AdViewHolder, AroundMeItemAd>>noOp(), runtimeConfigManagerProvider);

    this.aroundMeWikiViewRendererMembersInjector =
        AroundMeWikiViewRenderer_MembersInjector.create(
            MembersInjectors.<ViewRenderer<WikiViewHolder, AroundMeItemWiki>>noOp(), runtimeConfigManagerProvider);

    this.photowritePublicationFragmentMembersInjector =
        PhotowritePublicationFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), analyticsProvider);

    this.photowriteOnMapFragmentMembersInjector =
        PhotowriteOnMapFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), runtimeConfigManagerProvider);

    this.publicationDetailsPagerFragmentMembersInjector =
        PublicationDetailsPagerFragment_MembersInjector.create(
            MembersInjectors.<AgakatBaseFragment>noOp(), analyticsProvider);

    this.publicationPhotoVideoDetailsViewRendererMembersInjector =
        PublicationPhotoVideoDetailsViewRenderer_MembersInjector.create(
            MembersInjectors.<ViewRenderer<PublicationPhotoVideoDetailsViewHolder, Photowrite>>noOp(),
            httpProxyCacheServerProvider);
  }

  /**
   * Each inject method forwards to an injector built in initialize(), so a second call on the same
   * object receives the same scoped instances as the first.
   */
  @Override
  public void inject(AgakatApp app) {
    agakatAppMembersInjector.injectMembers(app);
  }

  @Override
  public void inject(AgakatUtils utils) {
    agakatUtilsMembersInjector.injectMembers(utils);
  }

  @Override
  public void inject(DataStore dataStore) {
    dataStoreMembersInjector.injectMembers(dataStore);
  }

  @Override
  public void inject(WebServiceManager webServiceManager) {
    webServiceManagerMembersInjector.injectMembers(webServiceManager);
  }

  @Override
  public void inject(AgakatLocationsAdapter adapter) {
    agakatLocationsAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(PhotowritesFeedAdapter adapter) {
    photowritesFeedAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(SearchResultsAdapter adapter) {
    searchResultsAdapterMembersInjector.injectMembers(adapter);
  }

  @Override
  public void inject(EditOwnProfileFragment fragment) {
    editOwnProfileFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(HelpMainFragment fragment) {
    helpMainFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ShareSocialFragment fragment) {
    shareSocialFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AgakatBasePagerFragment fragment) {
    agakatBasePagerFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(CameraFragment fragment) {
    cameraFragmentMembersInjector.injectMembers(fragment);
  }

  /**
   * Example: if this is the first injection that needs analytics, analyticsProvider creates
   * Analytics from the cached application and config manager. A later inject(CameraFragment) then
   * receives that same Analytics object.
   */
  @Override
  public void inject(FeedActivity activity) {
    feedActivityMembersInjector.injectMembers(activity);
  }

  /**
   * The no-op injector leaves the service unchanged, so this call has no effect on it.
   */
  @Override
  public void inject(UploadService service) {
    MembersInjectors.<UploadService>noOp().injectMembers(service);
  }

  /**
   * Likewise a no-op: the receiver is left unchanged.
   */
  @Override
  public void inject(GcmBroadcastReceiver receiver) {
    MembersInjectors.<GcmBroadcastReceiver>noOp().injectMembers(receiver);
  }

  @Override
  public void inject(WebViewFragment fragment) {
    webViewFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PhotoViewFragment fragment) {
    photoViewFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AroundPlaceMapFragment aroundPlaceMapFragment) {
    aroundPlaceMapFragmentMembersInjector.injectMembers(aroundPlaceMapFragment);
  }

  @Override
  public void inject(AroundMeAdViewRenderer adRenderer) {
    aroundMeAdViewRendererMembersInjector.injectMembers(adRenderer);
  }

  @Override
  public void inject(AroundMeWikiViewRenderer wikiRenderer) {
    aroundMeWikiViewRendererMembersInjector.injectMembers(wikiRenderer);
  }

  @Override
  public void inject(PhotowritePublicationFragment fragment) {
    photowritePublicationFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PhotowriteOnMapFragment fragment) {
    photowriteOnMapFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PublicationDetailsPagerFragment fragment) {
    publicationDetailsPagerFragmentMembersInjector.injectMembers(fragment);
  }

  @Override
  public void inject(PublicationPhotoVideoDetailsViewRenderer publicationDetailsViewRenderer) {
    publicationPhotoVideoDetailsViewRendererMembersInjector.injectMembers(
        publicationDetailsViewRenderer);
  }

  /**
   * The modules are public fields with fluent setters and no checks, and build() takes whatever is
   * set. agakatAppModule must hold a non-null app before any app-dependent lookup. For the other
   * four, a null value trips only the factory asserts, because their get() methods call static
   * provide methods.
   */
  public static final class Builder {
    public RuntimeConfigManagerModule runtimeConfigManagerModule;

    public AgakatAppModule agakatAppModule;

    public VideoProxyCacheServerModule videoProxyCacheServerModule;

    public AnalyticsModule analyticsModule;

    /**
     * Starts as the shared RoomDBModule.INSTANCE and has no fluent setter, unlike the other four
     * modules. It becomes null only if this public field is assigned directly.
     */
    public RoomDBModule roomDBModule = RoomDBModule.INSTANCE;

    private Builder() {
    }

    public Builder runtimeConfigManagerModule(RuntimeConfigManagerModule runtimeConfigManagerModule) {
      this.runtimeConfigManagerModule = runtimeConfigManagerModule;
      return this;
    }

    public Builder agakatAppModule(AgakatAppModule agakatAppModule) {
      this.agakatAppModule = agakatAppModule;
      return this;
    }

    public Builder videoProxyCacheServerModule(VideoProxyCacheServerModule videoProxyCacheServerModule) {
      this.videoProxyCacheServerModule = videoProxyCacheServerModule;
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = analyticsModule;
      return this;
    }

    /**
     * initialize() reads the module fields right here, so reassigning builder fields after build()
     * does not affect the built component. Calling build() again yields another component with its
     * own scoped instances.
     */
    public AgakatComponent build() {
      return new DaggerAgakatComponent(this);
    }
  }
}
