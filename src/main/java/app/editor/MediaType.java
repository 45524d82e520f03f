/*
 * Pairs each media kind, video or audio, with its HTML tag.
 */
package app.editor;

import javax.swing.text.html.HTML;

public enum MediaType {
  VIDEO(HtmlTags.VIDEO), AUDIO(HtmlTags.AUDIO);

  public final javax.swing.text.html.HTML.Tag tag;

  MediaType(HTML.Tag tag) {
    this.tag = tag;
  }
}
