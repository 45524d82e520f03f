/*
 * Turns the buffered body of an HttpResponseBody into a String, returning null when the body
 * cannot be read.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads the body from a HttpResponseBody and converts it into text using the charset obtained from the response
 */
public class TextBodyReader
{
    private static final Log log = LogFactory.getLog(TextBodyReader.class);

    private final HttpResponseBody response;


    public TextBodyReader(HttpResponseBody response)
    {
        this.response = response;
    }


    public final String readText()
    {

        byte[] body;
        try
        {
            body = response.getBody();
        }
        catch (IOException e)
        {
            log.error("Failed to read from text stream.",e);
            return null;
        }


        // With no body, a 2xx code means empty text, so 204 gives ""; any other code, such as 304
        // or 404, gives null.
        if (body == null) {
            if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
                return "";
            }
            return null;
        }


        try
        {
            // Decodes with the response's charset name; if the runtime does not support it, the
            // fallback below uses the platform default charset.
            return new String(body, response.getCharset());
        }
        catch (UnsupportedEncodingException e)
        {
            log.error("Unsupported character set when downloading text.",e);
        }

        return new String(body);
    }

}
