package app.editor;

import org.w3c.dom.Element;

/** A lazy plugin's menu element and the trigger that loads the plugin when the item is used. */
public final class PluginMenuEntry {
  private final LazyTrigger trigger;
  private final Element element;

  /**
   * Both values are kept exactly as given, with no null checks.
   */
  public PluginMenuEntry(final LazyTrigger trigger, final Element element) {
    this.trigger = trigger;
    this.element = element;
  }

  public LazyTrigger getTrigger() {
    return trigger;
  }

  public Element getElement() {
    return element;
  }
}
