package com.lorvoria.editlive.http.layer;

/** The two HTTP layers: the JDK URLConnection one and the client one with its own session. */
public enum HttpLayer {
  ORACLE,
  HTTPCLIENT
}
