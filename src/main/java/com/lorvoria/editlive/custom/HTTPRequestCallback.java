package com.lorvoria.editlive.custom;

/** Lets the host add headers to the editor's uploads and see the server's answers. */
public interface HTTPRequestCallback {

  /** The headers to send with the upload of the given local file. */
  HTTPHeaders getRequestHeaders(String localPath);

  /** The response headers and body of an upload. */
  void setResponse(HTTPHeaders headers, String body);
}
