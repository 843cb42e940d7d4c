/*
 * Contract for upload sources that the service starts, stops and polls for tasks.
 */
package com.evneza.app.agakat2.services.upload;

import java.util.List;

public abstract class UploadPlugin {
    public abstract void start(UploadService uploadService);

    public abstract void stop();

    public abstract int getTaskCount();

    public abstract List<UploadTask> getTasks();
}
