/*
 * Fetches URLs over whichever HttpLayer HttpLayerManager reports, and serves the typed getters
 * (string, XML string, image, stream, jar) from ContentCache, revalidating expired entries with a
 * conditional GET. Every request method passes the URL through UrlFixer, picks a request class by
 * layer, and stores the result in the response field. getResponseStatus, getCharset and
 * getResponseHeader then read that field, so they describe only the latest request made on this
 * instance. Cookies and the URL callback are static and shared by all instances, and initialize
 * re-sends the stored cookies. getImageAsync hands work to HttpImageLoadTask, which calls back
 * into getImage on the same instance, while fetchAsync wraps a plain fetch with
 * ResponseStatusMapper.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.cache.CachedItem;
import com.lorvoria.cache.ContentCache;
import com.lorvoria.cache.ContentConverter;
import com.lorvoria.cache.IdentityContentConverter;
import com.lorvoria.cache.ImageConverter;
import com.lorvoria.cache.JarFileConverter;
import com.lorvoria.cache.StringConverter;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.custom.HTTPUrlCallback;
import com.lorvoria.editlive.http.HttpResponse;
import com.lorvoria.editlive.http.layer.HttpLayer;
import com.lorvoria.editlive.http.layer.HttpLayerManager;
import com.lorvoria.editlive.http.manager.NameValuePair;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.image.ImageCallback;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

/** Downloads, parses, and caches HTTP responses. */
public class AsyncImageLoader implements HttpImageManager, HttpInputStreamManager, HttpJarManager, HttpTextManager, HttpManagerInfo {

    /**
     * Adapts fetchAsync to a Function so that a URL can be mapped to a pending parsed response.
     */
    public static final Function<URL, Parser<HttpResponseBody>> responseLoader = new Function<URL, Parser<HttpResponseBody>>() {
        @Override
        public final Parser<HttpResponseBody> apply(URL source) {
            return fetchAsync(source);
        }
    };

    /**
     * Uses a fresh loader, so its response field is not shared with other callers. The status
     * future goes through ResponseStatusMapper, which gives the response for a 2xx code and a
     * failure carrying the code otherwise; for example, 404 gives a failure with message "404". An
     * exception while building the request becomes Parser.error instead of propagating.
     */
    public static Parser<HttpResponseBody> fetchAsync(URL url) {
        try {
            final HttpResponseBody response = new AsyncImageLoader().fetch(url);
            return response.getStatusFuture().flatMapParser(new ResponseStatusMapper(response));
        } catch (Exception e) {
            return Parser.error(e);
        }
    }

	static final Log log = LogFactory.getLog(AsyncImageLoader.class);

    /**
     * Latest response built by any request method on this instance; each call replaces it, and the
     * status, charset and header getters read it.
     */
    private HttpResponseBody response;
	private ContentCache cache;
	/**
	 * Static, so one callback is shared by every loader.
	 */
	private static HTTPUrlCallback urlCallback;

    /**
     * Remembered by setCookies so that initialize can apply the same cookies again later.
     */
    private static String cookieData;
    private static String cookieDomain;
	private EditorContext context;

	/**
	 * Leaves context null, so postFile(URL, File) rejects a loader built this way; use the
	 * EditorContext constructor for that upload.
	 */
	public AsyncImageLoader() {
		this(ContentCache.getInstance());
	}

	public AsyncImageLoader(EditorContext context) {
		this();
		this.context = context;
	}

	private AsyncImageLoader(ContentCache cache) {
	    this.cache = cache;
	}

	/**
	 * Re-applies any stored cookie data and logs the active HTTP layer manager.
	 */
	public static void initialize() {
		// Runs only after setCookies has stored data; the stored domain and data are then sent
		// again through the current layer.
		if (cookieData != null) {
			setCookies(cookieDomain, cookieData);
		}

		log.debug("Using '" + HttpLayerManager.getManager() + "' HTTP layer manager.");
	}

	public static void setUrlCallback(HTTPUrlCallback aUrlCallback) {
		urlCallback = aUrlCallback;
	}

	public static HTTPUrlCallback getUrlCallback() {
		return urlCallback;
	}

	/**
	 * Sets the cookie data sent with requests.
	 * @param cookieData cookie data as semicolon-separated name=value pairs
	 */
	public synchronized static void setCookies(String domain, String cookieData) {
    	cookieDomain = domain;
		AsyncImageLoader.cookieData = cookieData;
		// For the HttpLayer checked first, the raw string goes to AbstractHttpConnection unparsed;
		// for any other layer it is split here into Cookie objects.
		if (isOracleLayer()) {
			AbstractHttpConnection.setCookies(
				domain, cookieData);
		} else {
			try {
				// Data without any '=' is rejected as a whole, and nothing is sent.
				if (cookieData.indexOf('=') >= 0) {
					ArrayList cookies = new ArrayList();

					// Example: "a=1; b=x=y" gives tokens "a=1" and " b=x=y", which become cookies
					// a=1 and b=x=y, since only the first '=' splits key from value and both sides
					// are trimmed.
					StringTokenizer tokenizer = new StringTokenizer(cookieData, ";");

					while (tokenizer.hasMoreTokens()) {
						String cookieItem = tokenizer.nextToken();
						int equalsPosition = cookieItem.indexOf('=');

						if (equalsPosition < 0) {
							log.warn("Invalid cookie, ignoring.");
							continue;
						}

						String key = cookieItem.substring(0, equalsPosition).trim();
						String value = cookieItem.substring(equalsPosition + 1).trim();

						// Each cookie gets the given domain and path "/".
						cookies.add(new Cookie(domain, key, value, "/"));
					}

					Cookie[] cookieArray =
						(Cookie[]) cookies.toArray(new Cookie[cookies.size()]);

					// Cookies go to the request of the shared Defaults.session rather than to a
					// request owned by this loader.
					HttpRequest request = Defaults.session.getRequest();
					request.addCookies(cookieArray);
					request.flush();
				} else {
					log.error("Invalid cookie data.");
				}
			} catch (Exception e) {
				// Any failure on this branch, including a null cookieData, is logged as a warning
				// and not rethrown.
				log.warn("Failed to set cookie.", e);
			}
		}
	}

    /**
     * The callback runs through SwingTasks.runLater instead of directly on the calling thread.
     */
    public static void notifyImageLoaded(final ImageCallback callback, final Image image, final boolean error) {
        SwingTasks.runLater(new SideEffect() {
            @Override
            public final void runEffect() {
                callback.imageLoaded(image, error);
            }
        });
    }

    /**
     * Plain unconditional GET with no last-modified date and no extra headers; returns the
     * response field that sendRequest just set.
     */
    private HttpResponseBody fetch(URL src) {
        sendRequest(src, null, Collections.<NameValuePair>emptyList());
        return response;
    }

	@Override
	public HttpResponse get(URL src) {
		return fetch(src);
	}

	@Override
	public HttpResponse get(URL src, List<NameValuePair> requestHeaders) {
		sendRequest(src, null, requestHeaders);
		return response;
	}

	@Override
	public HttpResponse post(URL src, String content,
			NameValuePair... requestHeaders) {
		// The varargs headers become a list, and the form parameters are empty.
		return post(src, content, Arrays.asList(requestHeaders), Collections
				.<NameValuePair> emptyList());
	}

	@Override
	public HttpResponse post(URL src, String data, List<NameValuePair> headers,
			List<NameValuePair> params) {
		// As in every request method here, the URL is fixed with the dialog URL-fix setting before
		// the layer check.
		URL fixedSource = UrlFixer.fixUrl(src, DialogConstants.URL_FIX_SETTING);
		if (isOracleLayer()) {
			response = new FormPostConnection(context, fixedSource, params, headers);
		} else {
			// Any layer other than the one checked first gets FormPostCallback on the shared
			// session; the warning is logged only when that layer is not HTTPCLIENT.
			warnIfNotHttpClient();
			response = new FormPostCallback(context, fixedSource, Defaults.session, data, headers, params);
		}
		return response;
	}

	@Override
	public HttpResponse postFile(URL src, File file) {
		// With this overload, the file goes in the upload field the context's config names.
		// getContextKey rejects a null context.
		sendPostFile(context, src, file, HttpUtils.getContextKey(context), Collections.<NameValuePair>emptyList(),
				Collections.<NameValuePair>emptyList());
		return response;
	}

	@Override
	public HttpResponse postFile(URL url, File file, String requestBody,
			List<NameValuePair> requestHeaders,
			List<NameValuePair> formVariables) {
		// The argument order differs from sendPostFile's, where form variables come before request
		// headers.
		sendPostFile(context, url, file, requestBody, formVariables, requestHeaders);
		return response;
	}

	@Override
	public HttpResponse putFile(URL url, File file) {
		return sendPut(url, file, Collections.<NameValuePair>emptyList(),
				Collections.<NameValuePair>emptyList());
	}

    /**
     * Sends a PUT request uploading the file.
     */
    public final HttpResponse sendPut(
        URL src,
        File file,
        List<NameValuePair> requestHeaders,
        List<NameValuePair> formVariables) {
        URL fixedSource = UrlFixer.fixUrl(src, DialogConstants.URL_FIX_SETTING);
        // There is no layer check: a PUT always goes through FileUploadCallback on the shared
        // session.
        response = new FileUploadCallback(context, fixedSource, Defaults.session, file, requestHeaders, formVariables);
        return response;
    }

	/**
	 * Fetches the URL content.
	 */
	private void sendRequest(URL src, Date lastModDate, List<NameValuePair> requestHeaders) {
		// A null lastModDate gives an unconditional request; a non-null one makes it conditional,
		// so the server may answer not-modified.
		URL fixedSource = UrlFixer.fixUrl(src, DialogConstants.URL_FIX_SETTING);
		if (isOracleLayer()) {
			response = new OracleConditionalRequest(fixedSource, lastModDate, false, requestHeaders);
		} else if (isHttpClientLayer()) {
			response = new ConditionalRequest(fixedSource, Defaults.session, lastModDate, requestHeaders);
		} else {
			log.warn("Invalid HTTP layer manager specified.  Using default.");
			response = new ConditionalRequest(fixedSource, Defaults.session, lastModDate, requestHeaders);
		}
	}

	@Override
	public String getXMLString(URL url) {
		// The boolean passed to StringConverter is the only difference from getString.
		return getConverted(url, String.class, new StringConverter(true));
	}

	@Override
	public String getString(URL url) {
		return getConverted(url, String.class, new StringConverter(false));
	}

	@Override
	public Image getImage(URL url) {
		return getConverted(url, Image.class, new ImageConverter());
	}

	@Override
	public InputStream getInputStream(URL url) {
		return getConverted(url, InputStream.class, new IdentityContentConverter());
	}

	@Override
	public JarFile getJarFile(URL url) {
		return getConverted(url, JarFile.class, new JarFileConverter());
	}

	@Override
	public void getImageAsync(URL url, final ImageCallback callback) {
		// The task runs outside this call and calls getImage on this loader, so it also replaces
		// this instance's response field when it runs.
		TaskScheduler.schedule(new HttpImageLoadTask(this, url, callback));
	}

	@Override
	public final String getResponseStatus() {
		// Empty before any request; otherwise the code and message are joined by a space, for
		// example "404 Not Found".
		return response == null ? "" :
			response.getResponseCode() + " " + response.getResponseMessage();
	}

	@Override
	public final String getCharset() {
		// Before any request, falls back to the JVM's file.encoding property.
		return response == null ? System.getProperty("file.encoding") :
            response.getCharset();
	}

	@Override
	public final String getResponseHeader(String key) {
		// There is no null check, so call this only after a request method has set response.
		return response.getResponseHeader(key);
	}

    private void sendPostFile(EditorContext context, URL url, File file, String data,
			List<NameValuePair> params, List<NameValuePair> headers) {
		final URL fixedUrl = UrlFixer.fixUrl(url, DialogConstants.URL_FIX_SETTING);
		if (isOracleLayer()) {
			this.response = new FormPostConnection(
				context, fixedUrl, file, data, headers, params);
		} else {
			warnIfNotHttpClient();
			this.response = new FormPostCallback(
				context, fixedUrl, Defaults.session, file, data, headers, params);
		}
	}

	private static void warnIfNotHttpClient() {
		if (!isHttpClientLayer()) {
			log.warn("Invalid HTTP layer manager specified.  Using default.");
		}
	}

	private static boolean isOracleLayer() {
		return HttpLayerManager.getManager().equals(HttpLayer.ORACLE);
	}

	private static boolean isHttpClientLayer() {
		return HttpLayerManager.getManager().equals(HttpLayer.HTTPCLIENT);
	}

	/**
	 * Cache lookup order: a valid, unexpired entry is returned with no network call. An expired
	 * entry with a positive last-modified time leads to a conditional GET with that date. An
	 * expired entry without such a time, or one whose data is missing, is downloaded in full. The
	 * cached entry is passed on in every case, so a not-modified reply can reuse it.
	 */
	private <T> T getConverted(URL src, Class<T> type, ContentConverter<T> converter) {
		Date lastModDate = null;

        final CachedItem<?> cached = cache.getCachedItem(src);
		try {
			if (cached != null) {
				if (cached.isDataValid()) {
					if (!cached.isExpired()) {
						return readCached(src, cached, type);
					}

					// Example: a last-modified value of 0 means no usable date, so lastModDate
					// stays null and the request is unconditional.
					if (cached.getLastModified() > 0) {
						lastModDate = new Date(cached.getLastModified());

						if (log.isDebugEnabled()) {
				            log.debug("Cached object has expired, sending conditional get with date " + lastModDate);
						}
					} else {
				        log.debug("Cached object with invalid date has expired, redownloading " + src);
					}
				} else if (log.isDebugEnabled()) {
					log.debug("Cached data is missing, redownloading. URL: " + src + " cache file: "
							+ cached.getCacheFile());
				}
			}
		} catch (Throwable t) {
			// A failure while inspecting the entry does not stop the download; lastModDate is set
			// only if the failure came after it was assigned.
			log.error("Unable to read cached data, redownloading " + src);
			log.debug("Unable to read cached data: ", t);
		}

		return downloadAndConvert(src, type, converter, lastModDate, cached);
	}

    private <T> T downloadAndConvert(URL src, Class<T> type, ContentConverter<T> converter, Date lastModDate, CachedItem<?> cached) throws ThreadDeath {
        try {
            sendRequest(src, lastModDate, Collections.<NameValuePair> emptyList());

            if (cached != null && (response.isNotModified() || isContentLengthZero())) {
                log.debug("Cached object has not changed on the server, updating expiry date");

                // The new expiry comes from this response's headers; for example, max-age=60 moves
                // it a minute ahead, and parseCacheExpiry may give null.
                ContentCache.updateExpiry(cached, HttpUtils.parseCacheExpiry(response));

                // If the cached copy can no longer be read, download it again
                try {
                    return readCached(src, cached, type);
                } catch (NullPointerException npe) {
                    log.debug("Unable to read cache data, redownloading", npe);
                    // Removing the entry lets the recursive getConverted download afresh instead
                    // of reusing the unreadable entry.
                    cache.remove(src);

                    return getConverted(src, type, converter);
                }
            } else {
                // The converter decodes using the charset this response reports.
                converter.setCharset(response.getCharset());

                final Date expiredDate = HttpUtils.parseCacheExpiry(response);
                final InputStream in = response.getInputStream();
                // The stream and expiry date are handed to cache.put, and its result is returned
                // to the caller.
                return cache.put(src, in, converter, expiredDate);
            }
        } catch (Throwable e) {
            // Fatal errors are rethrown; anything else is logged and the getter returns null, so
            // callers of getImage, getString and the like must handle null.
            FatalErrors.rethrowIfFatal(e);
            log.error("Failed to read data when downloading from: " + src, e);
            return null;
        }
    }

    /**
     * Whether the response declares a Content-Length of zero.
     */
    private boolean isContentLengthZero() {
        // Example: "0" gives true, while a missing header or "512" gives false; an unparseable
        // value such as "abc" is logged and also gives false.
        try {
            final String cl = response.getResponseHeader("Content-Length");
            if (cl != null && Integer.parseInt(cl) == 0) {
                return true;
            }
        } catch (NumberFormatException nfex) {
            log.debug("Unable to parse content length response header");
        }
        return false;
    }

    private static <T> T readCached(URL src, CachedItem<?> cached, Class<T> objectType) throws IOException {
        final Object object = cached.getObject();

        // The debug line is skipped for local-protocol URLs.
        if (log.isDebugEnabled() && !UrlResolver.isLocalProtocol(src.getProtocol())) {
            log.debug("Using cached response for: " + src);
        }

        // The cached object is passed through Optionals.castOrNull with the requested type before
        // being returned.
        return Optionals.castOrNull(object, objectType);
    }

	@Override
	public HttpResponse headRequest(URL url) {
		final URL fixedUrl = UrlFixer.fixUrl(url, DialogConstants.URL_FIX_SETTING);

		// The layer checked first gets HeadRequest; HTTPCLIENT and any unknown layer get
		// SimpleUrlRequest on the shared session, with a warning in the unknown case.
		if (isOracleLayer()) {
			response = new HeadRequest(fixedUrl);
        } else if (isHttpClientLayer()) {
            response = new SimpleUrlRequest(fixedUrl, Defaults.session);
		} else {
			log.warn("Invalid HTTP layer manager specified.  Using default.");
            response = new SimpleUrlRequest(fixedUrl, Defaults.session);
		}

        return response;
    }
}
