package app.editor;

/** The headers of a response, and the host that sent it. */
public interface ResponseHeaders {

  /** The header, several of one name joined by ", "; null when missing. */
  NamedValue getHeader(String name);

  /** The host the request went to: the proxy, when one was used. */
  String getHost();
}
