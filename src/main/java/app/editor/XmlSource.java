package app.editor;

import java.net.URL;

/** Where a page is fetched from by URL, with the status of that fetch (HttpClientManager). */
public interface XmlSource {

  /** The text at the URL, or null when the request failed. */
  String getXMLString(URL url);

  /** The status line of the last request, e.g. "404 Not Found". */
  String getResponseStatus();
}
