/*
 * Pages the users invited by userId. The requester asks the web service for an offset and count,
 * and the receiver turns each invited-user wrapper into its Author while collecting ids of those
 * who accepted. userId must be set before a page is requested, because the requester reads it on
 * each call.
 */
package com.evneza.app.agakat2.data;

import android.support.v4.util.ArraySet;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.InvitedUserWrap;
import com.evneza.app.agakat2.data.model.v3.InvitedUsersResponse;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InvitedUsersFeed extends BaseUsersFeed
{
	public String userId;
	/**
	 * parseItems only adds to this set, so ids accumulate across pages.
	 */
	public final Set<String> acceptedUserIds = new ArraySet<>();
	
	InvitedUsersFeed()
	{
		super();
		receiver = new InvitedUsersReceiver();
		requester = new InvitedUsersRequester();
	}
	
	
	private class InvitedUsersReceiver extends AbstractFeedReceiver<InvitedUsersResponse>
	{
		InvitedUsersReceiver()
		{
			super( InvitedUsersResponse.class );
		}

		@Override
		protected final int countItems(InvitedUsersResponse data)
		{
			return data.getCount();
		}

		@Override
		protected final List parseItems(InvitedUsersResponse object)
		{
			// Every user is returned, accepted or not; acceptance shows only in acceptedUserIds, a
			// set that stores a repeated id once.
			List<InvitedUserWrap> users = object.getData();
			List<Author> converted = new ArrayList<>( users.size() );
			for( InvitedUserWrap next : users )
			{
				Author author = next.getAuthor();
				if( next.getAccepted() )
				{
					acceptedUserIds.add( author.getId() );
				}
				converted.add( author );
			}
			return converted;
		}
	}

	private class InvitedUsersRequester extends FeedRequester
	{
		@Override
		public final Request createRequest( DataRange range, AbstractFeedReceiver receiver )
		{
			return WebServiceManager.getPhototrekInvitedUsers( userId, range.offset, range.count, receiver );
		}
	};
}
