/*
 * Photo feed for one point, keyed by a "lat,lng" string. The constructor parses the key into a
 * Location, and the requester runs a photo search around it with the current around-me radius. The
 * receiver unwraps each search hit into a Photowrite and keeps the response's advertisements on
 * the feed.
 */
package com.evneza.app.agakat2.data;

import android.location.Location;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.SearchFeedData;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class AroundPhotowriteFeed extends PhotowriteFeed
{
	public static String toLocationString(Photowrite photowrite)
	{
		return formatLocation(photowrite.getLocation());
	}

	/**
	 * Example: latitude 55.75 and longitude 37.62 give "55.75,37.62", the form that parseLocation
	 * and the constructor read.
	 */
	public static String formatLocation(Location location)
	{
		return location.getLatitude() + "," + location.getLongitude();
	}

	/**
	 * Null or unparsable input, such as a missing comma or a non-numeric part, falls back to the
	 * last device location. Values pass through float, so only about seven significant digits are
	 * kept.
	 */
	public static Location parseLocation(String from)
	{
		Location location;

		if(from == null)
			location = GeoLocationHandler.getLastLocation();
		else
		{
			try
			{
				String[] parts = from.split(",");

				location = new Location((String)null);
				location.setLatitude(Float.parseFloat(parts[0]));
				location.setLongitude(Float.parseFloat(parts[1]));
			}
			catch(Exception exception)
			{
				location = GeoLocationHandler.getLastLocation();
			}
		}

		return location;
	}

	/**
	 * Unlike parseLocation, this has no fallback, so a malformed filter throws from the
	 * constructor.
	 */
	AroundPhotowriteFeed(String filter)
	{
		super("geofeed", filter);

		String[] parts = filter.split(",");
		Location location = new Location((String)null);

		location.setLatitude(Float.parseFloat(parts[0]));
		location.setLongitude(Float.parseFloat(parts[1]));

		requester = new AroundPhotowriteFeedRequester(location);
		receiver = new Receiver();
	}

	private static class AroundPhotowriteFeedRequester extends FeedRequester
	{
		private final Location location;

		AroundPhotowriteFeedRequester(Location location)
		{
			this.location = location;
		}

		@Override
		public final Request createRequest(DataRange range, AbstractFeedReceiver receiver)
		{
			// The radius is read on each request, so a later setRadius also applies to later
			// pages.
			return WebServiceManager.search("", "photos", location, AroundMe.getRadius(), "adv", range.count, range.offset, receiver);
		}
	}

	private class Receiver extends BaseFeed<Photowrite>.AbstractFeedReceiver<SearchFeedData>
	{
		Receiver()
		{
			super(SearchFeedData.class);
		}

		@Override
		protected final int countItems(SearchFeedData data)
		{
			return data.getTotalCount();
		}

		@Override
		protected final List parseItems(SearchFeedData searchFeedData)
		{
			final List<Photowrite> newData = new ArrayList<Photowrite>(searchFeedData.getData().size());

			for(SearchItem item : searchFeedData.getData())
				newData.add((Photowrite)item.getScheme());

			// Replaced on every parsed page, so the feed holds the ads from the latest response.
			AroundPhotowriteFeed.this.advertisements = searchFeedData.getAdvertisement();
			return newData;
		}
	}
}
