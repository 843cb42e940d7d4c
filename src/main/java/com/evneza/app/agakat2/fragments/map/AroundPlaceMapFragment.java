/*
 * Shows a map centred on a given place, or on the device's last known location, with a radius
 * circle, a centre marker, clustered photos, a wiki snippet and place categories in a bottom
 * sheet. onCreate works out the centre. onViewCreated builds the map objects once the map is
 * ready. onResume fills in any missing photos, categories and wiki for the current point. A tap on
 * the map moves the centre, reloads every panel and saves the point in the arguments. The
 * arguments also carry the camera position from onPause to the next onResume.
 */
package com.evneza.app.agakat2.fragments.map;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.data.AroundMe;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.AroundPointMap;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.data.model.v3.Wiki;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.DialogUtils;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.evneza.app.agakat2.R;

import java.util.ArrayList;
import java.util.List;

public class AroundPlaceMapFragment extends AgakatBaseFragment
{
	MapView mapView;
	View mapOverlay;
	View bottomSheet;
	View wikiRoot;
	TextView wikiDescription;
	LinearLayout placeCategoriesContainer;
	/**
	 * Set by the members injector. It is read only when the wiki panel is tapped, to get the two
	 * site URL bases.
	 */
	RuntimeConfigManager runtimeConfig;

	private Circle			     	 radiusCircle;
	private Marker				 	 centerMarker;
	private ClusterManager<PhototrekMapFragment.PhotowriteClusterItem> clusterManager;
	private LatLng				  	 defaultLocation;
	private BottomSheetBehavior 	 sheetBehavior;
	/**
	 * The same value sets the circle radius in metres, the search radius for the photo feed and
	 * the radius passed to the category dialog.
	 */
	private int					  	 radius;
	private boolean				   	 useCurrentLocation;
	/**
	 * The point the panels were last built for. A point the user tapped, stored under
	 * "place_location_key", takes precedence over defaultLocation.
	 */
	LatLng						   	 currentLocation;
	List<PlaceCategory> 		 	 placeCategories;
	private ArrayList<Photowrite>	 photos;
	private Wiki					 wiki;

	public static AroundPlaceMapFragment newInstance(Place place)
	{
		AroundPlaceMapFragment fragment = new AroundPlaceMapFragment();
		// onCreate and onResume call getArguments() without a null check, so the bundle set up
		// here is required.
		fragment.resetArguments();
		if (place == null)
		{
			fragment.setTitleStringId(R.string.tab_around_me);
		}
		else
		{
			fragment.setTitle(place.getName());
			fragment.getArguments().putParcelable("place_key", place);
		}
		fragment.setFabHidden(true);
		fragment.lockToolbar();
		fragment.setScreenName("Вокруг меня");
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AgakatApp.getComponent().inject(this);
		Bundle arguments = getArguments();
		Place place = arguments.getParcelable("place_key");
		// A null place means the fragment centres on the device's own location and uses the
		// current-location marker icon.
		useCurrentLocation = (place == null);
		Location location;
		if (place == null)
		{
			location = GeoLocationHandler.getLastLocation();
		}
		else
		{
			location = place.getLocation();
		}
		// If no location is known, the centre falls back to latitude 0, longitude 0.
		defaultLocation = (location == null) ? new LatLng(0d, 0d) : new LatLng(location.getLatitude(), location.getLongitude());

		radius = AroundMe.getRadius();
		// A point tapped earlier is kept in the arguments, so it overrides the default centre when
		// the fragment is created again.
		currentLocation = arguments.getParcelable("place_location_key");
		if (currentLocation == null)
		{
			currentLocation = defaultLocation;
		}
		// Photos may come in with the arguments; if they are absent or empty, onResume fetches
		// them.
		photos = (ArrayList<Photowrite>) arguments.getSerializable("place_photos_key");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.fragment_around_place_map, container, false);
		ButterKnife.bind(this, root);
		sheetBehavior = BottomSheetBehavior.from(bottomSheet);
		// A 34dp peek keeps the toggle strip visible while the sheet is collapsed.
		sheetBehavior.setPeekHeight(Utils.dpToPx(34.0F));
		sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(View sheet, int newState)
			{
				// The overlay is hidden only when the sheet is fully collapsed. While the sheet is
				// dragged or expanded, the overlay covers the map.
				mapOverlay.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED
										 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onSlide(View sheet, float slideOffset)
			{
				// slideOffset goes from 0 when collapsed to 1 when expanded, so the overlay fades
				// in as the sheet rises.
				mapOverlay.setAlpha(slideOffset);
			}
		});
		mapOverlay.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only a press that lands while the sheet is expanded is consumed; it collapses
				// the sheet. Every other touch passes through to the map.
				boolean consume = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
					{
						toggleBottomSheet();
						consume = true;
					}
				}
				return consume;
			}
		});
		return root;
	}

	@Override
	public final boolean hasCustomTitle()
	{
		boolean hasCustomTitle;
		// Besides giving an answer, this call collapses an expanded sheet and returns true. In any
		// other state the base class decides.
		if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
		{
			toggleBottomSheet();
			hasCustomTitle = true;
		}
		else
		{
			hasCustomTitle = super.hasCustomTitle();
		}
		return hasCustomTitle;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// The map gets null instead of savedInstanceState. The camera is restored from the
		// arguments in onResume instead.
		mapView.onCreate(null);
		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				googleMap.getUiSettings().setMapToolbarEnabled(false);

				// The circle starts at defaultLocation; updateCenter in onResume moves it to
				// currentLocation.
				radiusCircle = googleMap.addCircle(new CircleOptions()
										 .center(defaultLocation)
										 .radius(radius)
										 .strokeColor(getActivity().getResources().getColor(R.color.circle_stroke))
										 .strokeWidth(3.0F)
										 .fillColor(getActivity().getResources().getColor(R.color.circle_fill))
				);
				// The cluster manager exists only from this callback on. Until then,
				// refreshClusters does nothing.
				clusterManager = new ClusterManager<PhototrekMapFragment.PhotowriteClusterItem>(getActivity(), googleMap);
				clusterManager.setRenderer(new PhototrekMapFragment.PhotowriteRenderer(getActivity(),
																			 googleMap,
																			 clusterManager));
				clusterManager.setOnClusterItemClickListener(new PhototrekMapFragment.PhotowriteClicker(AroundPlaceMapFragment.this));
				// When the camera stops moving, the cluster manager regroups its markers for the
				// new zoom level.
				googleMap.setOnCameraIdleListener(clusterManager);
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
				{
					@Override
					public void onMapClick(LatLng latLng)
					{
						updateCenter(latLng);
						loadPhotos(latLng, false);
						loadWiki(latLng);
						showPlaceCategories(latLng);
						zoomToArea(latLng);
						// The point is stored so that the next onResume rebuilds the panels around
						// it, not around the default centre.
						getArguments().putParcelable("place_location_key", latLng);

						//Углы квадрата, описанного вокруг окружности радиуса radius,
						//удалены от её центра на sqrt(2) * radius
						LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
						// Example: with radius 1000, the corners lie about 1414 m away at bearings
						// 45 (north-east) and 225 (south-west). The bounds built from them enclose
						// the whole circle.
						double lengthToPoint = Math.sqrt(2) * radius;
						LatLng pointNE = AgakatUtils.offsetLatLng(latLng, 45, lengthToPoint);
						LatLng pointSW = AgakatUtils.offsetLatLng(latLng, 225, lengthToPoint);
						latLngBounds.include(pointNE).include(pointSW);
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), MapUtils.markerSize));
					}
				});

				// Marker taps go to the cluster manager, which passes item clicks on to the
				// PhotowriteClicker set above.
				googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
			}
		});

		// The centre marker is added only after its icon has loaded and the map is ready. Until
		// then centerMarker is null, which updateCenter allows for.
		MapUtils.loadUserMarkerIconWithResource(getContext(),
												UserProfileManager.getCurrentUser(),
												useCurrentLocation ? R.drawable.marker_current_location
																   : R.drawable.marker_chosen_point,
												new MapUtils.UserMarkerIconCallback()
												{
													@Override
													public void onIconReady(final BitmapDescriptor icon)
													{
														mapView.getMapAsync(new OnMapReadyCallback()
														{
															@Override
															public void onMapReady(GoogleMap googleMap)
															{
																centerMarker = googleMap.addMarker(new MarkerOptions()
																		   				.icon(icon)
																		   				.zIndex(1.0F)
																		   				.position(defaultLocation));
															}
														});
													}
												});
	}

	@Override
	public void onResume()
	{
		// This is read first because the map callback below removes the key once the saved camera
		// has been applied.
		boolean noSavedCameraPosition = !getArguments().containsKey("saved_camera_position_key");
		super.onResume();
		mapView.onResume();

		currentLocation = getArguments().getParcelable("place_location_key");
		if (currentLocation == null)
		{
			currentLocation = defaultLocation;
		}

		// Photos are fetched, with a progress indicator, only when none are held.
		if (photos == null || photos.isEmpty())
		{
			loadPhotos(currentLocation, true);
		}
		if (placeCategories == null || placeCategories.isEmpty())
		{
			DataStore.loadPlaceCategories(new DataStore.ObjectRequestHandler()
			{
				@Override
				public void onResult(Object result, Throwable error)
				{
					// On an error the result is null and the categories stay unset, so the next
					// onResume tries again.
					List<PlaceCategory> placeCategories = (List<PlaceCategory>) result;
					if (placeCategories != null)
					{
						AroundPlaceMapFragment.this.placeCategories = placeCategories;
						showPlaceCategories(currentLocation);
					}
				}
			});
		}
		else
		{
			showPlaceCategories(currentLocation);
		}
		if (wiki == null)
		{
			loadWiki(currentLocation);
		}
		else
		{
			updateWikiView();
		}

		refreshClusters();
		// With no saved camera, the view is fitted to the square around the radius. With a saved
		// camera, the callback below restores it and no zoom is done.
		if (noSavedCameraPosition)
		{
			zoomToArea(currentLocation);
		}

		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// This reapplies the map type last chosen in the map-mode dialog.
				googleMap.setMapType(MapUtils.getDefaultMapMode(getContext()));
				googleMap.getUiSettings().setMapToolbarEnabled(false);
				if (getArguments().containsKey("saved_camera_position_key"))
				{
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition((CameraPosition) getArguments().getParcelable("saved_camera_position_key")));
					getArguments().remove("saved_camera_position_key");
				}
				updateCenter(currentLocation);
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				// The camera is saved in the arguments so the next onResume restores it and skips
				// zoomToArea.
				getArguments().putParcelable("saved_camera_position_key", googleMap.getCameraPosition());
			}
		});

		mapView.onPause();
	}

	@Override
	public void onDestroyView()
	{
		mapView.onDestroy();
		super.onDestroyView();
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Only switches between expanded and collapsed. While the sheet is dragging or settling, the
	 * call does nothing.
	 */
	final void toggleBottomSheet()
	{
		if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
		{
			sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
		else if (sheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
		{
			sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	public void showChooseMapModeDialog()
	{
		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(final GoogleMap googleMap)
			{
				// The preselected index is 0 for a satellite map and 1 for any other type. The
				// handler below maps index 0 back to satellite and every other index to normal.
				DialogUtils.showChoiceDialog(getContext(), R.array.map_mode_choices, googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1, new
					DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						final int mapMode = which == 0 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
						// Saving the mode as the default lets onResume apply it again after the
						// fragment returns.
						MapUtils.setDefaultMapMode(getContext(), mapMode);
						mapView.getMapAsync(new OnMapReadyCallback()
						{
							@Override
							public void onMapReady(GoogleMap googleMap)
							{
								googleMap.setMapType(mapMode);
							}
						});
					}
				}).show();
			}
		});
	}

	private void loadPhotos(LatLng location, boolean withProgress)
	{
		if (withProgress)
		{
			Utils.showProgress(getContext());
		}
		WebServiceManager.getPointMapFeed(location.latitude,
										  location.longitude,
										  radius,
										  new ApiResponseHandler<AroundPointMap>(AroundPointMap.class)
										  {
												@Override
												public void onSuccess()
												{
													super.onSuccess();
													// Replaces the held photos and re-clusters them. The
													// markers update only once the cluster manager
													// exists.
													photos = result.getPhotos();
													refreshClusters();
												}

												@Override
												public void onFailure()
												{
													super.onFailure();
													UserNotifier.getInstance()
																.notifyUserInfo(R.string.places_not_found);
												}

												@Override
												public void onStart()
												{
													super.onStart();
													// Runs after success or failure, even when withProgress
													// was false, hiding whatever progress is showing.
													Utils.hideProgress();
												}
										  }
		);
	}

	private void loadWiki(LatLng location)
	{
		// This Location only carries the coordinates for the request.
		Location targetLocation = new Location("");
		targetLocation.setLatitude(location.latitude);
		targetLocation.setLongitude(location.longitude);
		WebServiceManager.getWikiNearby(targetLocation,
										new ApiResponseHandler<EntityWrap<Wiki>>(PacketReader.wrapperJavaType(EntityWrap.class, Wiki.class))
										{
											@Override
											public void onSuccess()
											{
												super.onSuccess();
												// On a failure or a null result, the wiki shown
												// before stays unchanged.
												if (result != null) {
													wiki = result.getEntity();
													updateWikiView();
												}
											}
										});
	}

	private void refreshClusters()
	{
		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				if (clusterManager != null)
				{
					// clearItems takes the clustering algorithm's lock itself
					clusterManager.clearItems();
					// Items are cleared even when photos is null, which leaves no photo markers.
					// Only photos marked accurate are added, so inaccurate ones never appear on
					// the map.
					if (AroundPlaceMapFragment.this.photos != null)
					{
						for (Photowrite photowrite : photos)
						{
							if (photowrite.isAccurate())
							{
								clusterManager.addItem(new PhototrekMapFragment.PhotowriteClusterItem(photowrite));
							}
						}
						clusterManager.cluster();
					}
				}
			}
		});
	}

	private void showPlaceCategories(LatLng location)
	{
		// The rows are cleared first so repeated calls, such as one per map tap, do not stack up.
		// The list stays empty until the categories have loaded.
		placeCategoriesContainer.removeAllViews();
		if (placeCategories == null)
		{
			return;
		}
		Context context = placeCategoriesContainer.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);

		// The screen density bucket picks the variant of each category icon URL.
		String densityBucket = AgakatUtils.getDensityBucket();
		for (final PlaceCategory category : placeCategories)
		{
			View categoryView = inflater.inflate(R.layout.item_place_category, placeCategoriesContainer, false);
			categoryView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			placeCategoriesContainer.addView(categoryView);

			TextView name = (TextView) categoryView.findViewById(R.id.title);
			name.setText(category.getName());

			ImageView icon = (ImageView) categoryView.findViewById(R.id.icon);

			AgakatUtils.loadImageWithPlaceholder(context,
												 category.getIconUrl(densityBucket),
												 R.drawable.place_category_placeholder,
												 icon);

			// Each row captures the point the list was built for, so its dialog searches around
			// that point even if the centre moves later.
			final Location targetLocation = new Location("");
			targetLocation.setLatitude(location.latitude);
			targetLocation.setLongitude(location.longitude);
			categoryView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					UiNavigator.showPlaceCategoryDialog(null,
														category.getId(),
														targetLocation,
														useCurrentLocation,
														radius,
														AroundPlaceMapFragment.this);
				}
			});
		}
	}

	private void updateWikiView()
	{
		if (wiki == null)
		{
			// The whole panel is hidden while no wiki entry is held.
			wikiRoot.setVisibility(View.GONE);
		}
		else
		{
			wikiDescription.setText(wiki.getDescription());
			wikiRoot.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String targetUrl = wiki.getArticleUrl();
					// An article URL under either configured site base is handled in the app. Any
					// other link is opened through showLink.
					if (!UiNavigator.handleDeepLink(Uri.parse(wiki.getArticleUrl()), Uri.parse(runtimeConfig.config.agakatUrlBase), Uri.parse(runtimeConfig.config.mobileAgakatUrlBase), AroundPlaceMapFragment.this))
					{
						UiNavigator.showLink(targetUrl, this);
					}
				}

			});
			wikiRoot.setVisibility(View.VISIBLE);
		}
	}

	private void updateCenter(LatLng center)
	{
		// Either object may not exist yet, because both are created in asynchronous map callbacks.
		if (radiusCircle != null)
		{
			radiusCircle.setCenter(center);
		}
		if (centerMarker != null)
		{
			centerMarker.setPosition(center);
		}
	}

	private void zoomToArea(final LatLng center)
	{
		mapView.getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
				// Example: with radius 500, the corner points lie about 707 m from the centre, and
				// the camera fits them with MapUtils.markerSize of padding.
				double lengthToPoint = Math.sqrt(2) * radius;
				LatLng pointNE = AgakatUtils.offsetLatLng(center, 45, lengthToPoint);
				LatLng pointSW = AgakatUtils.offsetLatLng(center, 225, lengthToPoint);
				latLngBounds.include(pointNE).include(pointSW);
				googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), MapUtils.markerSize));
			}
		});
	}
}
