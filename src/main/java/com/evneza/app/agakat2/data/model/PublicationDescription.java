/*
 * List-row model for a photowrite's description, reporting type code 11. It reads the plain text
 * from the Photowrite and also holds an Editable version that callers set.
 */
package com.evneza.app.agakat2.data.model;

import android.text.Editable;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;

public class PublicationDescription implements Model {
	private Photowrite photowrite;
	/**
	 * Stays null until setSpannedDescription is called; nothing here builds it from the plain
	 * description.
	 */
	private Editable spannedDescription;
	
	public PublicationDescription(Photowrite photowrite) {
		this.photowrite = photowrite;
	}
	
	@Override
	public int getType() {
		return 11;
	}
	
	/**
	 * Editing is allowed only when UserProfileManager reports the photowrite's author as the
	 * current user.
	 */
	public boolean canEdit() {
		return UserProfileManager.isCurrentUser(photowrite.getAuthor());
	}
	
	/**
	 * False for both null and empty text from getCompatDescription; text made only of spaces still
	 * counts as a description.
	 */
	public boolean hasDescription() {
		String description = getPhotowriteDescription();
		return description != null && !description.isEmpty();
	}
	
	public String getPhotowriteDescription() {
		return photowrite.getCompatDescription();
	}
	
	public Editable getSpannedDescription() {
		return spannedDescription;
	}
	
	public void setSpannedDescription(Editable spannedDescription) {
		this.spannedDescription = spannedDescription;
	}
}
