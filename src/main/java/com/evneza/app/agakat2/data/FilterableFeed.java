/*
 * Keeps a filtered view, filteredItems, over the base list, rebuilt by applyFilter for each change
 * notice from Feed. An empty filter text copies the list synchronously; any other text runs an
 * android.widget.Filter. The size, get, iterator, peek and indexOf readers answer from
 * filteredItems, so callers see filtered positions, while insertions still go to the base list.
 * Removals and clear update both lists.
 */
package com.evneza.app.agakat2.data;

import android.widget.Filter;

import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilterableFeed<T extends FilterableFeed.Filterable> extends BaseFeed<T> implements android.widget.Filterable
{
	public ArrayList<T> filteredItems;
	public CharSequence filterText;
	private FeedFilter feedFilter;

	public interface Filterable
	{
		boolean itemConformsToFilterCondition( CharSequence filter );
	}

	public FilterableFeed( int pageSize, Class<T> type )
	{
		super( pageSize, type );
		filterText = "";
		filteredItems = new ArrayList<>();
	}

	/**
	 * Each change is answered by refiltering with the current text; with a non-empty text the
	 * notice itself is dropped and only the loading event from publishResults follows.
	 */
	protected final void dispatchChange( Feed.DataChangedInfo info )
	{
		applyFilter( filterText, info );
	}

	private class FeedFilter extends Filter
	{
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering( CharSequence constraint )
		{
			FilterResults filterResults = new FilterResults();

			// Filter runs this on a worker thread; an empty constraint hands back the base list
			// itself, which publishResults then copies.
			if( constraint != null && constraint.toString().length() > 0 )
			{
				ArrayList<T> filteredItems = new ArrayList<>();
				for( T item : items )
				{
					if( item.itemConformsToFilterCondition( constraint ) )
					{
						filteredItems.add( item );
					}
				}
				filterResults.count = filteredItems.size();
				filterResults.values = filteredItems;
			}
			else
			{
				synchronized (this)
				{
					filterResults.values = items;
					filterResults.count = items.size();
				}
			}

			return filterResults;
		}

		@Override
		protected void publishResults( CharSequence constraint, FilterResults results )
		{
			filteredItems.clear();
			filteredItems.addAll( (ArrayList<T>)results.values );
			// Reports -1 when nothing matches and 1 otherwise.
			sendLoadingEvent( 2, filteredItems.isEmpty() ? -1 : 1, FilterableFeed.this );
		}
	}

	public final void applyFilter( CharSequence text, DataChangedInfo info )
	{
		filterText = text;
		// The empty-text path is synchronous; with no notice given, it reports a type 3 fill from
		// position 0 over all items.
		if( "".equals( filterText ) )
		{
			filteredItems.clear();
			filteredItems.addAll( items );
			NotificationCenter.postNotification("filter_set_empty", null, this );
			sendLoadingEvent( 2, 1, info != null ? info : new DataChangedInfo( 3, 0, items.size() ), this );
		}
		else
		{
			if( feedFilter == null )
			{
				feedFilter = new FeedFilter();
			}
			// The filter gets lowercased text while filterText keeps the caller's casing; matching
			// is up to each item's itemConformsToFilterCondition.
			feedFilter.filter( text.toString().toLowerCase() );
			NotificationCenter.postNotification("filter_set", null, this );
		}
	}

	/**
	 * The first call only creates the filter and leaves filterText as it is. Later calls with a
	 * non-empty text reset it and run an empty pass, which republishes the whole list without the
	 * filter_set_empty notice.
	 */
	public final void clearFilter()
	{
		if( feedFilter == null )
		{
			feedFilter = new FeedFilter();
		}
		else if( filterText.length() != 0 )
		{
			filterText = "";
			feedFilter.filter( "" );
			NotificationCenter.postNotification("filter_reset", null, this );
		}
	}

	@Override
	public Filter getFilter()
	{
		return feedFilter;
	}

	public final boolean isFiltering()
	{
		// False for an empty base list even when filter text is set.
		return !items.isEmpty() && filterText.length() != 0;
	}

	@SuppressWarnings("unchecked")
	public final void refresh( T replacement, boolean pause )
	{
		// Replaces matches in the view first, then in the base list with notices paused, so the
		// one notice carries the filtered index rather than the base one.
		int index = -1;
		int count = filteredItems.size();
		for( int i = 0; i < count; i++ )
		{
			T current = filteredItems.get( i );
			if( current.equals( replacement) )
			{
				filteredItems.set( i, replacement );
				index = i;
			}
		}
		super.refresh( replacement, true );
		if( index != -1 && !pause )
		{
			super.notifyChange( 2, index, 1 );
		}
	}

	@Override
	public boolean remove( Object object )
	{
		filteredItems.remove( object );
		return super.remove( object );
	}

	@Override
	public boolean removeAll( Collection collection )
	{
		filteredItems.removeAll( collection );
		return super.removeAll( collection );
	}

	@Override
	public void clear()
	{
		filteredItems.clear();
		super.clear();
	}

	public final T firstItem()
	{
		if( filteredItems.isEmpty() )
		{
			throw new NoSuchElementException();
		}
		return filteredItems.get( 0 );
	}

	public final T lastItem() {
		if (filteredItems.isEmpty()) {
			throw new NoSuchElementException();
		}
		return filteredItems.get(filteredItems.size() - 1);
	}

	public final T itemAt( int position )
	{
		return filteredItems.get( position );
	}

	public final int indexOf( Object obj )
	{
		return filteredItems.indexOf( obj );
	}

	@Override
	protected final long getNextOffset()
	{
		// Returns 0 for an empty view, so getInitialOffset and getInitialKey are only reached when
		// there is an item to read.
		return filteredItems.isEmpty() ? 0 : getInitialOffset();
	}

	@Override
	protected final long getNextKey()
	{
		return filteredItems.isEmpty() ? 0 : getInitialKey();
	}

	@Override
	public int size()
	{
		return filteredItems.size();
	}

	@Override
	public boolean isEmpty()
	{
		return filteredItems.isEmpty();
	}

	@Override
	public Iterator<T> iterator()
	{
		return filteredItems.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return filteredItems.toArray();
	}

	@Override
	public <A> A[] toArray( A[] array )
	{
		return filteredItems.toArray( array );
	}

	@Override
	public T getFirst()
	{
		return firstItem();
	}

	@Override
	public T getLast()
	{
		return lastItem();
	}

	@Override
	public T peekFirst()
	{
		return filteredItems.isEmpty() ? null : filteredItems.get( 0 );
	}

	@Override
	public T peekLast()
	{
		return filteredItems.isEmpty() ? null : filteredItems.get( filteredItems.size()-1 );
	}

	@Override
	public final T get( int position )
	{
		return itemAt( position );
	}

	public interface FilterableDataRenderer
	{
		FilterableFeed getFeed();
	}
}
