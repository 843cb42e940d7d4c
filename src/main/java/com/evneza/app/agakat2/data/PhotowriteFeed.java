/*
 * Holds a filterable list of photowrites, twenty per page, tagged with a feed type and id. The
 * receiver fills items through the base parsing, then keeps the advertisements of the first
 * response that brings photos. clear drops them so the next load can capture new ones.
 */
package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.data.model.v3.Advertisement;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.PhotowriteFeedData;

import java.util.ArrayList;
import java.util.List;

public class PhotowriteFeed extends FilterableFeed<Photowrite>
{
	public final String feedType;
	public final String feedId;
	List<Advertisement> advertisements = new ArrayList<>();

	public PhotowriteFeed( String feedType, String feedId )
	{
		super( 20, Photowrite.class );
		this.feedType = feedType;
		this.feedId = feedId;
		this.receiver = new PhotowriteFeedReceiver();
	}

	public final boolean hasAdvertisements()
	{
		return !advertisements.isEmpty();
	}

	public final Advertisement getAdvertisement()
	{
		return hasAdvertisements() ? advertisements.get( 0 ) : null;
	}

	public final String joinIds()
	{
		// Joins the ids of all base items, filtered or not: ids 7 and 9 give "7,9", and an empty
		// feed gives an empty string.
		StringBuilder result = new StringBuilder();
		int count = items.size();
		for( int i = 0; i < count; ++i )
		{
			Photowrite item = items.get( i );
			result.append( item.getId() );
			if( i != items.size() - 1 )
			{
				result.append( ',' );
			}
		}
		return result.toString();
	}

	@Override
	public void clear()
	{
		advertisements.clear();
		super.clear();
	}

	@Override
	protected final long getInitialOffset()
	{
		// firstItem and lastItem throw NoSuchElementException on an empty view; getNextOffset and
		// getNextKey return 0 before calling these.
		return firstItem().getTimeStamp();
	}

	@Override
	protected final long getInitialKey()
	{
		return lastItem().getTimeStamp();
	}

	// Assigns the id to the last item with the given digest.
	final void setIdByDigest( String id, String digest )
	{
		// digest must be non-null; refresh then sends a change notice for the updated item.
		Photowrite target = null;
		for( Photowrite next : items )
		{
			if( digest.equals( next.getDigest() ))
			{
				target = next;
			}
		}
		if( target != null )
		{
			target.setId( id );
			refresh( target, false );
		}
	}

	public final String getFeedType() {
		return feedType;
	}

	public final String getFeedId() {
		return feedId;
	}

	private class PhotowriteFeedReceiver extends AbstractFeedReceiver<PhotowriteFeedData>
	{
		PhotowriteFeedReceiver()
		{
			super( PhotowriteFeedData.class );
		}

		@Override
		protected final int countItems(PhotowriteFeedData data)
		{
			return data.getCount();
		}

		@Override
		protected final List parseItems(PhotowriteFeedData object)
		{
			return object.getData();
		}

		@Override
		public final boolean parseBody(PhotowriteFeedData object, byte[] raw)
		{
			PhotowriteFeedData data = object;
			boolean result = super.parseBody( data, raw );
			// Advertisements are taken only while none are held and the page has photos, so later
			// pages never replace them.
			if( data != null && advertisements.isEmpty() && !data.getData().isEmpty() )
			{
				advertisements = data.getAdvertisements();
			}
			return result;
		}
	}
}
