/*
 * Shows a full-size placeholder panel with an icon, two text lines, a divider and a button, for
 * states such as an empty feed, no connection, a missing item or disabled GPS. Each show method
 * first calls setLayout, which inflates a fresh layout and rebinds the view fields, and only then
 * fills in texts and wires the button. Any text, visibility or listener set before that call is
 * therefore discarded along with the old child views. Typefaces are applied after every inflation
 * and again whenever the view is made visible. The nested listeners are ready-made button actions
 * that open the camera flow or navigate to other screens.
 */
package com.evneza.app.agakat2.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.UiNavigator;

public class BackgroundInfoView extends LinearLayout {

	/**
	 * Public so callers can change the icon directly; reassigned on every inflation, so a
	 * reference kept from before setLayout points at a detached view.
	 */
	public ImageView icon;

	View divider;

	/**
	 * Either text view is null when the inflated layout lacks its id; applyTypefaces tolerates
	 * that, while setInfoText and setInfoTextTwo require the view to be present.
	 */
	TextView infoText;

	TextView infoTextTwo;

	/**
	 * setOnButtonPressed skips wiring when the layout has no button, but showNotFound and
	 * setGPSDisabled change its visibility directly and so need one.
	 */
	public TextView button;

	/**
	 * An optional second panel of some stub layouts, shown by BackgroundInfoController.
	 */
	public View secondaryView;

	public String emptyFeedStub;

	/**
	 * Read when the empty-feed button is clicked, not when showEmptyFeed runs, so it may be set
	 * before or after that call; while it is null the click does nothing.
	 */
	private BaseFeed dataSource;

	/**
	 * All constructors inflate the same default layout, so the fields are bound as soon as the
	 * view exists, before any show method runs.
	 */
	@TargetApi(11)
	public BackgroundInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(R.layout.view_background_information);
	}

	public BackgroundInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(R.layout.view_background_information);
	}

	public BackgroundInfoView(Context context) {
		super(context);
		initLayout(R.layout.view_background_information);
	}

	/**
	 * Inflates the layout as children of this view and looks up each known id in it; an id missing
	 * from the layout leaves its field null. Must run again after every removeAllViews, otherwise
	 * the fields still point at detached views.
	 */
	private void initLayout(int layoutId) {
		inflate(getContext(), layoutId, this);
		icon = (ImageView) findViewById(R.id.icon);
		divider = findViewById(R.id.divider);
		infoText = (TextView) findViewById(R.id.info_text);
		infoTextTwo = (TextView) findViewById(R.id.info_text_two);
		button = (TextView) findViewById(R.id.button);
		secondaryView = findViewById(R.id.secondary_view);
		applyTypefaces();
	}

	/**
	 * Replaces the whole content, for example swapping the default layout for the GPS one; texts,
	 * listeners and visibility set on the old children are gone afterwards.
	 */
	public void setLayout(int layoutId) {
		removeAllViews();
		initLayout(layoutId);
	}

	public void setIcon(int resourceId) {
		icon.setImageResource(resourceId);
	}

	public void setInfoText(int resourceId) {
		infoText.setText(resourceId);
	}

	public void setInfoTextTwo(int resourceId) {
		infoTextTwo.setText(resourceId);
	}

	public void setButtonText(int resourceId) {
		button.setText(resourceId);
	}

	public void setOnButtonPressed(View.OnClickListener listener) {
		if (button != null) {
			button.setOnClickListener(listener);
		}
	}

	/**
	 * Skipped in edit mode (layout preview). The light face goes onto the whole tree first, then
	 * texts in the regular color are switched to regular; reversing the two steps would let the
	 * light pass overwrite the regular face.
	 */
	private void applyTypefaces() {
		if (!isInEditMode()) {
			int regularColor = getContext().getResources().getColor(R.color.text_dark_grey);
			FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), this);

			// Texts in the regular color get the regular typeface instead of the light one
			if (infoText != null && regularColor == infoText.getTextColors().getDefaultColor()) {
				infoText.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
			}

			if (infoTextTwo != null && regularColor == infoTextTwo.getTextColors().getDefaultColor()) {
				infoTextTwo.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVisibility(int visibility) {
		// Super runs first so the new visibility is in place before typefaces are reapplied; GONE
		// and INVISIBLE leave the typefaces as they are.
		super.setVisibility(visibility);
		/** Reapply typefaces when the view becomes visible */
		if (visibility == VISIBLE) {
			applyTypefaces();
		}
	}

	public void setDataSource(BaseFeed dataSource) {
		this.dataSource = dataSource;
	}

	public void setEmptyFeedStub(String emptyFeedStub) {
		this.emptyFeedStub = emptyFeedStub;
	}

	public String getEmptyFeedStub() {
		return emptyFeedStub;
	}

	/**
	 * Resets to the default layout and turns the button into a retry that asks the data source to
	 * kill and reload its feed.
	 */
	public final void showEmptyFeed() {
		setLayout(R.layout.view_background_information);
		// Only the divider is changed for this state; icon and texts stay as the default layout
		// defines them.
		divider.setVisibility(View.GONE);
		// Lambdas; the listeners that BackgroundInfoController sets are the nested classes at the
		// end of this file.
		setOnButtonPressed(v -> {
			if (dataSource != null) {
				dataSource.killAndReload();
			}
		});
	}

	public final void showNoConnection() {
		setLayout(R.layout.view_background_information);
		setIcon(R.drawable.no_connection);
		setInfoText(R.string.no_connection);
		setInfoTextTwo(R.string.no_connection_info_text);
		setButtonText(R.string.no_connection_button_text);
		// Inside the lambda, this is the BackgroundInfoView itself, which is what UiNavigator
		// receives.
		setOnButtonPressed(v -> UiNavigator.showHomeScreen(this));
	}

	/**
	 * Tells that the requested item does not exist (any more); there is nothing to retry.
	 */
	public final void showNotFound() {
		setLayout(R.layout.view_background_information);
		setInfoText(R.string.not_found);
		setInfoTextTwo(R.string.not_found_info_text);
		// Only this state hides the button; the other show methods start from a fresh layout whose
		// button visibility comes from the XML.
		button.setVisibility(View.GONE);
	}

    /**
     * Uses the GPS-specific layout instead of the default one; the lambda captures the activity,
     * so the button keeps a reference to it until its listener is replaced.
     */
    public void setGPSDisabled(final Activity activity) {
        setLayout(R.layout.view_background_gps_disabled);
        setIcon(R.drawable.ic_pin_no_pos_blue);
        setInfoText(R.string.gps_is_disabled);
        setInfoTextTwo(R.string.enable_gps);
        setButtonText(R.string.go_to_settings);
        setOnButtonPressed(v -> GeoLocationHandler.checkLocationSettings(activity));
        // Set explicitly so the button shows whatever visibility that layout gives it.
        button.setVisibility(View.VISIBLE);
    }

	/**
	 * Opens the default camera through PhotowriteMakingFlowController; the constructor only stores
	 * the given view.
	 */
	public static class OwnPublishedCameraListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public OwnPublishedCameraListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    PhotowriteMakingFlowController.openDefaultCamera();
	  }
	}

	/**
	 * Same camera action as OwnPublishedCameraListener.
	 */
	public static class TrekPhotowritesCameraListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public TrekPhotowritesCameraListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    PhotowriteMakingFlowController.openDefaultCamera();
	  }
	}

	/**
	 * Same camera action as OwnPublishedCameraListener.
	 */
	public static class OwnUnpublishedCameraListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public OwnUnpublishedCameraListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    PhotowriteMakingFlowController.openDefaultCamera();
	  }
	}

	/**
	 * Navigates to the last photowrites feed, passing the listener object itself to UiNavigator.
	 */
	public static class LastPhotowritesFeedListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public LastPhotowritesFeedListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showLastPhotowritesFeed(this);
	  }
	}

	/**
	 * Navigates to the I-am-here screen, passing the listener object itself.
	 */
	public static class IAmHereListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public IAmHereListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showIAmHere(this);
	  }
	}

	/**
	 * Opens global search with an empty query string and "places" as the second argument.
	 */
	public static class PlacesSearchListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public PlacesSearchListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showGlobalSearch("", "places", this);
	  }
	}

	/**
	 * Navigates to the home screen, passing the listener object itself.
	 */
	public static class FavoritePhotowritesHomeListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public FavoritePhotowritesHomeListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showHomeScreen(this);
	  }
	}

	/**
	 * Navigates to the list of all phototreks.
	 */
	public static class FavoriteTreksPhototreksListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public FavoriteTreksPhototreksListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showAllPhototreks(this);
	  }
	}

	/**
	 * Same home-screen navigation as FavoritePhotowritesHomeListener.
	 */
	public static class NoWifiHomeListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public NoWifiHomeListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showHomeScreen(this);
	  }
	}

	/**
	 * Same camera action as the other camera listeners.
	 */
	public static class CreateTrekCameraListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public CreateTrekCameraListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    PhotowriteMakingFlowController.openDefaultCamera();
	  }
	}

	/**
	 * Navigates to all phototreks, like FavoriteTreksPhototreksListener.
	 */
	public static class BecomeCoauthorPhototreksListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public BecomeCoauthorPhototreksListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showAllPhototreks(this);
	  }
	}

	/**
	 * Navigates to all phototreks as well; the stored view is kept alongside the listener.
	 */
	public static class SubscribedTreksPhototreksListener
	  implements View.OnClickListener
	{
	  final BackgroundInfoView infoView;
  
	  public SubscribedTreksPhototreksListener(BackgroundInfoView view)
	  {
	    infoView = view;
	  }
  
	  @Override
	  public void onClick(View v)
	  {
	    UiNavigator.showAllPhototreks(this);
	  }
	}
}
