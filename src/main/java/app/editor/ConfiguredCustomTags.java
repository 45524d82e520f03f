package app.editor;

import com.lorvoria.editlive.common.CustomViewInfo;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.ConfigItem;

import java.io.IOException;
import java.net.URL;
import java.util.BitSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Element;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * The custom tags the config declares (customTags, a customTag per name, with an optional icon):
 * each is read as an inline tag around its text, shown framed by its icon (InlineIconView) and
 * written back as it came.
 */
public final class ConfiguredCustomTags {
  private ConfiguredCustomTags() {
  }

  public static void declare(final EditorContext context) {
    final ConfigItem tags = context.getConfig().getRootItem().getFirstChildItem("customTags");
    if (tags == null) {
      return;
    }
    for (final ConfigItem item : tags.getAllChildItems()) {
      final String name = item.getSetting("name");
      if (name == null || name.isEmpty()) {
        continue;
      }
      final CustomHtmlTag tag = CustomHtmlTag.tagFor(name);
      declareInline(tag.toString());
      final String src = item.getSetting("icon");
      final URL url = src == null || src.isEmpty() ? null : context.resolver.apply(src);
      final Icon icon = url == null ? null : new ImageIcon(url);
      context.getCustomTagController().getCustomViews().put(tag,
          new CustomViewInfo(InlineIconView.class, new Object[] {icon, null, icon, null, null, tag}, 0, 0));
    }
  }

  /** Lets the parser read the element like SPAN, anywhere in the body, so the tag wraps its text. */
  private static synchronized void declareInline(final String name) {
    final DTD dtd;
    new ParserDelegator();
    try {
      dtd = DTD.getDTD("html32");
    } catch (final IOException e) {
      throw new IllegalStateException("The HTML DTD could not be loaded.", e);
    }
    final Element span = dtd.getElement("span");
    final Element element = dtd.getElement(name);
    element.type = span.type;
    element.content = span.content;
    element.atts = span.atts;
    final Element body = dtd.getElement("body");
    if (body.inclusions == null) {
      body.inclusions = new BitSet();
    }
    body.inclusions.set(element.getIndex());
  }
}
