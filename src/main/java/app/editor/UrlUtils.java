/*
 * Builds URLs as Parser results instead of throwing. It parses a single string, resolves a
 * relative string against a base, and exposes a reusable Function that wraps the single-string
 * form.
 */
package app.editor;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils
{

    /**
     * Catches every Exception, so a SecurityException from URL construction is also returned as an
     * error rather than thrown.
     */
    public static Parser<URL> toUrl(String url)
    {
        try {

			return Parser.of(newUrl(url));
			
        } catch (Exception e) {
        	
            return Parser.error(e);
        }
    }

    private static URL newUrl(String url) throws MalformedURLException, SecurityException {
		return new URL(url);
	}

    public static Parser<URL> toUrl(String protocol, String urlStr)
    {
        try {

			return Parser.of(new URL(newUrl(protocol), urlStr));
			
        } catch (MalformedURLException e) {
        	
            return Parser.error(e);
        }
    }

    /**
     * The url resolved against base, as text; the url unchanged when either cannot be parsed.
     */
    public static String resolve(String base, String url)
    {
        return toUrl(base, url).map(ToStrings.<URL>toStringFunction()).orElse(url);
    }

    public final static Function<String, Parser<URL>> urlFunction = new Function<String, Parser<URL>>() {

        public final Parser<URL> apply(String _arg)
        {
            return toUrl((String)_arg);
        }

    }
;

}
