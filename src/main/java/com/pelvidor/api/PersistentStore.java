package com.pelvidor.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * This class manages the SDK's metadata within the given file-system provided by and within
 * the namespace of the application.  The exportation/importation of serialized meta-data is
 * handled via currently naive serialization/deserialization algorithms.
 */
class PersistentStore
{
    /**
     * Stays null when either constructor argument is null, or when getDir returns null. Every
     * operation then does nothing and reports failure: null from importObject and false from the
     * others.
     */
    private File m_rootDir = null;

    /**
     * Instantiate an instance of the serializable metadata manager for the SDK using
     * the given file system and specified base directory name provided by the application.
     *
     * @param persistentFileSystem The application-specific file system made available to the SDK for persistent storage of configuration data, etc.
     * @param baseDirectoryName The application-specific directory name to contain the SDK's metadata.
     */
    public PersistentStore(PersistentFileSystem persistentFileSystem, String baseDirectoryName)
    {
        if (persistentFileSystem != null && baseDirectoryName != null)
        {
            m_rootDir = persistentFileSystem.getDir(baseDirectoryName);
        }
    }

    /**
     * Accessor for the current File handle associated with this instance, representing the current
     * physical location of the meta-data being managed by the SDK.
     *
     * @return The File handle representing the physical location of the metadata being managed by the SDK.
     */
    protected File getRootDir()
    {
        return m_rootDir;
    }

    /**
     * Attempt to deserialize an object associated with the provided fileName parameter and return it (or return null if there isn't any).
     *
     * @param fileName The name of the file to be imported, within the application's namespace.
     * @return The serializable meta-data that has been imported from the file, down-cast to the generic Object class.
     */
    protected Object importObject(final String fileName)
    {
        Object result = null;

        if (m_rootDir != null)
        {
            ObjectInput input = null;
            InputStream fileInputStream = null;

            try
            {
                // The file name is resolved inside the root directory given by the application's
                // file system.
                final File mapFile = new File(m_rootDir, fileName);
                fileInputStream = new FileInputStream(mapFile);
                final InputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                input = new ObjectInputStream(bufferedInputStream);

                // A missing file, unreadable data or an unknown class all end in the catch below
                // and return null. Callers cannot tell this apart from a file that stored a null.
                result = input.readObject();
            }
            catch (Exception e)
            {

            }
            finally
            {
                try
                {
                    // Closing the object stream also closes the buffered and file streams beneath
                    // it. Without one (an empty or corrupt file), the file stream is closed itself.
                    if (input != null)
                    {
                        input.close();
                    }
                    else if (fileInputStream != null)
                    {
                        fileInputStream.close();
                    }
                }
                catch (IOException ignore)
                {

                }
            }
        }

        return result;
    }

    /**
     * Attempt to serialize the given object and associate it with the provided fileName parameter.
     *
     * @param fileName The name of the file to be exported, within the application's namespace.
     * @param object The serializable meta-data to be exported to the file.
     * @return Whether the object was successfully serialized to the file, within the application's namespace.
     */
    protected boolean exportObject(final String fileName, Object object)
    {
        boolean result = false;

        if (m_rootDir != null)
        {
            ObjectOutput output = null;

            try
            {
                final File mapFile = new File(m_rootDir, fileName);
                // Opening the file truncates any existing contents at once. If writing then fails,
                // the earlier data is gone and false is returned.
                final OutputStream fileOutputStream = new FileOutputStream(mapFile);
                final OutputStream bufferOutputStream = new BufferedOutputStream(fileOutputStream);
                output = new ObjectOutputStream(bufferOutputStream);
                output.writeObject(object);
                result = true;
            }
            catch (Exception e)
            {

            }
            finally
            {
                try
                {
                    if (output != null)
                    {
                        output.close();
                    }
                }
                catch (IOException e)
                {
                    // Closing flushes the buffered data, so the file may be incomplete.
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Attempt to delete the file associated with the provided fileName parameter.
     *
     * @param fileName The name of the file to be deleted, within the application's namespace.
     * @return Whether the file associated with the fileName parameter was successfully deleted.
     */
    protected boolean removeObject(String fileName)
    {
        boolean result = false;

        if (m_rootDir != null)
        {
            try
            {
                final File mapFile = new File(m_rootDir, fileName);
                // delete returns false when the file does not exist, when it is a non-empty
                // directory, or when it could not be removed. A SecurityException is caught and
                // also gives false.
                result = mapFile.delete();
            }
            catch (Exception e)
            {

            }
        }

        return result;
    }
}
