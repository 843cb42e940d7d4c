package com.evneza.app.agakat2.utils;

import android.support.v4.util.ArrayMap;

import com.evneza.app.dsglib.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counts who still uses a local file (a photo being shown or taken), so that a file the upload no
 * longer needs is deleted only once nobody shows it any more.
 */
public class FileManager {

    private static FileManager instance;

    private final Map<String, Integer> retainCounts = new ArrayMap<>();
    private final Set<String> pendingDeletes = new HashSet<>();

    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    public synchronized void retain(String path) {
        if (path == null) {
            return;
        }
        path = toFilePath(path);
        Integer count = retainCounts.get(path);
        // Example: two retains give 2, one release brings the count to 1, and a second release
        // removes the entry.
        retainCounts.put(path, count == null ? 1 : count + 1);
    }

    /**
     * The last release of a file whose deletion was deferred deletes it.
     */
    public synchronized void release(String path) {
        path = path == null ? null : toFilePath(path);
        Integer count = path == null ? null : retainCounts.get(path);
        // Releasing a path that was never retained, or one already fully released, is ignored, so
        // the count can never drop below zero.
        if (count == null) {
            return;
        }
        if (count > 1) {
            retainCounts.put(path, count - 1);
        } else {
            retainCounts.remove(path);
            // remove returns true only if deleteOrDefer marked the path while it was retained, so
            // the deferred delete runs exactly once.
            if (pendingDeletes.remove(path)) {
                delete(path);
            }
        }
    }

    /**
     * Deletes the file now, or at its last release while it is retained.
     */
    public synchronized void deleteOrDefer(String path) {
        if (path == null) {
            return;
        }
        path = toFilePath(path);
        // A retained path is only marked; marking it twice still leaves a single entry in the set.
        if (retainCounts.containsKey(path)) {
            pendingDeletes.add(path);
        } else {
            delete(path);
        }
    }

    /**
     * A "file://" URL and its plain path name the same file.
     */
    private static String toFilePath(String path) {
        return path.startsWith("file://") ? path.substring("file://".length()) : path;
    }

    private static void delete(String path) {
        File file = new File(path);
        // A file that is already gone is not an error; only a file that exists and cannot be
        // deleted is logged.
        if (file.exists() && !file.delete()) {
            Log.warn("AgakatApp", "[FileManager] Failed to delete " + path);
        }
    }
}
