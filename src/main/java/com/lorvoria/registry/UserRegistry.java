/*
 * Keeps the user's settings in a Properties object loaded once from the file, if it exists, at
 * construction, and writes the whole set back after each change. Every public method is
 * synchronized, so reads and saves never interleave on the shared Properties. Read and write
 * failures are logged as warnings and not thrown, so the registry keeps working from memory.
 */
package com.lorvoria.registry;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The registry of the user: a properties file under the user's home, written on each change. */
public final class UserRegistry implements Registry {
  private static final Log log = LogFactory.getLog(UserRegistry.class);

  private final File file;
  private final Properties properties = new Properties();

  public UserRegistry(final File file) {
    this.file = file;
    // A missing file gives an empty registry, which the first change creates.
    if (file.isFile()) {
      try (InputStream in = new FileInputStream(file)) {
        properties.load(in);
      } catch (IOException e) {
        log.warn("Unable to read the registry " + file, e);
      }
    }
  }

  /** The registry file of the user running the editor: ~/.lorvoria/registry.properties. */
  public static UserRegistry forCurrentUser() {
    // The path is built from the user.home system property.
    return new UserRegistry(new File(new File(System.getProperty("user.home"), ".lorvoria"), "registry.properties"));
  }

  public synchronized void addProperty(final String name, final String value) {
    properties.setProperty(name, value);
    save();
  }

  public synchronized void removeProperty(final String name) {
    // The file is written only when a value was actually removed.
    if (properties.remove(name) != null) {
      save();
    }
  }

  public synchronized boolean contains(final String name) {
    return properties.containsKey(name);
  }

  public synchronized String getProperty(final String name) {
    // Unset names read as "", so contains is the way to tell an empty value from a missing one.
    return properties.getProperty(name, "");
  }

  private void save() {
    // Creates the folder if it is missing; if that fails, opening the file throws, the warning is
    // logged and the change stays in memory only.
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      properties.store(out, "Editor settings of this user");
    } catch (IOException e) {
      log.warn("Unable to write the registry " + file, e);
    }
  }
}
