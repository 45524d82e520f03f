package app.editor;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The MD5 digest of a licence text, as hexadecimal digits. */
public final class KeyDigest {
  private final String text;
  private String hexDigest;

  public KeyDigest(final String text) {
    this.text = text;
  }

  public void compute() {
    try {
      // UTF-8 is fixed, so the digest does not depend on the platform charset.
      final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      final StringBuilder hex = new StringBuilder(digest.length * 2);
      for (final byte b : digest) {
        // Two digits per byte, high nibble first; the masks drop sign extension. 0x0A gives "0a",
        // and 16 bytes give 32 digits.
        hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
      }
      hexDigest = hex.toString().toUpperCase();
    } catch (NoSuchAlgorithmException e) {
      // Every Java SE runtime must provide MD5, so this is not expected to happen.
      throw new IllegalStateException("MD5 is missing from this Java runtime", e);
    }
  }

  /** The digest of the last compute(), or null before it. */
  public String getHexDigest() {
    return hexDigest;
  }
}
