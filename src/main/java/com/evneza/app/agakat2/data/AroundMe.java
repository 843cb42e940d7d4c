/*
 * Builds the card list for the around-me screen and refreshes it from several sources for one
 * location. reload resets the list to placeholder cards. It then starts separate loads: the photo
 * feed, weather plus reverse geocode, the users feed, nearby wiki and place categories. Each
 * callback calls replaceItem to swap in the loaded card of the same type. Each swap rebuilds
 * visibleItems and posts a finished data_loading_event with this object as sender. Cached feeds
 * become cards at once, while empty ones are reloaded and picked up later in onNotification.
 */
package com.evneza.app.agakat2.data;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.GoogleGeocode;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemAd;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemMap;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemSearch;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemWiki;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeListItem;
import com.evneza.app.agakat2.data.model.aroundMe.GooglePlacesCategories;
import com.evneza.app.agakat2.data.model.aroundMe.PublicationsFeed;
import com.evneza.app.agakat2.data.model.aroundMe.UsersFeedItem;
import com.evneza.app.agakat2.data.model.aroundMe.WeatherAndGeoData;
import com.evneza.app.agakat2.data.model.v3.Advertisement;
import com.evneza.app.agakat2.data.model.v3.CategoryList;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.Weather;
import com.evneza.app.agakat2.data.model.v3.Wiki;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.ResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.List;

public class AroundMe implements NotificationListener
{
	/**
	 * Full card list in the fixed order set by createItems; replaceItem swaps entries by type, so
	 * positions stay the same across loads.
	 */
	List<AroundMeListItem> items = new ArrayList<AroundMeListItem>();
	/**
	 * Subset of items handed to the view; it is rebuilt on each change and copied out by
	 * getVisibleItems, so callers get a snapshot rather than the live list.
	 */
	private List<AroundMeListItem> visibleItems = new ArrayList<>();
	private static final List<Integer> itemTypes = new ArrayList<Integer>(3);

	// item types that are shown even before their data is loaded
	static
	{
		itemTypes.add(1);
		itemTypes.add(2);
		itemTypes.add(9);
	}

	/**
	 * When set, the cards describe this place: its location replaces the device's, the search card
	 * is left out and the place name labels the weather card.
	 */
	Place place;
	/**
	 * Screen title, or null when built without a context; a null title also turns off reverse
	 * geocoding, since the title is passed to that request.
	 */
	final String title;

	public AroundMe(Context context)
	{
		// At construction place is still null, so the list starts with the search card.
		createItems();
		title = context == null ? null : context.getString(R.string.title_around);
	}

	/**
	 * Appends placeholder cards in display order. replaceItem takes the first card of a matching
	 * type, so the second ad slot is only filled because replaceItem skips loaded cards of type 4.
	 */
	private void createItems()
	{
		// The search card is added only when no fixed place is shown.
		if(place == null)
			items.add(new AroundMeItemSearch());
		items.add(new AroundMeItemMap());
		items.add(new WeatherAndGeoData());
		items.add(new AroundMeItemWiki());
		items.add(new AroundMeItemAd());
		items.add(new UsersFeedItem());
		items.add(new PublicationsFeed());
		items.add(new GooglePlacesCategories());
		items.add(new AroundMeItemAd());
	}

	/**
	 * Returns a copy, so later rebuilds don't change a list the adapter already holds.
	 */
	public final List<Model> getVisibleItems()
	{
		return new ArrayList<Model>(visibleItems);
	}

	/**
	 * The search card is skipped, so a list where only it is loaded counts as having nothing
	 * loaded.
	 */
	public final boolean hasLoadedItems()
	{
		for(AroundMeListItem item : items)
			if(item.isLoaded() && !(item instanceof AroundMeItemSearch))
				return true;
		return false;
	}

	public final void reload()
	{
		// The reset runs first, so even with no location or no connection the screen falls back to
		// placeholders and gets a finished event from rebuildVisibleItems.
		resetItems();

		Bundle eventData;
		final Location location = getLocation();
		// With no location, from neither the place nor a last device fix, nothing loads and the
		// placeholder list stays.
		if(location == null)
			return;

		// When offline, a finished event with result -3 is posted, the pair that
		// BaseFeed.LoadingResult.isNoConnection reads, and no loads start.
		if(!ConnectionManager.isConnected())
		{
			eventData = new Bundle(2);
			eventData.putInt("data_loading_status", 2);
			eventData.putInt("data_loading_result", -3);
			NotificationCenter.postNotification("data_loading_event", eventData, this);
		}
		else
		{
			eventData = new Bundle(2);
			eventData.putInt("data_loading_status", 1);
			eventData.putInt("data_loading_result", 0);

			// A non-empty cached feed is used at once. Otherwise the observer is added before
			// reload so the finished event is not missed, and onNotification then builds the
			// cards.
			final PhotowriteFeed feed = DataStore.getPhotowritesFeedByName(AroundLocationPhotowriteFeed.formatLocationKey(getLocation(), getRadius()), "around_location_feed");
			if(feed.isEmpty())
			{
				NotificationCenter.addObserver(this, "data_loading_event", feed);
				feed.reload();
			}
			else
				addFeedItems();

			// On success the weather card is rebuilt with the altitude rounded to a whole number,
			// named by the place when one is set.
			WebServiceManager.getWeather(getLocation(), new ApiResponseHandler<EntityWrap<Weather>>(PacketReader.wrapperJavaType(EntityWrap.class, Weather.class))
			{
				@Override
				public final void onSuccess()
				{
					super.onSuccess();
					if(result != null)
					{
						final Location location = getLocation();
						// Example: an altitude of 152.6 gives 153; Long.MIN_VALUE is used when a
						// place is set or the fix has no altitude.
						final long altitude = place == null && location != null && location.hasAltitude() ? Math.round(location.getAltitude()) : Long.MIN_VALUE;
						if(place == null)
							replaceItem(new WeatherAndGeoData(result.getEntity(), null, altitude));

						else
							replaceItem(new WeatherAndGeoData(result.getEntity(), place.getName(), altitude));
					}

					// Reverse geocoding starts after the weather card was replaced, so its
					// callback finds that card and keeps its weather and altitude.
					if(place == null && title != null)
						WebServiceManager.reverseGeocode
						(
							getLocation(),
							title,
							new ResponseHandler(GoogleGeocode.class)
							{
								@Override
								public final void onSuccess(Object d)
								{
									final GoogleGeocode data = (GoogleGeocode)d;
									super.onSuccess(data);

									AroundMeListItem item = null;
									for(AroundMeListItem listItem : items)
									{
										// The first card of type 3 is taken as the current weather
										// card; its weather and altitude carry over and only the
										// geocoded name is new.
										if(3 == listItem.getType())
										{
											item = listItem;
											break;
										}
									}

									// With no such card the weather is null and the altitude is
									// derived from the location again, as in the weather handler.
									final WeatherAndGeoData itemAsWeather = (WeatherAndGeoData)item;
									final Location location = getLocation();

									WeatherAndGeoData newWeather = new WeatherAndGeoData
									(
										itemAsWeather == null ? null : itemAsWeather.getWeather(),
										data.getGeocode(),
										itemAsWeather == null ?
										(
											place == null && location != null && location.hasAltitude() ?
												Math.round(location.getAltitude()) :
												Long.MIN_VALUE
										) : itemAsWeather.getAltitude()
									);

									// Like every update, this is dropped unless a card of the same
									// type is still in items.
									replaceItem(newWeather);
								}
							}
						);
				}

				@Override
				public final void onFailure()
				{
					super.onFailure();

					// This is the same geocode step as onSuccess, so the place name is still
					// filled when weather fails.
					if(place == null && title != null)
						WebServiceManager.reverseGeocode
						(
							getLocation(),
							title,
							new ResponseHandler(GoogleGeocode.class)
							{
								@Override
								public final void onSuccess(Object d)
								{
									final GoogleGeocode data = (GoogleGeocode)d;
									super.onSuccess(data);

									AroundMeListItem item = null;
									for(AroundMeListItem listItem : items)
									{
										if(3 == listItem.getType())
										{
											item = listItem;
											break;
										}
									}

									final WeatherAndGeoData itemAsWeather = (WeatherAndGeoData)item;
									final Location location = getLocation();

									WeatherAndGeoData newWeather = new WeatherAndGeoData
									(
										itemAsWeather == null ? null : itemAsWeather.getWeather(),
										data.getGeocode(),
										itemAsWeather == null ?
										(
											place == null && location != null && location.hasAltitude() ?
												Math.round(location.getAltitude()) :
												Long.MIN_VALUE
										) : itemAsWeather.getAltitude()
									);

									replaceItem(newWeather);
								}
							}
						);
				}

				@Override
				public final void onError()
				{
					super.onError();

					// The weather card was not replaced on this path, so the geocode step carries
					// over whatever weather and altitude the current type 3 card holds.
					if(place == null && title != null)
						WebServiceManager.reverseGeocode
						(
							getLocation(),
							title,
							new ResponseHandler(GoogleGeocode.class)
							{
								@Override
								public final void onSuccess(Object d)
								{
									final GoogleGeocode data = (GoogleGeocode)d;
									super.onSuccess(data);

									AroundMeListItem item = null;
									for(AroundMeListItem listItem : items)
									{
										if(3 == listItem.getType())
										{
											item = listItem;
											break;
										}
									}

									final WeatherAndGeoData itemAsWeather = (WeatherAndGeoData)item;
									final Location location = getLocation();

									WeatherAndGeoData newWeather = new WeatherAndGeoData
									(
										itemAsWeather == null ? null : itemAsWeather.getWeather(),
										data.getGeocode(),
										itemAsWeather == null ?
										(
											place == null && location != null && location.hasAltitude() ?
												Math.round(location.getAltitude()) :
												Long.MIN_VALUE
										) : itemAsWeather.getAltitude()
									);

									replaceItem(newWeather);
								}
							}
						);
				}
			});

			// Same pattern as the photo feed: both feeds are found by a key built from location
			// and radius, an empty one is observed and reloaded, and a filled one becomes a card
			// at once.
			final BaseUsersFeed usersFeed = DataStore.getUsersFeedByGroup(SearchLocationUsersFeed.formatSearchKey(getLocation(), getRadius()), "user_location_search_feed");
			if(usersFeed.isEmpty())
			{
				NotificationCenter.addObserver(this, "data_loading_event", usersFeed);
				usersFeed.reload();
			}
			else
				addUsersItem();

			// Only a success with a result changes the wiki card; other outcomes leave the
			// placeholder.
			WebServiceManager.getWikiNearby(location, new ApiResponseHandler<EntityWrap<Wiki>>(PacketReader.wrapperJavaType(EntityWrap.class, Wiki.class))
			{
				@Override
				public final void onSuccess()
				{
					super.onSuccess();
					if(result != null)
						replaceItem(new AroundMeItemWiki(result.getEntity()));
				}
			});

			// A null result leaves the placeholder; otherwise the card gets the location, the
			// radius and whether the device location is in use.
			DataStore.loadPlaceCategories(new DataStore.ObjectRequestHandler()
			{
				@Override
				public final void onResult(Object result, Throwable error)
				{
					List categories = (List)result;
					if(categories != null)
					{
						final GooglePlacesCategories googlePlaces = new GooglePlacesCategories(categories, null, getLocation(), place == null, getRadius());
						replaceItem(googlePlaces);
					}
				}
			});
		}
	}

	/**
	 * Re-reads the location before rebuilding, so a moved device or a changed place is picked up;
	 * the rebuild posts a finished event for the placeholder list.
	 */
	final void resetItems()
	{
		updateLocation();
		items.clear();
		createItems();
		rebuildVisibleItems();
	}

	/**
	 * The radius is stored in the shared around-me filter, which getRadius and the feed keys read;
	 * the reload then makes the keyed feeds match the new radius.
	 */
	public final void setRadius(int radius)
	{
		final CategoryList.CategoryFilter filter = DataStore.getAroundMeFilter();
		filter.setRadius(radius);
		DataStore.setAroundMeFilter(filter);

		reload();
	}

	/**
	 * Static and read from DataStore each call, so AroundPhotowriteFeed's requester uses the same
	 * radius at request time.
	 */
	public static int getRadius()
	{
		return DataStore.getAroundMeFilter().getRadius();
	}

	/**
	 * A set place's location wins over the last device fix; the result may be null.
	 */
	private void updateLocation()
	{
		location = this.place == null ? GeoLocationHandler.getLastLocation() : place.getLocation();
	}

	private Location location;
	/**
	 * Fills the location on first use; while it stays null, every call tries again.
	 */
	public final Location getLocation()
	{
		if(location == null)
			updateLocation();

		return location;
	}

	/**
	 * Walks items in order and keeps cards of type 1, 2 or 9 plus any loaded card. It then posts
	 * status 2 with result 1, the pair that LoadingResult.isLoaded checks.
	 */
	private void rebuildVisibleItems()
	{
		visibleItems.clear();

		for(int i = 0, count = items.size(); i < count; i++)
		{
			AroundMeListItem item = items.get(i);
			boolean isAlwaysVisible = false;
			if(item != null)
			{
				for(Integer type : itemTypes)
				{
					if(type == item.getType())
					{
						isAlwaysVisible = true;
						break;
					}
				}
			}

			if(isAlwaysVisible || item.isLoaded())
				visibleItems.add(item);
		}

		Bundle eventData = new Bundle(2);
		eventData.putInt("data_loading_status", 2);
		eventData.putInt("data_loading_result", 1);
		NotificationCenter.postNotification("data_loading_event", eventData, this);
	}

	/**
	 * Puts newItem in place of the first card of the same type, skipping loaded cards of type 4,
	 * and rebuilds only when a slot was found; otherwise newItem is discarded. Example: with two
	 * type-4 placeholders, the first ad fills slot one, and the second, finding slot one loaded,
	 * fills slot two; a third would be dropped.
	 */
	private void replaceItem(AroundMeListItem newItem)
	{
		if(newItem == null)
			return;

		int indexToReplace = -1;

		if(newItem != null)
		{
			for(AroundMeListItem item : items)
			{
				// an already loaded item of type 4 is never replaced
				if(item.getType() == newItem.getType() && !(item.getType() == 4 && item.isLoaded()))
				{
					indexToReplace = items.indexOf(item);
					break;
				}
			}
		}

		if(indexToReplace >= 0)
		{
			items.set(indexToReplace, newItem);
			rebuildVisibleItems();
		}
	}

	/**
	 * Turns the cached photo feed into cards: up to 20 photo locations for the map, up to two ads,
	 * and a publications card keyed by the feed's id and type. Example: with 35 photos and 3 ads,
	 * the map gets 20 points and the first two ads fill the two ad slots.
	 */
	private void addFeedItems()
	{
		// Built from the same key as in reload and onNotification, so all three look up the feed
		// for the current location and radius.
		final PhotowriteFeed feed = DataStore.getPhotowritesFeedByName(AroundLocationPhotowriteFeed.formatLocationKey(getLocation(), getRadius()), "around_location_feed");

		final int count = feed.size();
		final int mapRecordsCount = Math.min(20, count);

		List<Location> locations = new ArrayList<Location>();
		for(int i = 0; i < mapRecordsCount; i++)
			locations.add(feed.get(i).getLocation());
		final AroundMeItemMap map = new AroundMeItemMap(locations, getLocation(), place);
		replaceItem(map);

		List<Advertisement> advertisements = feed.advertisements;
		// Taking min(2, size) handles feeds with fewer than two ads, including none.
		for(Advertisement ad : advertisements.subList(0, Math.min(2, advertisements.size())))
		{
			final AroundMeItemAd adv = new AroundMeItemAd(ad);
			replaceItem(adv);
		}

		final int publicationsCount = Math.min(9, count);
		final List<Photowrite> data = new ArrayList<Photowrite>(publicationsCount);
		for(int i = 0; i < publicationsCount; i++)
			data.add(feed.get(i));

		final PublicationsFeed publications = new PublicationsFeed(feed.feedId, feed.feedType);
		replaceItem(publications);
	}

	private void addUsersItem()
	{
		// The card gets the key and tag used to look up the users feed, not the users themselves.
		final UsersFeedItem users = new UsersFeedItem(SearchLocationUsersFeed.formatSearchKey(getLocation(), getRadius()), "user_location_search_feed", R.string.dashboard_users_around);
		replaceItem(users);
	}

	/**
	 * Compares the sender by identity with the feeds looked up for the current key; on a
	 * successful load it removes the observer and builds the card. Failed or in-progress events
	 * keep the observer, and events from a feed for an earlier location or radius match neither
	 * feed and are ignored.
	 */
	@Override
	public final void onNotification(Notification notification)
	{
		final PhotowriteFeed feed = DataStore.getPhotowritesFeedByName(AroundLocationPhotowriteFeed.formatLocationKey(getLocation(), getRadius()), "around_location_feed");
		final Bundle data = notification.extras;

		if(notification.sender == feed)
		{
			if(BaseFeed.LoadingResult.isLoaded(data))
			{
				NotificationCenter.removeObserver(this, feed);
				addFeedItems();
			}
		}

		else
		{
			final BaseUsersFeed usersFeed = DataStore.getUsersFeedByGroup(SearchLocationUsersFeed.formatSearchKey(getLocation(), getRadius()), "user_location_search_feed");
			if(notification.sender == usersFeed && BaseFeed.LoadingResult.isLoaded(data))
			{
				NotificationCenter.removeObserver(this, usersFeed);
				addUsersItem();
			}
		}
	}
}
