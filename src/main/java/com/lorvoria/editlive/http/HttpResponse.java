package com.lorvoria.editlive.http;

import java.io.InputStream;
import java.util.List;

/** The status, headers and body of one HTTP (or local URL) response. */
public interface HttpResponse {

  InputStream getInputStream();

  int getResponseCode();

  String getResponseMessage();

  /** The charset name the body is decoded with. */
  String getCharset();

  /** True when the server answered 304 Not Modified. */
  boolean isNotModified();

  /** The header's value, several values joined by ", "; null when the header is missing. */
  String getResponseHeader(String name);

  /**
   * Each value separately; getResponseHeader gives them joined.
   */
  List<String> getResponseHeaders(String name);

  List<String> getResponseHeaderNames();

  /** The body decoded with {@link #getCharset()}. */
  String getResponseBody();
}
