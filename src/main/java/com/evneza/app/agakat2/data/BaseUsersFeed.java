/*
 * Filterable feed of authors loaded 20 per page.
 */
package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.data.model.v3.Author;

public class BaseUsersFeed extends FilterableFeed<Author>
{
	BaseUsersFeed()
	{
		super(20, Author.class);
	}
}
