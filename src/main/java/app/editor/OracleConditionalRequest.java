package app.editor;

import com.lorvoria.editlive.http.manager.NameValuePair;

import java.net.URL;
import java.util.Date;
import java.util.List;

/** The conditional GET of the URLConnection layer: {@link ConditionalHttpCallback} under the name its callers use. */
public final class OracleConditionalRequest extends ConditionalHttpCallback {

  /**
   * Passes every argument on unchanged.
   */
  public OracleConditionalRequest(final URL url, final Date ifModifiedSince, final boolean followRedirects,
      final List<NameValuePair> requestHeaders) {
    super(url, ifModifiedSince, followRedirects, requestHeaders);
  }
}
