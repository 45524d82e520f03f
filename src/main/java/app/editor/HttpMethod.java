package app.editor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/** A request of the client layer and, once {@link Defaults#execute} has sent it, its response. */
public interface HttpMethod extends ResponseHeaders {

  /** Sets a request header, replacing any of the same name. */
  void setHeader(String name, String value);

  /** The response body; read it before {@link #releaseConnection()}. */
  InputStream getResponseStream() throws IOException;

  List<? extends NamedValue> getHeaders();

  /** The status line; null before the request was sent. */
  StatusLine getStatusLine();

  int getStatusCode();

  String getStatusText();

  /** Frees the connection; the response body is no longer readable. */
  void releaseConnection();
}
