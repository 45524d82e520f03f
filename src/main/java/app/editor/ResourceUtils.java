/*
 * Loads classpath resources relative to a class and turns a missing resource into a
 * FileNotFoundException naming both the class and the resource. It can also read a whole resource
 * as UTF-8 text through StreamUtils.
 */
package app.editor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public final class ResourceUtils
{

    public static InputStream openResource(Class<?> clazz, String name)
        throws FileNotFoundException
    {
        InputStream stream = clazz.getResourceAsStream(name);
        if(stream == null)
            throw new FileNotFoundException("Cannot find resource: " + clazz.getCanonicalName() + ":" + name);
        else
            return stream;
    }

    /**
     * The resource stream is closed by StreamUtils.readBytes once it has been read.
     */
    public static String readResourceText(Class<?> clazz, String resourceName)
        throws IOException
    {
        Charset charset = Charset.forName("utf-8");
        InputStream inputStream = openResource(clazz, resourceName);
        return StreamUtils.readString(inputStream, charset);
    }

}
