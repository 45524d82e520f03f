package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.custom.HTTPHeaders;
import com.lorvoria.editlive.custom.HTTPRequestCallback;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * An upload through the client layer (POST or PUT) with extra headers and form parameters. The
 * host's HTTP request callback adds headers for the file sent and sees the answer.
 */
public abstract class BaseHttpRequest extends AbstractHttpResponse {

  /** The file sent; null for a form without one. */
  protected File cacheFile;
  /**
   * May stay null; then no callback is used.
   */
  protected EditorContext context;
  private final List<NameValuePair> headerParams;
  private final List<NameValuePair> formParams;

  /** Sends nothing: the subclass sets its fields and calls download(). */
  protected BaseHttpRequest(final URL url, final Defaults client, final List<NameValuePair> headerParams,
      final List<NameValuePair> formParams) {
    super(url, client);
    this.headerParams = headerParams;
    // The lists are used as given, not copied.
    this.formParams = formParams;
  }

  /** Sends the file at once. */
  protected BaseHttpRequest(final EditorContext context, final URL url, final Defaults client, final File cacheFile,
      final List<NameValuePair> headerParams, final List<NameValuePair> formParams) {
    this(url, client, headerParams, formParams);
    // context and cacheFile must be set before download(), since the header and completion steps
    // read them during the send.
    this.context = context;
    this.cacheFile = cacheFile;
    download();
  }

  protected final void addFormParams(final Request request) {
    for (final NameValuePair param : formParams) {
      request.addParameter(param.getName(), param.getValue());
    }
  }

  protected final void addHeaderParams(final Request request) {
    for (final NameValuePair header : headerParams) {
      request.setHeader(header.getName(), header.getValue());
    }
    final HTTPRequestCallback callback = context == null ? null : context.getHttpRequestCallback();
    if (callback != null && cacheFile != null) {
      // Callback headers are set after the configured ones, so they are applied last; they are
      // added only when a file is sent.
      for (final String[] header : callback.getRequestHeaders(cacheFile.getPath()).getHeaders()) {
        request.setHeader(header[0], header[1]);
      }
    }
  }

  /** Hands the answer to the host's HTTP request callback, when there is one. */
  @Override
  protected void onComplete() {
    final HTTPRequestCallback callback = context == null ? null : context.getHttpRequestCallback();
    // The callback is called only when a response came back with a status line.
    if (callback != null && getMethod() != null && getMethod().getStatusLine() != null) {
      final HTTPHeaders headers = new HTTPHeaders();
      for (final NamedValue header : getMethod().getHeaders()) {
        headers.addRequestHeader(header.getName(), header.getValue());
      }
      // The response headers are collected first, then handed on with the body.
      HttpUtils.deliverBody(this, headers, callback);
    }
  }
}
