/*
 * Fetches and parses an oEmbed response for a page URL. fetchOEmbed builds the request URL from
 * the provider endpoint, the encoded page URL and extra format parameters. It then chains loading,
 * content-type parsing and oEmbed parsing as Parser steps, and a video result gets its url rebuilt
 * against the request URL. The class also registers a host test with HttpFilterRegistry when it is
 * initialised.
 */
package app.editor;

import java.net.URI;
import java.net.URL;
import java.util.List;

public final class OEmbedLoader {

    public static Parser<OEmbedResult> fetchOEmbed(URL oEmbedUrl, String url, List<HtmlAttribute<String, String>> formats) {
        // Keeps any query the endpoint already has. An endpoint without a query gets "?url=...",
        // while one carrying "a=1" gets "&url=...".
        int suffix = StringUtils.isEmpty(oEmbedUrl.getQuery()) ? '?' : '&';

        // The char cast matters: appending the int directly would insert its numeric code instead
        // of '?' or '&'. Each format pair is then added as "&name=value".
        final Parser parser = UrlUtils.toUrl(oEmbedUrl.toExternalForm()
                    + (char) suffix + "url="
                    + UrlResolver.encode(url, CharsetConstants.UTF8)
                    + Strings.joinToString(formats, queryParamFormatter)).
                expect("Invalid oEmbed URL:");

        // Photo, link and rich results pass through mapVideo rebuilt unchanged. For a video, the
        // url is replaced by OEmbedUrls.build applied to the request URL and the original url, and
        // the original url is kept when no request URL is available.
        return parser.flatMapParser(HttpClientManager.responseLoader).flatMapParser(OEmbedResponses.responseParser).
                flatMapParser(OEmbed.parser).map(new Function<OEmbedResult, OEmbedResult>() {
            @Override
            public OEmbedResult apply(OEmbedResult oEmbedResult) {
                return oEmbedResult.mapVideo(new BiFunction<OEmbedVideo, OEmbedMeta, OEmbedResult>() {
                    @Override
                    public OEmbedResult apply(final OEmbedVideo oEmbedVideo, OEmbedMeta oEmbedMeta) {
                        return OEmbedResult.ofVideo(
                                oEmbedVideo.withUrl((String) parser.map(new Function<URL, String>() {
                            @Override
                            public String apply(URL resolvedOEmbedUrl) {
                                return OEmbedUrls.build(resolvedOEmbedUrl.toExternalForm(), oEmbedVideo.url);
                            }
                        }).orElse(oEmbedVideo.url)), oEmbedMeta);
                    }
                });
            }
        });
    }

    private static final Function<HtmlAttribute<String, String>, String> queryParamFormatter
            = new Function<HtmlAttribute<String, String>, String>() {
        @Override
        public String apply(HtmlAttribute<String, String> param) {
            return new StringBuilder("&").append(param.first).append('=').append(param.second).toString();
        }
    };

    private static Function<URI, Boolean> isYoutubeHost = new Function<URI, Boolean>() {
        @Override
        public Boolean apply(URI uri) {
            if (uri != null) {
                final String host = uri.getHost();
                if (host != null && host.contains("youtube.co")) {
                    return true;
                }
            }
            return false;
        }
    };

    static {
        // This block sits after isYoutubeHost because static initialisers run in textual order.
        // Placed earlier, it would register the field while it is still null.
        HttpFilterRegistry.instance().register(isYoutubeHost);
    }
}
