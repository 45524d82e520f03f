package com.lorvoria.editlive.plugins.spelling;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads and merges properties files. */
public final class PropertyFiles {
  private static final Log LOG = LogFactory.getLog(PropertyFiles.class);

  private PropertyFiles() {
  }

  /** The resource beside the class; empty (and logged) when it is missing or unreadable. */
  public static Properties loadResource(final Class<?> owner, final String name) {
    // Class.getResourceAsStream looks the name up in the owner's package unless it starts with
    // "/", and gives null rather than throwing when nothing is found.
    final InputStream in = owner.getResourceAsStream(name);
    if (in == null) {
      LOG.warn("Missing resource " + name + " beside " + owner.getName());
      return new Properties();
    }
    try {
      return read(in);
    } catch (IOException e) {
      LOG.warn("Unable to read resource " + name, e);
      return new Properties();
    }
  }

  /** Reads the stream and closes it. */
  public static Properties read(final InputStream in) throws IOException {
    // The stream is closed even when load throws, so a caller never closes what it passes in.
    try (InputStream stream = in) {
      final Properties properties = new Properties();
      properties.load(stream);
      return properties;
    }
  }

  /** The base values with the overriding ones put over them. */
  public static Properties merge(final Properties base, final Properties overrides) {
    final Properties merged = new Properties();
    // Order matters: the overrides go in last so their keys win. Neither argument is changed.
    merged.putAll(base);
    merged.putAll(overrides);
    return merged;
  }
}
