package com.lorvoria.editlive.custom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** HTTP headers handed between the editor and its host, in the order added. */
public class HTTPHeaders {

  /**
   * A list of pairs, not a map, so repeated names and their order survive.
   */
  private final List<String[]> headers = new ArrayList<String[]>();

  /** Each header as a {name, value} pair; a header with several values comes once per value. */
  public Iterable<String[]> getHeaders() {
    // A read-only view; headers added later show through it.
    return Collections.unmodifiableList(headers);
  }

  public void addRequestHeader(final String name, final String value) {
    headers.add(new String[] { name, value });
  }
}
