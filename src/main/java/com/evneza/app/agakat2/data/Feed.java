/*
 * Keeps an ordered in-memory list behind the Deque interface and reports each change to subclasses
 * through dispatchChange as a DataChangedInfo of type, position and count. Insertions are sent as
 * type 0, removals as 1 and in-place replacements as 2. A first fill of an empty list by addUnique
 * is sent as 3. A removal that empties the list calls onEmptied instead of sending a notice. An
 * optional limit drops items from the end after paged appends.
 */
package com.evneza.app.agakat2.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class Feed<T> implements Serializable, Deque<T>
{
	/**
	 * Backing list in display order, read directly by subclasses; appendList and prependNew change
	 * it without any notice, leaving that to their callers.
	 */
	ArrayList<T> items;
	/**
	 * Maximum item count, or -1 for no limit; setLimit turns any non-positive count into -1.
	 */
	int limit = -1;


	protected final void notifyChange( int type, int position, int count )
	{
		dispatchChange( new DataChangedInfo( type, position, count ) );
	}

	protected abstract void dispatchChange( DataChangedInfo info );

	protected abstract void onEmptied();

	/**
	 * A positive count is stored and trimmed at once: limit 3 on five items keeps the first three
	 * and reports a removal of 2 at position 3. A non-positive count lifts the limit but does not
	 * bring back trimmed items.
	 */
	public final void setLimit( int count )
	{
		if( count > 0 )
		{
			limit = count;
			trimToLimit();
		}
		else
		{
			limit = -1;
		}
	}

	public final boolean hasLimit()
	{
		return limit != -1;
	}

	private void trimToLimit()
	{
		int oldCount = items.size();
		if( limit != -1 && oldCount > limit )
		{
			// The head is copied before clear because subList is a view of items and would be
			// emptied with it.
			List<T> trimmed = new ArrayList<>( items.subList( 0, limit ) );
			items.clear();
			items.addAll( trimmed );
			notifyChange( 1, items.size(), oldCount - items.size() );
		}
	}

	public final boolean isLimitReached()
	{
		return hasLimit() && items.size() >= limit;
	}

	public Feed()
	{
		items = new ArrayList<>();
	}

	// Appends the items not yet present and returns how many were skipped as duplicates.
	protected int addUnique( List<T> list )
	{
		// Read before appending, so the notice can tell a first fill (type 3) from a later page
		// (type 0). With items [a, b] and list [b, c, d], b is discarded and c, d are appended;
		// the notice is type 0 at position 2, count 2, and 1 is returned. A repeat inside the list
		// is also discarded, since the first copy is already in items.
		boolean initial = items.isEmpty();
		int discarded = 0;
		Iterator<T> iterator = list.iterator();
		while( iterator.hasNext() )
		{
			T next = iterator.next();
			if( items.contains( next ) )
			{
				discarded++;
			}
			else
			{
				items.add( next );
			}
		}
		// An empty input sends no notice, but a page made only of duplicates still sends one with
		// count 0.
		if( !list.isEmpty() )
		{
			int appended = list.size() - discarded;
			notifyChange( initial ? 3 : 0, items.size() - appended, appended );

		}
		// Trimmed after the notice above, so the removal names items that observers know.
		trimToLimit();
		return discarded;
	}

	/**
	 * Goes through prependAll, so an item already present is skipped and the notice carries count
	 * 0.
	 */
	public final void addItem( T item )
	{
		List<T> temp = new ArrayList<>( 1 );
		temp.add( item );
		prependAll( temp );
	}

	public final void prependAll( List<T> list )
	{
		if( !list.isEmpty() )
		{
			notifyChange( 0, 0, prependNew( list ) );
		}
	}

	/**
	 * Reverses a copy so that inserting each new item at index 0 keeps the input order: [x, y]
	 * prepended to [z] gives [x, y, z]. Items already present are skipped and not counted.
	 */
	public final int prependNew( List<T> list )
	{
		List<T> modified = new LinkedList<>( list );
		Collections.reverse( modified );
		Iterator<T> iterator = modified.iterator();
		int count = 0;
		while( iterator.hasNext() )
		{
			T next = iterator.next();
			if( !items.contains( next ) )
			{
				items.add( 0, next );
				count++;
			}
		}
		return count;
	}

	public final void appendAll( List<T> list )
	{
		if( !list.isEmpty() )
		{
			int appended = appendList( list );
			notifyChange( 0, items.size() - appended, appended );
		}
	}

	/**
	 * Adds every item, duplicates included; the returned size lets appendAll place the notice at
	 * size minus count.
	 */
	public final int appendList( List<T> list )
	{
		items.addAll( list );
		return list.size();
	}

	public final void replace( T old, T replacement )
	{
		replaceItem( old, replacement, false );
	}

	/**
	 * A null replacement goes through remove and its notices. With pause set, the swap is silent
	 * and the caller must notify. Nothing happens when old is null or not found.
	 */
	public final void replaceItem( T old, T replacement, boolean pause )
	{
		if( old != null )
		{
			if( replacement == null )
			{
				remove( old );
			}
			else
			{
				int index = indexOf( old );
				if( index >= 0 && index < size() )
				{
					items.set( index, replacement );
					if( !pause )
					{
						notifyChange( 2, index, 1 );
					}
				}
			}
		}
	}

	/**
	 * Matches by equals, so a new instance equal to a stored one replaces it; every match is
	 * replaced, but only the last matching index is reported.
	 */
	public void refresh( T replacement, boolean pause )
	{
		int index = -1;
		int count = items.size();
		for( int i = 0; i < count; i++ )
		{
			T current = items.get( i );
			if( current.equals( replacement) )
			{
				items.set( i, replacement );
				index = i;
			}
		}
		if( index != -1 && !pause )
		{
			notifyChange( 2, index, 1 );
		}
	}

	public int indexOf( Object obj )
	{
		return items.indexOf( obj );
	}

	/**
	 * These Deque insertions add unconditionally, without addItem's duplicate check or addUnique's
	 * trimming.
	 */
	@Override
	public boolean add( T object )
	{
		addLast( object );
		return true;
	}

	@Override
	public void addFirst( T object )
	{
		items.add( 0, object );
		notifyChange( 0, 0, 1 );
	}

	@Override
	public void addLast( T object )
	{
		items.add( object );
		notifyChange( 0, items.size() - 1, 1 );
	}

	@Override
	public boolean offer( T object )
	{
		return offerLast( object );
	}

	@Override
	public boolean offerFirst( T object )
	{
		items.add( 0, object );
		notifyChange( 0, 0, 1 );
		return true;
	}

	@Override
	public boolean offerLast( T object )
	{
		boolean result = items.add( object );
		notifyChange( 0, items.size() - 1, 1 );
		return result;
	}

	@Override
	public boolean addAll( Collection<? extends T> collection )
	{
		boolean result = items.addAll( collection );
		if( result )
		{
			// The start position assumes the whole collection landed at the end.
			notifyChange( 0, items.size() - collection.size(), collection.size() );
		}
		return result;
	}

	@Override
	public void clear()
	{
		// Empties the list without a notice or an onEmptied call.
		items.clear();
	}

	@Override
	public int size()
	{
		return items.size();
	}

	@Override
	public boolean isEmpty()
	{
		return items.isEmpty();
	}

	public T get( int position )
	{
		return items.get( position );
	}

	@Override
	public boolean contains( Object object )
	{
		return items.contains( object );
	}

	@Override
	public boolean containsAll( Collection<?> collection )
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public boolean remove( Object object )
	{
		// The index is read before removal, so the notice names where the item was.
		int index = items.indexOf( object );
		boolean result = items.remove( object );
		if( result )
		{
			if( items.isEmpty() )
			{
				onEmptied();
			}
			else
			{
				notifyChange( 1, index, 1 );
			}
		}
		return result;
	}

	@Override
	public T peekFirst()
	{
		return items.isEmpty() ? null : items.get( 0 );
	}

	@Override
	public T peekLast()
	{
		return items.isEmpty() ? null : items.get( items.size() - 1 );
	}

	@Override
	public T getFirst()
	{
		if( items.isEmpty() )
		{
			throw new NoSuchElementException();
		}
		return items.get( 0 );
	}

	@Override
	public T getLast()
	{
		if( items.isEmpty() )
		{
			throw new NoSuchElementException();
		}
		return items.get( items.size()-1 );
	}

	@Override
	public void push( T item )
	{
		addFirst( item );
	}

	@Override
	public T pop()
	{
		return removeFirst();
	}

	@Override
	public T element()
	{
		return getFirst();
	}

	@Override
	public T peek()
	{
		return peekFirst();
	}

	@Override
	public T remove()
	{
		return removeFirst();
	}

	@Override
	public Iterator<T> iterator()
	{
		return items.iterator();
	}

	@Override
	public Object[] toArray()
	{
		return items.toArray();
	}

	@Override
	public <T> T[] toArray( T[] array )
	{
		return items.toArray( array );
	}

	@Override
	public Iterator<T> descendingIterator()
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public T poll()
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public T pollFirst()
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public T pollLast()
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public T removeFirst()
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public T removeLast()
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public boolean removeFirstOccurrence( Object object )
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public boolean removeLastOccurrence( Object object )
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	@Override
	public boolean removeAll( Collection<?> collection )
	{
		// Any successful removal is reported through onEmptied, whatever the resulting size.
		boolean result = items.removeAll( collection );
		if( result )
		{
			onEmptied();
		}
		return result;
	}

	@Override
	public boolean retainAll( Collection<?> collection )
	{
		throw new UnsupportedOperationException( "not implemented" );
	}

	/**
	 * Parcelable record of one change; type, position and count are written and read in the same
	 * order, so both methods must change together.
	 */
	public static class DataChangedInfo implements Parcelable
	{
		public static final Creator<DataChangedInfo> CREATOR = new Creator<DataChangedInfo>()
		{
			@Override
			public DataChangedInfo createFromParcel( Parcel source )
			{
				return new DataChangedInfo( source );
			}

			@Override
			public DataChangedInfo[] newArray( int size )
			{
				return new DataChangedInfo[size];
			}
		};

		public int type;
		public int position;
		public int count;


		DataChangedInfo( int type, int position, int count )
		{
			this.type = type;
			this.position = position;
			this.count = count;
		}

		DataChangedInfo( Parcel source )
		{
			type = source.readInt();
			position = source.readInt();
			count = source.readInt();
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel( Parcel dest, int flags )
		{
			dest.writeInt( type );
			dest.writeInt( position );
			dest.writeInt( count );
		}
	}
}
