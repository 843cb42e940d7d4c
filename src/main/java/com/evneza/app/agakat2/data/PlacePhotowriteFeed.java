/*
 * A PhotowriteFeed for one place whose receiver reads a place response. The photo count and photos
 * come from its nested list, while place and author are stored on the feed and overwritten with
 * every page.
 */
package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlaceFeed;

import java.util.List;

public class PlacePhotowriteFeed extends PhotowriteFeed
{
	public Place place;
	public Author author;


	PlacePhotowriteFeed( String placeId )
	{
		super( "place_feed", placeId );
		this.receiver = new PlaceFeedReceiver();
	}

	private class PlaceFeedReceiver extends AbstractFeedReceiver<PlaceFeed>
	{
		PlaceFeedReceiver()
		{
			super( PlaceFeed.class );
		}

		@Override
		protected final int countItems(PlaceFeed response)
		{
			return response.getPhotos().getCount();
		}

		@Override
		protected final List parseItems(PlaceFeed object)
		{
			PlaceFeed response = object;
			place = response.getPlace();
			author = response.getAuthor();
			// This receiver replaces PhotowriteFeed's, so advertisements are captured here under
			// the same rule; a present author is set on the place.
			if( advertisements.isEmpty() && !response.getPhotos().getData().isEmpty() )
			{
				advertisements = response.getAdvertisementList();
			}
			if( author != null )
			{
				place.setAuthor( author );
			}
			return response.getPhotos().getData();
		}
	}
}
