/*
 * Paged feed loaded from the server that reports progress through data_loading_event
 * notifications, with itself as sender. reload, loadNextPage and loadPrevious fill the shared
 * DataRange and call performRequest, which asks the FeedRequester for a request that reports to
 * the receiver. The receiver parses the response, merges it into the feed and records the total
 * count. When offline without offline support, the feed posts a no-connection event and loads the
 * next page on the next connection_state_changed notification.
 */
package com.evneza.app.agakat2.data;

import android.os.Bundle;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.ResponseEntityList;
import com.evneza.app.agakat2.utils.net.DataResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.fasterxml.jackson.databind.JavaType;

import java.util.ArrayList;
import java.util.List;

public class BaseFeed<T> extends Feed<T> implements NotificationListener
{
	/**
	 * Must be set before any load; performRequest throws AssertionError otherwise.
	 */
	public FeedRequester requester;
	/**
	 * One range is reused for every request, so each load overwrites the previous values.
	 */
	private final DataRange range = new DataRange();

	private final int pageSize;
	/**
	 * -1 until a response arrives, then the count the server reported, or 0 for a null response.
	 */
	private int totalCount = -1;
	protected AbstractFeedReceiver<?> receiver;

	/**
	 * Set when a load could not start offline; cleared on the next connection change.
	 */
	private boolean awaitingReconnect;

	/**
	 * A null itemClass leaves receiver unset, so the subclass must supply one, as
	 * AroundPhotowriteFeed does.
	 */
	public BaseFeed(int pageSize, Class<T> itemClass)
	{
		if(itemClass != null)
			receiver = new FeedReceiver(itemClass);

		awaitingReconnect = false;
		this.pageSize = pageSize;

		NotificationCenter.addObserver(this, "connection_state_changed");
	}

	protected long getInitialOffset()
	{
		return 0;
	}

	protected long getInitialKey()
	{
		return 0;
	}

	public boolean hasMore()
	{
		return false;
	}

	public final int trimToLimit()
	{
		return totalCount;
	}

	/**
	 * Both give 0 for an empty feed, and with the defaults above they are 0 in every case unless a
	 * subclass overrides them.
	 */
	protected long getNextOffset()
	{
		return items.isEmpty() ? 0 : getInitialOffset();
	}

	protected long getNextKey()
	{
		return items.isEmpty() ? 0 : getInitialKey();
	}

	public final void setRequester(FeedRequester requester)
	{
		this.requester = requester;
	}

	@Override
	public void onNotification(Notification notification)
	{
		final String name = notification.name;

		if("connection_state_changed".equals(name) && awaitingReconnect)
		{
			awaitingReconnect = false;
			loadNextPage();
		}
	}

	protected final void setReceiver(AbstractFeedReceiver<?> receiver)
	{
		this.receiver = receiver;
	}

	/**
	 * Every receiver state except 3 counts as busy; killAndReload sets 3 to mark a request as
	 * stopped.
	 */
	public final boolean isRequestRunning()
	{
		return !(receiver.state == 3);
	}

	/**
	 * Status 1 means loading and 2 finished; with status 2, result 1 is loaded, -1 failed, -2
	 * aborted and -3 no connection. A missing key reads as 0 through Bundle.getInt, which matches
	 * none of these.
	 */
	public static class LoadingResult
	{
		public static boolean isLoaded(Bundle bundle)
		{
			return bundle.getInt("data_loading_status") == 2 && bundle.getInt("data_loading_result") == 1;
		}

		public static boolean isLoadFailed(Bundle bundle)
		{
			return bundle.getInt("data_loading_status") == 2 && bundle.getInt("data_loading_result") == -1;
		}

		public static boolean isLoadAborted(Bundle bundle)
		{
			return bundle.getInt("data_loading_status") == 2 && bundle.getInt("data_loading_result") == -2;
		}

		public static boolean isLoading(Bundle bundle)
		{
			return bundle.getInt("data_loading_status") == 1;
		}

		public static boolean isLoadFinished(Bundle bundle)
		{
			return bundle.getInt("data_loading_status") == 2;
		}

		public static boolean isNoConnection(Bundle bundle)
		{
			return bundle.getInt("data_loading_status") == 2 && bundle.getInt("data_loading_result") == -3;
		}
	}

	public static void sendLoadingEvent(int status, int result, BaseFeed feed)
	{
		sendLoadingEvent(status, result, null, feed);
	}

	public static void sendLoadingEvent(int status, int result, Feed.DataChangedInfo payload, BaseFeed feed)
	{
		Bundle data = new Bundle(3);
		data.putInt("data_loading_status", status);
		data.putInt("data_loading_result", result);
		// Listeners always find a payload; without one, DataChangedInfo(-1, 0, 0) is sent.
		data.putParcelable("additional_loading_data", payload == null ? new Feed.DataChangedInfo(-1, 0, 0) : payload);

		NotificationCenter.postNotification("data_loading_event", data, feed);
	}

	/**
	 * Ignored while a request runs. Items are cleared now unless clearOnNext is set; in that case
	 * they stay until the response arrives, so the list isn't blank during the reload.
	 */
	public void reload()
	{
		if(isRequestRunning())
		{
			Log.info("AgakatApp", "[DataStore] There is an active server connection present. Ignoring.");
			return;
		}

		receiver.prepend = false;
		if(!receiver.clearOnNext)
			clear();

		// Asks for the first page: offset 0 and pageSize items, reversed, with no time bounds.
		range.reverse = true;
		range.offset = 0;
		range.count = pageSize;
		range.timeFrom = 0;
		range.timeTo = 0;

		performRequest();
	}

	private void performRequest()
	{
		if(requester == null)
			throw new AssertionError("Requester must be set before request execution");

		// Cleared so parseBody merges only items from this response.
		receiver.pendingItems = null;

		Request request = null;
		// Offline, the requester is asked only if it allows offline loads.
		if(ConnectionManager.isConnected() || requester.allowsOffline())
			request = requester.createRequest(range, receiver);

		if(request != null)
		{
			// A request that comes back cancelled is not tracked and leaves the state as it was.
			if(!request.isCanceled())
			{
				receiver.request = request;
				receiver.state = 1;
			}
		}
		else if(!requester.allowsOffline())
		{
			// The next "connection_state_changed" loads the page then.
			awaitingReconnect = true;
			sendLoadingEvent(2, -3, this);
		}
	}

	/**
	 * The next page starts at the current item count: with 40 items and pageSize 20 it asks for
	 * offset 40 and count 20.
	 */
	public void loadNextPage()
	{
		// если запрос еще выполняется или достигнут лимит, выходим
		if(isRequestRunning() || (hasLimit() && size() >= limit))
			return;

		range.reverse = false;
		range.timeTo = getNextKey();
		range.offset = items.size();
		range.count = pageSize;
		receiver.prepend = false;
		performRequest();
	}

	/**
	 * Asks for entries after getNextOffset and prepends them; when hasMore is false it posts a
	 * failed event (-1) instead.
	 */
	public void loadPrevious()
	{
		// если запрос еще выполняется, выходим
		if(isRequestRunning())
			return;

		if(hasMore())
		{
			receiver.prepend = true;

			range.reverse = false;
			range.timeFrom = getNextOffset() + 1;
			range.timeTo = 0;
			range.count = pageSize;
			range.offset = -1;

			performRequest();
		}
		else
			sendLoadingEvent(2, -1, this);
	}

	@Override
	protected void dispatchChange(Feed.DataChangedInfo payload)
	{
		sendLoadingEvent(2, 1, payload, this);
	}

	@Override
	protected final void onEmptied()
	{
		sendLoadingEvent(2, -1, this);
	}

	/**
	 * Cancels a running request and marks the receiver stopped so reload goes ahead. It also sets
	 * clearOnNext, so old items stay until the new response clears them.
	 */
	public void killAndReload()
	{
		if(isRequestRunning())
		{
			DataResponseHandler handler = receiver;
			try
			{
				if(handler.request != null)
					handler.request.cancel();
			}
			catch(Exception exception)
			{
				Log.errorWithStack("AgakatApp", "[DataResponseHandler] Error while killing request: " + exception.getMessage(), exception);
			}
			Log.debug("AgakatApp", "[DataResponseHandler] Data loading killed");
			handler.state = 3;
		}

		receiver.clearOnNext = true;
		reload();
	}

	public abstract static class FeedRequester
	{
		public boolean allowsOffline()
		{
			return false;
		}

		public abstract Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver);
	}

	/**
	 * Shared response handling; subclasses only extract the items and the total count.
	 */
	public abstract class AbstractFeedReceiver<R> extends DataResponseHandler<R>
	{
		boolean clearOnNext = false;
		boolean prepend;
		List<T> pendingItems;

		public AbstractFeedReceiver(Class<R> responseClass)
		{
			super(responseClass, BaseFeed.this);
		}

		public AbstractFeedReceiver(JavaType javaType)
		{
			super(javaType, BaseFeed.this);
		}

		protected abstract List<T> parseItems(R responseData);
		protected abstract int countItems(R responseData);

		/**
		 * Joins pending and parsed items, clears the feed first if a kill-and-reload asked for it,
		 * stores the total and merges through addUnique. Returns true only when the joined list is
		 * non-empty; a null response sets the total to 0 and adds only pending items.
		 */
		@Override
		public boolean parseBody(R response, byte[] body)
		{
			final List<T> newData = new ArrayList<T>();

			if(pendingItems != null)
				newData.addAll(pendingItems);

			if(response != null)
				newData.addAll(parseItems(response));

			boolean result = false;
			if(clearOnNext)
			{
				clearOnNext = false;
				BaseFeed.this.clear();
			}

			totalCount = response == null ? 0 : countItems(response);

			BaseFeed.this.addUnique(newData);
			if(!newData.isEmpty())
				result = true;

			return result;
		}
	}

	/**
	 * Default receiver for responses wrapped in ResponseEntityList, read through a Jackson type
	 * built from the item class.
	 */
	public class FeedReceiver extends AbstractFeedReceiver<ResponseEntityList<T>>
	{
		public FeedReceiver(Class<T> itemClass)
		{
			super(PacketReader.wrapperJavaType(ResponseEntityList.class, itemClass));
		}

		@Override
		protected List<T> parseItems(ResponseEntityList<T> response)
		{
			return response.getData();
		}

		@Override
		protected final int countItems(ResponseEntityList<T> response)
		{
			return response.getCount();
		}
	}
}
