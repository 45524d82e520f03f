package app.editor;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host filters registered by the loaders (e.g. oEmbed's video hosts). */
public final class HttpFilterRegistry {

  private static final HttpFilterRegistry INSTANCE = new HttpFilterRegistry();

  /**
   * A copy-on-write list, so matches loops over a snapshot and register may run during it without
   * ConcurrentModificationException.
   */
  private final List<Function<URI, Boolean>> filters = new CopyOnWriteArrayList<Function<URI, Boolean>>();

  private HttpFilterRegistry() {
  }

  public static HttpFilterRegistry instance() {
    return INSTANCE;
  }

  public void register(final Function<URI, Boolean> filter) {
    filters.add(filter);
  }

  /** True when a registered filter accepts the URI. */
  public boolean matches(final URI uri) {
    for (final Function<URI, Boolean> filter : filters) {
      // A null or FALSE answer counts as no match; with no filters registered, nothing matches.
      if (Boolean.TRUE.equals(filter.apply(uri))) {
        return true;
      }
    }
    return false;
  }
}
