/*
 * Creates a temporary file marked for deletion when the JVM exits and returns it as a Parser
 * result, or returns a failure holding the IOException's description.
 */
package app.editor;

import java.io.File;
import java.io.IOException;

public final class TempFiles
{

    public static Parser<File> createTempFile(String prefix, String suffix)
    {
        try {
            File tempFile = File.createTempFile(prefix, suffix);
            tempFile.deleteOnExit();
            return Parser.of(tempFile);
        } catch (IOException e) {
            return Parser.fail(Throwables.describe(e));
        }
    }

}
