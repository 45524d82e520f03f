package app.editor;

import java.net.URL;
import java.util.List;

/** Loads a lazy plugin's jars the first time one of its menu items is used. */
public final class LazyTrigger {
  private final PluginManager manager;
  private final URL pluginXmlUrl;
  private final List<JarClassRef> jars;
  /**
   * Guarded by the instance lock that load takes.
   */
  private boolean loaded;

  public LazyTrigger(final PluginManager manager, final URL pluginXmlUrl, final List<JarClassRef> jars) {
    this.manager = manager;
    this.pluginXmlUrl = pluginXmlUrl;
    this.jars = jars;
  }

  /** Loads the plugin on the first call; later calls do nothing. */
  public synchronized void load() {
    if (!loaded) {
      // Set before loading, so a load that throws is not tried again. A call made on the same
      // thread during the load returns at once.
      loaded = true;
      manager.loadJars(pluginXmlUrl, LoadMode.LAZY, jars);
    }
  }
}
