package app.editor;

import com.lorvoria.editlive.common.EditorContext;

/** The editor's HTTP manager: {@link AsyncImageLoader} under the name its callers use. */
public class HttpClientManager extends AsyncImageLoader implements XmlSource {

  /**
   * Both constructors only pass on to AsyncImageLoader; this class adds no state.
   */
  public HttpClientManager() {
    super();
  }

  public HttpClientManager(final EditorContext context) {
    super(context);
  }
}
