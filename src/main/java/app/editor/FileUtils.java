/*
 * Static helpers for files: copying one file's bytes to another, turning a File into a URL held in
 * a Parser result, and reading or dropping the text after the last dot of a name.
 */
package app.editor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileUtils
{

    static 
    {
        new Function<File, Parser<URL>>() {

            public final Parser<URL> apply(File _arg)
            {
                return FileUtils.toUrl((File)_arg);
            }

        };
        new Function<String, File>() {

            public final File apply(String _arg)
            {
                String path = (String)_arg;
                return new File(path);
            }

        };
    }

    /**
     * Streams source into dest through a 1024-byte buffer, creating or overwriting dest. The
     * nested finally blocks close the output before the input, and still close the input if
     * opening dest throws.
     */
    public static void copyFile(File source, File dest)
        throws IOException
    {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(source));
		try {
			BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(dest));
			try 
			{
	            byte buffer[] = new byte[1024];
	            for(int len = 0; (len = in.read(buffer)) > 0;)
	                out.write(buffer, 0, len);
			
			} 
			finally 
			{
	            out.close();
			}
		} 
		finally 
		{
			in.close();
		}
    }

    /**
     * A null file yields a failed Parser with a message instead of a NullPointerException;
     * otherwise the file is converted through its URI.
     */
    public static Parser<URL> toUrl(File file)
    {
        if(file == null)
            return Parser.fail("File was null");
        else
            return toUrlOrError(file);
    }

    private static Parser<URL> toUrlOrError(File file)
    {
        try {
            return Parser.of(file.toURI().toURL());
        } catch (MalformedURLException e) {
            return Parser.error(e);
        }
    }

    public static String getExtension(File file)
    {
        return getExtension(file.getName());
    }

    /**
     * Returns the text after the last dot, or an empty string if there is none. For example,
     * "a.tar.gz" gives "gz" and "name." gives an empty string.
     */
    public static String getExtension(String fileName)
    {
        int dotIndex = fileName.lastIndexOf('.');
        if(dotIndex == -1)
            return "";
        else
            return fileName.substring(dotIndex + 1);
    }

    /**
     * Drops the last dot and everything after it, so "a.tar.gz" becomes "a.tar"; a string with no
     * dot is returned as is.
     */
    public static String stripExtension(String s)
    {
        int index = s.lastIndexOf('.');
        return index >= 0 ? s.substring(0, index) : s;
    }

}
