/*
 * A FilterableFeed of Phototrek items whose page size the caller chooses.
 */
package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.data.model.v3.Phototrek;

public class PhototreksFeed extends FilterableFeed<Phototrek>
{
	public PhototreksFeed( int pageSize )
	{
		super( pageSize, Phototrek.class );
	}
}
