package app.editor;

/** Finds the proxy a URL is to be reached through. */
public interface ProxyListener {

  /** Sets the proxy for settings.getUrl() on the settings; leaves them unset for a direct link. */
  void detectProxy(ProxySettings settings);
}
