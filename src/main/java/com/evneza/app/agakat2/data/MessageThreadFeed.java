/*
 * Pages the messages of one thread ten at a time. The requester sends the thread id with the
 * range's time bounds, offset and count. The receiver clears, prepends or appends the returned
 * messages as its flags direct.
 */
package com.evneza.app.agakat2.data;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Message;
import com.evneza.app.agakat2.data.model.v3.ResponseEntityList;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.List;

public class MessageThreadFeed extends BaseFeed<Message>
{
	private final String threadId;

	MessageThreadFeed( String threadId )
	{
		super( 10, Message.class );
		receiver = new MessagesReceiver();
		requester = new MessagesRequester();
		this.threadId = threadId;
	}

	@Override
	public final boolean hasMore()
	{
		return true;
	}

	@Override
	protected final long getInitialOffset()
	{
		return getLast().getTime();
	}

	@Override
	protected final long getInitialKey()
	{
		return getFirst().getTime();
	}

	private class MessagesReceiver extends FeedReceiver
	{
		MessagesReceiver()
		{
			super( Message.class );
		}

		@Override
		public final boolean parseBody( ResponseEntityList<Message> object, byte[] raw )
		{
			boolean result = false;
			ResponseEntityList data = (ResponseEntityList)object;
			// clearOnNext is consumed here, so the list is dropped once, right before the next
			// page is added; true is returned only when messages arrived.
			if( clearOnNext )
			{
				clearOnNext = false;
				MessageThreadFeed.this.clear();
			}
			List list = data.getData();
			if( list != null && !list.isEmpty() )
			{
				if( prepend )
				{
					prependAll( list );
				}
				else
				{
					appendAll(list);
				}
				result = true;
			}
			return result;
		}
	}

	private class MessagesRequester extends FeedRequester
	{
		@Override
		public final Request createRequest( DataRange range, AbstractFeedReceiver receiver )
		{
			return WebServiceManager.getMessageTopic(
					threadId,
					range.timeFrom,
					range.timeTo,
					range.offset,
					range.count,
					receiver
			);
		}
	}
}
