/*
 * List-row model wrapping a list of Phototrek albums, reporting type code 14.
 */
package com.evneza.app.agakat2.data.model;

import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for list of Phototrek
 */
public class PhotowriteAlbums implements Model {
    private List<Phototrek> albums;

    public PhotowriteAlbums(List<Phototrek> albums) {
        set(albums);
    }

    /**
     * Replaces null with a new empty list, so getAlbums and isEmpty never meet null. A non-null
     * list is stored as given, so later changes through the caller's reference show up here.
     */
    public void set(List<Phototrek> albums) {
        this.albums = albums == null ? new ArrayList<Phototrek>() : albums;
    }

    @Override
    public int getType() {
        return 14;
    }

    public List<Phototrek> getAlbums() {
        return albums;
    }

    public boolean isEmpty() {
        return albums.isEmpty();
    }
}
