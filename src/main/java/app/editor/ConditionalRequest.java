package app.editor;

import com.lorvoria.editlive.http.manager.NameValuePair;

import java.net.URL;
import java.util.Date;
import java.util.List;

/** A GET through the client layer, only for content changed since a date when one is given. */
public final class ConditionalRequest extends AbstractHttpResponse {

  private final Date ifModifiedSince;
  private final List<NameValuePair> requestHeaders;

  /** Sends the request at once; the response is read when the constructor returns. */
  public ConditionalRequest(final URL url, final Defaults client, final Date ifModifiedSince,
      final List<NameValuePair> requestHeaders) {
    super(url, client);
    this.ifModifiedSince = ifModifiedSince;
    this.requestHeaders = requestHeaders;
    download();
  }

  @Override
  protected void createMethod() {
    final BodyHttpMethod get = new BodyHttpMethod("GET", url.toString());
    for (final NameValuePair header : requestHeaders) {
      get.addHeader(header.getName(), header.getValue());
    }
    if (ifModifiedSince != null) {
      get.setHeader("If-Modified-Since", HttpUtils.httpDateFormat.format(ifModifiedSince));
    }
    configureMethod(get);
  }
}
