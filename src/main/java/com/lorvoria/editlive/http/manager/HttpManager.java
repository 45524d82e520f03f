/*
 * Every method takes the target URL and returns an HttpResponse, from which the caller reads the
 * status, headers and body. The overloads add request headers, body text, form parameters or a
 * file to the request.
 */
package com.lorvoria.editlive.http.manager;

import com.lorvoria.editlive.http.HttpResponse;

import java.io.File;
import java.net.URL;
import java.util.List;

/** Sends plain requests: GET, url-encoded and multipart POST, PUT and HEAD. */
public interface HttpManager {

  HttpResponse get(URL url);

  HttpResponse get(URL url, List<NameValuePair> requestHeaders);

  HttpResponse post(URL url, String content, NameValuePair... requestHeaders);

  HttpResponse post(URL url, String data, List<NameValuePair> headers, List<NameValuePair> params);

  HttpResponse postFile(URL url, File file);

  HttpResponse postFile(URL url, File file, String requestBody, List<NameValuePair> requestHeaders,
      List<NameValuePair> formVariables);

  HttpResponse putFile(URL url, File file);

  HttpResponse headRequest(URL url);
}
