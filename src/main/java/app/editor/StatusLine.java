/*
 * Holds the parsed status code and reason phrase of an HTTP response with the raw line they came
 * from, if there is one.
 */
package app.editor;

/** The first line of a response: "HTTP/1.1 200 OK". */
public final class StatusLine {

  private final int statusCode;
  private final String reasonPhrase;
  private final String line;

  public StatusLine(final int statusCode, final String reasonPhrase, final String line) {
    this.statusCode = statusCode;
    this.reasonPhrase = reasonPhrase;
    this.line = line;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getReasonPhrase() {
    return reasonPhrase;
  }

  @Override
  public String toString() {
    // Prefers the raw line as received; when it is null, builds one instead, so 404 with "Not
    // Found" gives "HTTP/1.1 404 Not Found".
    return line != null ? line : "HTTP/1.1 " + statusCode + " " + reasonPhrase;
  }
}
