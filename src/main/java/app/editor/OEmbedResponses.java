/*
 * Parses an HTTP response body as an oEmbed document chosen by its content-type header.
 */
package app.editor;

import org.w3c.dom.Element;

public final class OEmbedResponses {
    public static final Function<HttpResponseBody, Parser<Either<Element, JsonValue>>>
        responseParser = new Function<HttpResponseBody, Parser<Either<Element, JsonValue>>>() {
        @Override
        public Parser<Either<Element, JsonValue>> apply(HttpResponseBody response) {
            // The header value is lowercased before ContentTypeParser, whose checks match only
            // lowercase "/json" and "/xml". A missing header fails with its own message.
            return Parser.ofOptional(response.getHeaderValues("content-type"), "No content-type header found").
                flatMapOptional(NonEmptyString.parser).
                map(LowerCaseMappers.LOWERCASE).
                flatMapParser(new ContentTypeParser(response)).
                expect("Invalid oEmbed response:");
        }
    };
}
