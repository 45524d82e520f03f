/*
 * Wraps a DOM element as a node in a config tree, reading its attributes as settings and its
 * element children as child items. getChildItems, getFirstChildItem and getAllChildItems wrap the
 * nodes they find in new ConfigItem instances, and asItem skips anything that is not an element.
 * The read methods return empty or null when the wrapped element is null. addChildItem and
 * setSetting write straight into the owning DOM document, so later reads on this or any other item
 * over the same element see the change.
 */
package com.lorvoria.editlive.java2.config;

import app.editor.CaseInsensitiveMap;
import app.editor.DomNodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ConfigItem {
  private final Element element;

  public ConfigItem(final Element element) {
    this.element = element;
  }

  /**
   * The null guard is needed here because getSettings reads the element's attributes without
   * checking for null.
   */
  public final String getSetting(final String settingName) {
    if (this.element == null) {
      return null;
    }
    return this.getSettings().get(settingName);
  }

  /**
   * getElementsByTagName("*") returns every descendant element in document order, not only direct
   * children. A grandchild with a matching name is included, so for a b element containing two c
   * elements, each with a nested c, the result holds four items.
   */
  public final List<ConfigItem> getChildItems(final String name) {
    if (this.element == null)
      return Collections.emptyList();
    final String elementName = "*";
    final String namedItem = name;
    final NodeList nodeList = this.element.getElementsByTagName(elementName);
    final List<ConfigItem> configItems = new ArrayList<ConfigItem>();
    for (int x = 0; x < nodeList.getLength(); ++x) {
      final Node node = nodeList.item(x);
      final String nodeName = node.getNodeName();
      if (nodeName.equalsIgnoreCase(namedItem)) {
        configItems.add(asItem(node));
      }
    }
    return configItems;
  }

  /**
   * Returns null for null and for text, comment or other non-element nodes, so callers must skip
   * null results.
   */
  private static ConfigItem asItem(final Node node) {
    if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
      return null;
    }
    return new ConfigItem((Element) node);
  }

  /**
   * Only direct children are read. The list is sized to the raw child count, which includes text
   * and comment nodes, so its capacity can exceed the number of items added.
   */
  public final List<ConfigItem> getAllChildItems() {
    if (this.element == null)
      return Collections.emptyList();
    final NodeList nodeList = this.element.getChildNodes();
    int n = 0;
    final List<ConfigItem> list = new ArrayList<ConfigItem>(n = nodeList.getLength());
    for (int x = 0; x < n; x++) {
      final ConfigItem asItem = asItem(nodeList.item(x));
      if (asItem != null)
        list.add(asItem);
    }
    return list;
  }

  /**
   * Stops at the first child from DomNodes.iterateChildNodes whose node name matches ignoring
   * case, so later siblings with the same name are never seen.
   */
  public final ConfigItem getFirstChildItem(final String name) {
    if (this.element == null)
      return null;
    for (final Node node : DomNodes.iterateChildNodes(this.element)) {
      final String nodeName = node.getNodeName();
      if (nodeName.equalsIgnoreCase(name))
        return asItem(node);
    }
    return null;
  }

  /**
   * Builds a new map from the current attributes on each call. Editing the returned map does not
   * change the element; use setSetting for that.
   */
  public final Map<String, String> getSettings() {
    final CaseInsensitiveMap<String> settings = new CaseInsensitiveMap<String>();
    final NamedNodeMap attributes = this.element.getAttributes();
    for (int n = 0; n < attributes.getLength(); n++) {
      final Node node = attributes.item(n);
      settings.putIgnoreCase(node.getNodeName(), node.getNodeValue());
    }
    return settings;
  }

  public final boolean getSettingAsBoolean(final String settingName, final boolean fallback) {
    final String value = this.getSetting(settingName);
    if (value == null) {
      return fallback;
    }
    // Boolean.valueOf gives true only for "true" ignoring case. A present value such as "yes" or
    // "1" gives false, not the fallback.
    return Boolean.valueOf(value);
  }

  public final String getSettingFromFirstChildItem(final String itemName, final String settingName) {
    final ConfigItem item = this.getFirstChildItem(itemName);
    if (item == null)
      return null;
    return item.getSetting(settingName);
  }

  public final ConfigItem getFirstChildItemWithSetting(final String itemName, final String settingName, final String expectedValue) {
    final List<ConfigItem> children = this.getChildItems(itemName);
    for (final ConfigItem item : children) {
      // Calling equalsIgnoreCase on expectedValue makes items without the setting a non-match, but
      // expectedValue itself must not be null.
      if (expectedValue.equalsIgnoreCase(item.getSetting(settingName)))
        return item;
    }
    return null;
  }

  /**
   * The new element is created by this element's owner document and appended as the last child, so
   * the wrapped element must not be null.
   */
  public final ConfigItem addChildItem(final String name) {
    final Element element = this.element.getOwnerDocument().createElement(name);
    this.element.appendChild(element);
    return new ConfigItem(element);
  }

  public final void setSetting(final String name, final String value) {
    this.element.setAttribute(name, value);
  }

  public final String getName() {
    return this.element.getNodeName();
  }

  @Override
  public final boolean equals(final Object obj) {
    if (!(obj instanceof ConfigItem) || !Objects.equals(this.element, ((ConfigItem) obj).element)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Hash derives only from the wrapped element, in line with equals, which compares the elements
    // with Objects.equals.
    return 31 + (this.element == null ? 0 : this.element.hashCode());
  }
}
