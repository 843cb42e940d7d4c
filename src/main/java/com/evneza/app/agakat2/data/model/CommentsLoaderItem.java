/*
 * Holds the Photowrite that a comments-list loader row belongs to, plus a loading flag that starts
 * false and that callers toggle. It reports type code 15 as its Model type.
 */
package com.evneza.app.agakat2.data.model;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;

/**
 * Simple model for loader item in comments list.
 */
public class CommentsLoaderItem implements Model {
	private boolean loading = false;
	private Photowrite photowrite;
	
	public CommentsLoaderItem(Photowrite photowrite) {
		this.photowrite = photowrite;
	}
	
	@Override
	public int getType() {
		return 15;
	}
	
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	public Photowrite getPhotowrite() {
		return photowrite;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Returns false for every argument, including the item itself, so equality checks never
		// match a loader item.
		return false;
	}
}
