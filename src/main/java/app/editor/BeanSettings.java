package app.editor;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.java2.config.ConfigItem;

/** Reads settings of the bean's config: an attribute of a first-level config element. */
public final class BeanSettings {

  private BeanSettings() {
  }

  /** The attribute key of the element section as a flag; null when the config does not set it. */
  public static Boolean getBoolean(final ELJBean bean, final String section, final String key) {
    final ConfigItem root = bean.getConfig();
    final String value = root == null ? null : root.getSettingFromFirstChildItem(section, key);
    // Trimmed before reading; anything but "true", in any case, gives false. Null stays distinct
    // from false.
    return value == null ? null : Boolean.valueOf(value.trim());
  }
}
