/*
 * Maps an HTTP status code to a parse result: the stored response for codes 200 to 299, otherwise
 * a failure whose message is the code.
 */
package app.editor;

/**
     * Checks the response code has a value in the correct range
     */
    final class ResponseStatusMapper implements Function<Integer, Parser<HttpResponseBody>> {

        private HttpResponseBody response;

        ResponseStatusMapper(HttpResponseBody response) {
            this.response = response;
        }

        @Override
        public final Parser<HttpResponseBody> apply(Integer input) {
            // Example: 204 gives the response, while 304 and 500 give failures "304" and "500".
            if (input >= 200 && input < 300) {
                return Parser.of(response);
            } else {
                return Parser.fail(String.valueOf(input));
            }
        }
    }
