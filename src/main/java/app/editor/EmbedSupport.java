package app.editor;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;

/** The oEmbed type (photo, video, link, rich) in an embed's data-lorvoria-embed, and its icon. */
public final class EmbedSupport {
  /**
   * Lower case, to compare with the attribute after it is lower-cased.
   */
  private static final List<String> KINDS = Arrays.asList("photo", "video", "link", "rich");

  /** The kind named by the attribute, empty when it names no oEmbed type. */
  public static final Function<String, Optional<String>> parseEmbed = new Function<String, Optional<String>>() {
    @Override
    public Optional<String> apply(final String value) {
      // Trimmed, and lower-cased with the English locale so no locale's case rules change the
      // letters: " Video " reads as "video".
      final String kind = value.trim().toLowerCase(Locale.ENGLISH);
      return Optional.ofIf(kind, KINDS.contains(kind));
    }
  };

  /** Videos get the play overlay, rich content (posts) the social media overlay, others none. */
  public static final Function<String, Optional<Icon>> embedIcon = new Function<String, Optional<Icon>>() {
    @Override
    public Optional<Icon> apply(final String kind) {
      // Expects a kind already read by parseEmbed, so "Video" in upper case gets no icon.
      if ("video".equals(kind)) {
        return Optional.<Icon>of(EditorIcons.getVideoOverlayIcon());
      }
      if ("rich".equals(kind)) {
        return Optional.<Icon>of(EditorIcons.getSocialMediaOverlayIcon());
      }
      return Optional.empty();
    }
  };

  private EmbedSupport() {
  }
}
