package app.editor;

import java.util.HashMap;
import java.util.Map;

/** The base of the WebDAV resources: the logins they share, kept by the challenge each answered. */
public class DavResourceBase {

  /** Where {@link ResourceLocator#createStore()} looks the logins up. */
  public static final DavResourceBase instance = new DavResourceBase();

  /**
   * One static map backs every instance, so a subclass instance sees the same logins as instance.
   */
  private static final Logins LOGINS = new Logins();

  protected DavResourceBase() {
  }

  /** The logins given in this session; see {@link DavAuthenticator#configure}. */
  public final Logins current() {
    return LOGINS;
  }

  /** Logins by the challenge they answered. */
  public static final class Logins {

    private final Map<String, Store> stores = new HashMap<String, Store>();

    private Logins() {
    }

    /** The login kept for the challenge; the fallback when none was. */
    public synchronized Store get(final String challenge, final Store fallback) {
      // A challenge never answered, or one put with a null store, gives the fallback.
      final Store store = stores.get(challenge);
      return store != null ? store : fallback;
    }

    /**
     * A second login for the same challenge replaces the first.
     */
    public synchronized void put(final String challenge, final Store store) {
      stores.put(challenge, store);
    }
  }
}
