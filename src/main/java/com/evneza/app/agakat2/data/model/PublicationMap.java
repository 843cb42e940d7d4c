/*
 * List-row model for a photowrite's map, reporting type code 13.
 */
package com.evneza.app.agakat2.data.model;

import android.location.Location;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;

public class PublicationMap implements Model {
	private Photowrite photowrite;
	
	public PublicationMap(Photowrite photowrite) {
		this.photowrite = photowrite;
	}
	
	@Override
	public int getType() {
		return 13;
	}
	
	public boolean hasLocation() {
		return photowrite.isAccurate();
	}
	
	/**
	 * Returns null unless the photowrite reports isAccurate, so any location of an inaccurate
	 * photowrite is hidden from callers.
	 */
	public Location getLocation() {
		return hasLocation() ? photowrite.getLocation() : null;
	}
	
	public Photowrite getPhotowrite() {
		return photowrite;
	}
}
