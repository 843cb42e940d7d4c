/*
 * Photo feed for text search, tagged "textual_search_feed" unless given another tag, with a
 * requester base holding the query, tag and exact-match flag.
 */
package com.evneza.app.agakat2.data;

public class BaseSearchFeed extends PhotowriteFeed
{
	BaseSearchFeed(String filter)
	{
		this(filter, "textual_search_feed");
	}

	BaseSearchFeed(String filter, String tag)
	{
		super(tag, filter);
	}

	public static abstract class SearchFeedRequester extends FeedRequester
	{
		String query = "";
		String tag = "";
		public boolean exactMatch = false;

		SearchFeedRequester() {}
	}
}
