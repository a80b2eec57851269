package com.pelvidor.api;

import java.io.File;

/**
 * This interface describes the platform-specific application's file system, as seen by the SDK.
 * It is provided to the SDK by the application so that the SDK may locate the platform-specific
 * directory for it's serialized metadata, without compromising the platform- and
 * application-specifity of the location.
 */
public interface PersistentFileSystem {

    /**
     * Returns the File handle representing the physical location for the given "directoryName"
     * within it's namespace.
     *
     * @param directoryName The name (not including the path) of the directory with the namespace of the client application.
     * @return The File handle representing the physical location for the given "directoryName" within it's namespace.
     */
    public File getDir(String directoryName);
}
