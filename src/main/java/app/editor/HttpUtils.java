/*
 * Static helpers for the HTTP code. They parse authentication challenge headers into challenge and
 * credentials-dialog objects, derive a cache expiry date from Expires and Cache-Control, and hand
 * a response body to a request callback as text. They also make small checks on content types,
 * HTML-looking streams and the upload field name. The class has no mutable state of its own, only
 * a logger, a shared date format and two content-type predicates.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * HTTP utility methods.
 */

public class HttpUtils {

	private static final Log log = LogFactory.getLog(HttpUtils.class);

	public static final HttpDateFormat httpDateFormat = HttpDateFormat.of("EEE, dd MMM yyyy HH:mm:ss z");

	/**
	 * True for any media type starting with "image/", for example "image/png"; the test is
	 * case-sensitive.
	 */
	public static final Function<NonEmptyString, Boolean> IS_IMAGE_TYPE = new Function<NonEmptyString, Boolean>() {
		@Override
		public final Boolean apply(NonEmptyString source) {
			return source.toString().startsWith("image/");
		}
	};

	/**
	 * Exact match, so a value with parameters appended, such as a charset, does not count.
	 */
	public static final Function<NonEmptyString, Boolean> IS_JAR_TYPE = new Function<NonEmptyString, Boolean>() {
		@Override
		public final Boolean apply(NonEmptyString source) {
			return source.toString().equals("application/java-archive");
		}
	};

	private HttpUtils() {}

	/**
	 * Parses the authorization value from the header found within a WWW-Authenticate header.
	 * If no quoted value is found, then the raw value is returned.
	 */
	public static String parseAuthValue(String header) {
		if (header == null) {
			return null;
		}
		// Example: Basic realm="files" splits on '=' into Basic realm and "files"; the second
		// token is taken and its quotes stripped, giving files. With a=b=c the result is b, since
		// a further '=' ends the token.
		StringTokenizer tokenizer = new StringTokenizer(header, "=");
		// Only the part after the first '=' is used, or the whole header when there is no '='.
		String wwwauth = tokenizer.nextToken().trim();
		if (tokenizer.hasMoreTokens()) {
			wwwauth = tokenizer.nextToken().trim();
		}

		int start = wwwauth.indexOf('\"');
		int end = wwwauth.lastIndexOf('\"');

		// Stripping needs at least one character between the first and last quote; with no quotes,
		// a single quote, or "" the value is returned unchanged.
		if ((start + 1) < end) {
			wwwauth = wwwauth.substring(start + 1, end);
		}

		return wwwauth;
	}

	/** Attempts to synthesize an <code>AuthChallenge2</code> from the given <code>ResponseHeaders</code>
	 * @return an <code>AuthChallenge2</code> object from the <code>ResponseHeaders</code>, or
	 * null for a 304 response or a missing authenticate header.
	 */
	public static AuthChallenge2 createAuthChallenge(final int responseCode,
													final ResponseHeaders responseHeaders,
													final Defaults defaults, final URL url) {
		String directive = null;
		boolean isProxyRequest = false;
		// Any code other than 304, 401 or 407 skips the switch, so an AuthChallenge2 is still
		// built, with a null directive and isProxyRequest false.
		switch(responseCode) {
			case 304:
				return null;

			case 401:
				final NamedValue wwwAuth = responseHeaders.getHeader("WWW-Authenticate");
				if (wwwAuth == null) {
					return null;
				}
				directive = wwwAuth.getValue();
				break;

			case 407:
				final NamedValue proxyAuth = responseHeaders.getHeader("Proxy-Authenticate");
				if (proxyAuth == null) {
					return null;
				}
				directive = proxyAuth.getValue();
				isProxyRequest = true;
				break;
		}

		final String proxyHost = responseHeaders.getHost();
		return new AuthChallenge2(defaults, url, directive, isProxyRequest, proxyHost);
	}

	public static ResourceLocator createChallenge(final int type, final DavResource registry, final Repository credential) {
		String currentChallenge = parseAuthValue(registry.getAuthHeader());
		String authString = "";
		// NTLM detection is a case-insensitive substring test on the auth header.
		boolean isWindowsChallenge =  registry.getAuthHeader() != null && registry.getAuthHeader().toLowerCase().contains("ntlm");
		final String host = credential.getUrl().getHost();
		// For types other than 401 and 407, the challenge stays the parsed auth header and
		// authString stays empty.
		switch (type) {
			case 401:
				if (isWindowsChallenge) {
					try {
						currentChallenge = registry.getNtlmChallenge();
					} catch (final MalformedURLException e) {
						// A malformed URL while fetching the NTLM challenge leaves no challenge.
						currentChallenge = null;
					}
				} else {
					currentChallenge = parseAuthValue(registry.getAuthHeader());
				}
				authString = Messages.getMessage(207, credential.getName());
				break;
			case 407:
				if (isWindowsChallenge) {
					currentChallenge = registry.getProxyAuthHeader();
				} else {
					currentChallenge = parseAuthValue(registry.getAuthHeader());
				}
				authString = Messages.getMessage(304, registry.getProxyAuthHeader());
				break;
		}
		// A null or blank description selects the shorter constructor, without description and
		// vendor.
		if (credential.getDescription() == null || credential.getDescription().trim().isEmpty()) {
			return new ResourceLocator(host, currentChallenge, authString,
						isWindowsChallenge);
		}
		return new ResourceLocator(host, currentChallenge, authString,
					isWindowsChallenge, credential.getDescription(), credential.getVendor());
	}

	public static CredentialsDialog createCookie(final Store store, final String challenge, String title)
	{
		CredentialsDialog cookie = new CredentialsDialog(challenge, title);
		// Only a LoaderFactory store pre-fills the dialog; the domain is filled only for a
		// DomainLoaderFactory and is empty otherwise.
		if (store != null && store instanceof LoaderFactory) {
			String defaultUsername = ((LoaderFactory)store).username;
			String defaultPassword = ((LoaderFactory)store).password;
			String defaultDomain = "";
			if(store instanceof DomainLoaderFactory){
				defaultDomain = ((DomainLoaderFactory) store).domain;
			}
			cookie.setCredentials(defaultUsername, defaultPassword, defaultDomain);
		}
		return cookie;
	}

    public static Date parseCacheExpiry(HttpResponseBody request) {
		// Local-protocol URLs on this request type get no expiry.
		if (request instanceof OracleConditionalRequest
				&& UrlResolver.isLocalProtocol(((OracleConditionalRequest) request).getUrl().getProtocol()))
		{
			return null;
		}

		Date date = null;
		final List<String> cacheControls = request.getResponseHeaders("Cache-Control");
		final String dateStr = request.getResponseHeader("Expires");

		if (dateStr != null) {
			try {
				// The value is lower-cased before parsing; a parse failure is only logged and
				// leaves date null.
				date = httpDateFormat.parse(dateStr.toLowerCase());

				// an expiry date that has already passed yields no expiry date
				if (date.before(new Date())) {
					// A past Expires date returns null at once, so a Cache-Control max-age is not
					// consulted.
					return null;
				}
			} catch (Exception e) {
				log.debug("Exception encountered attempting to parse expiration date from HTTP headers", e);
			}
		}

		// The first header with a parsable max-age wins over a future Expires date. For example,
		// "public, Max-Age=3600" is lower-cased, the text after "max-age=" up to the next comma or
		// the end is "3600", and the result is now plus 3,600,000 ms. A value with a leading
		// space, such as " 60", fails Integer.parseInt, is logged, and the next header is tried.
		for (final String cacheControl : cacheControls) {
			final String cacheCtlData = cacheControl.toLowerCase();
			String maxAgeStr = null;

			int start = cacheCtlData.indexOf("max-age=");
			if (start >= 0) {
				start += "max-age=".length();
				int end = cacheCtlData.indexOf(',', start);
				if (end < 0) {
					end = cacheCtlData.length();
				}
				maxAgeStr = cacheCtlData.substring(start, end);
			}

			if (maxAgeStr != null) {
				try {
					int maxAge = Integer.parseInt(maxAgeStr);
					// The long multiplier keeps large max-age values from overflowing int
					// arithmetic.
					return new Date(System.currentTimeMillis() + (maxAge * 1000L));
				} catch (Exception e) {
					log.debug("Exception encountered attempting to parse Cache-Control date from HTTP headers", e);
				}
			}
		}

		if (date != null) {
			return date;
		}

		return null;
	}

    public static void deliverBody(HttpResponseBody response, HTTPHeaders headers, HTTPRequestCallback callback) {
		try {
			final byte[] content = response.getBody();
			// A null body, like an IOException, leaves the callback uncalled.
			if (content != null) {
				final String charSet = response.getCharset();
				String responseBody;
				try {
					// Decodes using the charset name that the response reports.
					responseBody = new String(content, charSet);
				} catch (UnsupportedEncodingException e) {
					// If we have an unknown character set, then just use the system encoding.
					responseBody = new String(content);
				}
				callback.setResponse(headers, responseBody);
			}
		} catch (IOException e) {
			log.error("Failed to retrieve body content.", e);
		}
    }

    public static String getContextKey(EditorContext context) {
		Preconditions.checkNotNull(context);
		return context.getConfig().getUploadFileFieldName();
	}

    public static boolean looksLikeHtml(InputStream in) throws IOException {
        // Peeks only when bytes are available and mark/reset is supported, otherwise it returns
        // false without reading. The mark and reset leave the caller reading from the first byte.
        if (in.available() > 0 && in.markSupported()) {
            in.mark(1);

            int firstChar = in.read();

            in.reset();

            // Only a leading '<' counts, so whitespace before it gives false.
            if (firstChar == '<') {
                log.error("Detected an image that looks suspiciously like HTML. The server is probably returning 200 OK instead of 404 NOT FOUND.");
                return true;
            }
        }
        return false;
    }

    public static Collection<Property> toCollection(MultiStatusResponse.ResponseBase responseBase) {
    	// A null base gives an empty list rather than null.
    	if (responseBase == null) {
    		return Collections.emptyList();
    	}
    	return responseBase.getProperties();
    }
}
