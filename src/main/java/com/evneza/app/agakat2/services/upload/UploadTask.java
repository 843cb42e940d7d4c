/*
 * Unit of upload work whose retryCount selects its retry delay.
 */
package com.evneza.app.agakat2.services.upload;

public abstract class UploadTask implements Runnable {
    public int retryCount = 0;

    /**
     * Выполняет задачу.
     */
    public abstract void execute();
}
