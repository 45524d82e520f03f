/*
 * Picks a body parser from a content-type value by substring match and runs it on the
 * HttpResponseBody given at construction.
 */
package app.editor;

import org.w3c.dom.Element;

final class ContentTypeParser implements Function<String, Parser<Either<Element, JsonValue>>> {

    private HttpResponseBody response;

    ContentTypeParser(HttpResponseBody response) {
        this.response = response;
    }

    @Override
    public Parser<Either<Element, JsonValue>> apply(String contentType) {
        // JSON is checked before XML, so "application/json; charset=utf-8" takes the JSON branch.
        // JSON results go on the good side of the Either and XML on the bad side. Any value
        // without "/json" or "/xml" fails, and the message quotes the header.
        if (contentType.contains("/json")) {
            return JsonParsers.parse(response.getResponseBody()).map(Either.<Element, JsonValue>good());
        } else if (contentType.contains("/xml")) {
            return XmlParsers.parse(response.getResponseBody()).map(Either.<Element, JsonValue>bad());
        } else {
            return Parser.fail("Unknown content-type header '" + contentType + "'");
        }
    }
}
