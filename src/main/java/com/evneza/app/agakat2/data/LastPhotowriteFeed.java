/*
 * A PhotowriteFeed of newest photos for a category, typed last_photos with the category id as feed
 * id. It keeps PhotowriteFeed's receiver and adds its own requester.
 */
package com.evneza.app.agakat2.data;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.CategoryList;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

public class LastPhotowriteFeed extends PhotowriteFeed
{
	private CategoryList.Category category;


	LastPhotowriteFeed(CategoryList.Category category)
	{
		super( "last_photos", category.getId() );
		this.category = category;
		this.requester = new LastPwRequester(this.category);
	}


	private static class LastPwRequester extends FeedRequester
	{
		CategoryList.Category category;

		LastPwRequester(CategoryList.Category category)
		{
			this.category = category;
		}

		@Override
		public final Request createRequest( DataRange range, AbstractFeedReceiver listener )
		{
			// The request is built from the range's count, offset and reverse flag alone.
			return WebServiceManager.getNewFeed(range.count, range.offset, range.reverse, listener );
		}
	}
}
