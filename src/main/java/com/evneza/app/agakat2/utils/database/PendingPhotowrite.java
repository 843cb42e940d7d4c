package com.evneza.app.agakat2.utils.database;

import com.evneza.app.agakat2.data.model.v3.Photowrite;

import java.io.Serializable;

/**
 * a helper class that encapsulates a pending photowrite
 */
@Deprecated
public class PendingPhotowrite implements Serializable {
    /**
     * the pending photowrite
     */
    Photowrite photowrite;

    /**
     * Starts at -1 and is never reassigned within this class.
     */
    long queuedAt = -1;
}
