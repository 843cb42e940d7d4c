/*
 * Declares the injection entry points: each inject method takes one kind of object and fills that
 * object's injectable members from the shared dependency graph. The overload is chosen at compile
 * time by the argument's static type. Passing an object through a variable of a supertype
 * therefore selects the supertype's overload, or fails to compile if there is none.
 * DaggerAgakatComponent implements every method here and is obtained through its builder. Scoped
 * dependencies such as the runtime config manager and analytics are shared only within one
 * component instance, so a second component would create its own copies.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment;
import com.evneza.app.agakat2.fragments.PhotoViewFragment;
import com.evneza.app.agakat2.fragments.PhotowriteOnMapFragment;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.ShareSocialFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.fragments.help.HelpMainFragment;
import com.evneza.app.agakat2.fragments.map.AroundPlaceMapFragment;
import com.evneza.app.agakat2.services.push.GcmBroadcastReceiver;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.AgakatLocationsAdapter;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.agakat2.view.adapters.SearchResultsAdapter;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeAdViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWikiViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationPhotoVideoDetailsViewRenderer;

public interface AgakatComponent {
    void inject(AgakatApp app);
    void inject(AgakatUtils utils);
    void inject(DataStore dataStore);
    void inject(WebServiceManager webServiceManager);

    void inject(AgakatLocationsAdapter adapter);
    void inject(PhotowritesFeedAdapter adapter);
    void inject(SearchResultsAdapter adapter);

    void inject(EditOwnProfileFragment fragment);
    void inject(HelpMainFragment fragment);
    void inject(ShareSocialFragment fragment);
    void inject(AgakatBasePagerFragment fragment);
    void inject(CameraFragment fragment);

    void inject(FeedActivity activity);

    void inject(WebViewFragment fragment);
    void inject(PhotoViewFragment fragment);
    void inject(PhotowriteOnMapFragment fragment);
    void inject(PhotowritePublicationFragment fragment);
    void inject(PublicationDetailsPagerFragment fragment);
    /**
     * The implementation applies a no-op injector for this method and the next, so calling them
     * leaves the service and the receiver unchanged.
     */
    void inject(UploadService service);
    void inject(GcmBroadcastReceiver receiver);
    void inject(AroundMeAdViewRenderer adRenderer);
    void inject(AroundMeWikiViewRenderer wikiRenderer);
    void inject(PublicationPhotoVideoDetailsViewRenderer publicationDetailsViewRenderer);
    void inject(AroundPlaceMapFragment aroundPlaceMapFragment);
}
