package app.editor;

import com.lorvoria.editlive.common.CustomViewInfo;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.editor.DocumentParser;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The custom tags the config declares (customTags, a customTag per name, with an optional icon):
 * each is read as an inline tag around its text, shown framed by its icon (InlineIconView) and
 * written back as it came.
 */
public final class ConfiguredCustomTags {
  private ConfiguredCustomTags() {
  }

  public static void declare(final EditorContext context) {
    // The comment plug-in loads after the document is read; the parser knows its tag before.
    if (context.getConfig().getRootItem().getFirstChildItemWithSetting("plugin", "name", "commenting") != null) {
      context.getCustomTagController().getDeclaredCustomTag("e-comment");
    }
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
      // The parser reads the element like SPAN, anywhere in the body, so the tag wraps its text.
      DocumentParser.declareLike("span", tag.toString());
      final String src = item.getSetting("icon");
      final URL url = src == null || src.isEmpty() ? null : context.resolver.apply(src);
      final Icon icon = url == null ? null : new ImageIcon(url);
      context.getCustomTagController().getCustomViews().put(tag,
          new CustomViewInfo(InlineIconView.class, new Object[] {icon, null, icon, null, null, tag}, 0, 0));
    }
  }
}
