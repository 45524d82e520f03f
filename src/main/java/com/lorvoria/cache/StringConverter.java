package com.lorvoria.cache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Decodes cached text in the server's charset; XML in the charset its declaration names. */
public final class StringConverter extends ContentConverter<String> {

  /**
   * Matches only at the start, after an optional byte order mark and whitespace. Example: <?xml
   * version="1.0" encoding='windows-1252'?> gives windows-1252.
   */
  private static final Pattern XML_ENCODING =
      Pattern.compile("^(?:\\u00EF\\u00BB\\u00BF)?\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

  private final boolean xml;

  public StringConverter(final boolean xml) {
    this.xml = xml;
  }

  @Override
  protected String convert(final File file) throws IOException {
    final byte[] bytes = Files.readAllBytes(file.toPath());
    // The server's charset, else UTF-8. An unsupported name also falls back to UTF-8.
    String text = new String(bytes, charsetOf(getCharset(), StandardCharsets.UTF_8));
    if (xml) {
      // The declaration is ASCII in every charset it may name, so a first decoding finds it.
      final Matcher declared = XML_ENCODING.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
      if (declared.find()) {
        // A declared encoding wins over the server's charset.
        text = new String(bytes, charsetOf(declared.group(1), StandardCharsets.UTF_8));
      }
      // A byte order mark decoded as text would sit before the declaration, so it is removed.
      if (text.startsWith("\uFEFF")) {
        text = text.substring(1);
      }
    }
    return text;
  }

  private static Charset charsetOf(final String name, final Charset fallback) {
    return name != null && Charset.isSupported(name) ? Charset.forName(name) : fallback;
  }
}
