/*
 * Describes a service by its endpoint URL and a URL pattern built from a wildcard scheme. create
 * checks both optional inputs through Parser and turns the scheme into a regular expression once.
 * matches then tests whole URLs against that expression.
 */
package app.editor;

import java.net.URL;
import java.util.regex.Pattern;

public final class EnabledService {

    /**
     * Wraps getEndpoint as a Function value for the Function-based helpers.
     */
    public static final Function<EnabledService, URL> endpointExtractor = new Function<EnabledService, URL>() {
         @Override
         public URL apply(EnabledService enabledService) {
             return enabledService.getEndpoint();
         }
    };

    /**
     * Fails with "Endpoint is invalid." when UrlUtils cannot turn the text into a URL.
     */
    private static final Function<String, Parser<URL>> endpointParser = new Function<String, Parser<URL>>() {
        @Override
        public Parser<URL> apply(String url) {
            return UrlUtils.toUrl(url).expect("Endpoint is invalid.");
        }
    };

    private final URL endpoint;
    private String schemePattern;

    private EnabledService(final URL endpoint, String schemePattern) {
        this.endpoint = endpoint;
        this.schemePattern = schemePattern;
    }

    /**
     * Both inputs are required. An absent endpoint or scheme gives a failed Parser with its own
     * message, and the endpoint text must also parse as a URL before zip builds the service.
     */
    public static Parser<EnabledService> create(Optional<String> endpoint, Optional<String> scheme) {
        return Parser.zip(
                Parser.ofOptional(endpoint, "Endpoint for media service was not defined")
                    .flatMapParser(endpointParser),
                Parser.ofOptional(scheme, "Scheme for media service was not defined"),
                new BiFunction<URL, String, EnabledService>() {
                    @Override
                    public EnabledService apply(URL endpoint, String scheme) {
                        return new EnabledService(endpoint, toSchemeRegex(scheme));
                    }
                });
    }

    public boolean matches(String url) {
        // String.matches must cover the whole URL. A pattern from scheme "a*b" accepts "axb" but
        // rejects both "ab" and "axbc".
        return url.matches(schemePattern);
    }

    public URL getEndpoint() {
        return endpoint;
    }

    static String toSchemeRegex(String scheme) {
        StringBuilder regex = new StringBuilder();
        StringBuilder quotable = new StringBuilder();

        // Each run of literal text is quoted so regex metacharacters such as '.' match themselves.
        // Each '*' flushes the pending run and becomes .+?, which needs at least one character;
        // "a.*" becomes \Qa.\E.+?.
        for (int i = 0; i < scheme.length(); i++) {
            if (scheme.charAt(i) == '*') {
                if (quotable.length() != 0) {
                    regex.append(Pattern.quote(quotable.toString()));
                }
                regex.append(".+?");
                quotable = new StringBuilder();
            } else {
                quotable.append(scheme.charAt(i));
            }
        }
        // Flushes the literal text after the last '*'. An empty scheme leaves the regex empty, and
        // that matches only the empty string.
        String quotableString = quotable.toString();
        if (!quotableString.isEmpty()) {
            regex.append(Pattern.quote(quotableString));
        }
        return regex.toString();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EnabledService{");
        sb.append("endpoint=").append(endpoint);
        sb.append(", scheme='").append(schemePattern).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is not an EnabledService, including null, is not equal.
        if (!(o instanceof EnabledService)) {
            return false;
        }
        EnabledService other = (EnabledService) o;
        // Compares the generated pattern text rather than the original scheme, together with the
        // endpoint through URL.equals.
        if (!(this.schemePattern.equals(other.schemePattern) && this.endpoint.equals(other.endpoint))) {
            return false;
        } else {
            return true;
        }
    }
}
