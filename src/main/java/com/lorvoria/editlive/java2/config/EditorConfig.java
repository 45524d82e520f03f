/*
 * Reads editor settings from a config DOM document, mostly by dotted keys such as
 * "htmlFilter.outputXML" passed to DocumentSettings.getValue through getSetting. Creating an
 * instance also registers every configured authentication entry with the shared HttpRequest and
 * fixes two flags once, while all other getters re-read the document on each call. Boolean getters
 * use either isSettingTrue, where only "true" turns the feature on, or isSettingNotFalse, where
 * only "false" turns it off. List-shaped settings are read through ConfigItem trees by
 * readEntries, findChildItems and getDataPairs.
 */
package com.lorvoria.editlive.java2.config;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.apache.commons.logging.LogAdapter;
import com.lorvoria.editlive.util.SettingValues;

import app.editor.Authentication;
import app.editor.Defaults;
import app.editor.EnabledService;
import app.editor.EnumValues;
import app.editor.Throwables;
import app.editor.Either;
import app.editor.FilterMode;
import app.editor.Function;
import app.editor.HtmlAttribute;
import app.editor.HttpRequest;
import app.editor.ImageInsertDialog;
import app.editor.ListFlattener;
import app.editor.Lists;
import app.editor.LocaleParser;
import app.editor.Maps;
import app.editor.Messages;
import app.editor.NodeQuery;
import app.editor.NonEmptyString;
import app.editor.Numbers;
import app.editor.Optional;
import app.editor.Parser;
import app.editor.Validated;
import app.editor.CharsetConstants;
import app.editor.SpellCheckParser;
import app.editor.SpellCheckParsers;
import app.editor.Supplier;
import app.editor.TextDirection;
import app.editor.ToolbarPosition;
import app.editor.UrlResolver;
import app.editor.XmlSerializer;
import app.editor.XmlSerializers;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditorConfig implements EditorSettings {
  /**
   * Shared logger for parse messages from media services and content languages, and for dumpDebug
   * output.
   */
  static final Log LOG = LogFactory.getLog(EditorConfig.class);

  private final DocumentSettings settings;
  private final boolean outputXmlSyntax;
  private final ConfigItem rootItem;
  private final boolean allowLocalImagesWithoutUploader;

  /**
   * Reads the setting afresh on each get, so the value is never cached here.
   */
  public final Supplier<Optional<String>> httpUploadBase = new Supplier<Optional<String>>() {
    @Override
    public final Optional<String> get() {
      return getNonEmptySetting("mediaSettings.httpUpload.base");
    }
  };

  public final Supplier<Optional<String>> imageUploadBase = new Supplier<Optional<String>>() {
    @Override
    public final Optional<String> get() {
      return getNonEmptySetting("mediaSettings.images.httpImageUpload.base");
    }
  };

  /**
   * loadAuthentication runs inside the constructor, so each new instance adds its credentials to
   * the HttpRequest from Defaults. The two flags are computed once and stay fixed for the
   * instance's lifetime.
   */
  private EditorConfig(final Document document) {
    this.settings = new DocumentSettings(document);
    this.rootItem = new ConfigItem(this.settings.root());
    this.loadAuthentication();
    // Either "htmlFilter.outputXHTML" or "htmlFilter.outputXML" set to "true" turns on XML syntax;
    // isNumericEntities uses this as its default.
    outputXmlSyntax = isSettingTrue("htmlFilter.outputXHTML") || isSettingTrue("htmlFilter.outputXML");
    allowLocalImagesWithoutUploader = isSettingNotFalse("wysiwygEditor.allowLocalImagesWithoutUploader");
  }

  public static EditorConfig create(final Document document) {
    return new EditorConfig(document);
  }

  public final boolean allowsLocalImagesWithoutUploader() {
    return allowLocalImagesWithoutUploader;
  }

  public final ToolbarPosition getTabPlacement() {
    final String setting = this.getSetting("wysiwygEditor.tabPlacement");
    // DEFAULT is passed to EnumValues.parse as the value to use when the setting is missing or
    // does not parse.
    return EnumValues.parse(ToolbarPosition.class, setting, ToolbarPosition.DEFAULT);
  }

  public final ToolbarDisplay getToolbarDisplay() {
    final String setting = this.getSetting("toolbars.display");
    return EnumValues.parse(ToolbarDisplay.class, setting, ToolbarDisplay.DEFAULT);

  }

  public final List<EnabledService> getMediaServices() {
    // Walks mediasettings, then multimedia, then services through first matching children. A
    // missing level at any step yields an empty service list instead of an error.
    ConfigItem mediaSettings = this.rootItem.getFirstChildItem("mediasettings");
    final ConfigItem multimedia = mediaSettings == null ? null : mediaSettings.getFirstChildItem("multimedia");
    final ConfigItem services = multimedia == null ? null : multimedia.getFirstChildItem("services");
    List<ConfigItem> listOfServices;
    if (services == null) {
      listOfServices = Collections.emptyList();
    } else {
      listOfServices = services.getAllChildItems();
    }
    // Each service element is read only through its endpoint and scheme attributes; the element's
    // own name is not used.
    final Function<ConfigItem, Optional<EnabledService>> parser = new Function<ConfigItem, Optional<EnabledService>>() {
      @Override
      public final Optional<EnabledService> apply(final ConfigItem service) {
        final Map<String, String> settings = service.getSettings();
        final Optional<String> endpoint = Maps.getOptional(settings, "endpoint");
        final Optional<String> scheme = Maps.getOptional(settings, "scheme");
        final Parser<EnabledService> result = EnabledService.create(endpoint, scheme);
        // Messages from EnabledService.create are written to LOG while the parsed result is passed
        // on.
        return result.peekMessages(LogAdapter.forLog(LOG));
      }
    };
    final List<EnabledService> result = Lists.flatMapList(parser, listOfServices);
    return result;
  }

  /**
   * Return the location of the thesaurus jar. If the thesaurus.jar attribute in the config is not set, this method returns the default location.
   */
  public final Parser<URL> getThesaurusUrl(URL appletCodeBase, URL documentBase) {
    final Parser<URL> fail = Parser.fail("Unable to initialise thesaurus downloader.");
    try {
      final String child = getSetting("thesaurus.jar");
      final URL url;

      // An unset or empty thesaurus.jar chooses a bundled jar by locale. For example, a locale
      // matching en_ca resolves "thesaurus/thes_ca_6_0.jar" against appletCodeBase. A null
      // appletCodeBase fails only on this path.
      if (child == null || child.isEmpty()) {
        // use default thesaurus url.
        if (appletCodeBase == null) {
          return fail;
        }

        String path = null;
        if (LocaleParser.matchesLocale(Messages.getLocale(), "en_ca")) {
          path = "thesaurus/thes_ca_6_0.jar";
        } else if (LocaleParser.isBritish(Messages.getLocale())) { // en_br
          path = "thesaurus/thes_br_6_0.jar";
        } else { // en_us
          path = "thesaurus/thes_am_6_0.jar";
        }

        url = new URL(appletCodeBase, path);
      } else {
        // check to see if the url has a protocol
        final String attribute = UrlResolver.resolve(String.valueOf(documentBase), child);
        if (attribute.indexOf(':') >= 0) {
          url = new URL(attribute);
        } else {
          return fail;
        }
      }
      return Parser.of(url);
    } catch (MalformedURLException ex) {
      // Adds the exception text as a message to the shared failure parser instead of throwing.
      return fail.addMessages(Collections.singletonList(Throwables.describe(ex)));
    }
  }

  /**
   * The three dialog sizes are returned as parsers, so a missing or non-numeric value shows up as
   * a failed parse for the caller to handle.
   */
  public final Parser<Integer> getImageDialogWidth() {
    return Numbers.intParser(getSetting("mediaSettings.images.imageDialog.width"));
  }

  public final Parser<Integer> getImageDialogHeight() {
    return Numbers.intParser(getSetting("mediaSettings.images.imageDialog.height"));
  }

  public final Parser<Integer> getImageDialogSplit() {
    return Numbers.intParser(getSetting("mediaSettings.images.imageDialog.split"));
  }

  public final boolean isMailtoListEnabled() {
    return isSettingNotFalse("hyperlinks.mailtoList.enabled");
  }

  public final boolean isPlacesInDocumentListEnabled() {
    return isSettingNotFalse("hyperlinks.placesInDocumentList.enabled");
  }

  /** Whether the list properties dialog offers its advanced row (start and item value); on unless set false. */
  public final boolean isEnabled() {
    return isSettingNotFalse("wysiwygEditor.listProperties.advanced");
  }

  public final boolean isIndentContent() {
    return isSettingTrue("htmlFilter.indentContent");
  }

  public final String getDocumentTitle() {
    return this.settings.getText("document.html.head.title");
  }

  public final boolean isNumericEntities() {
    final String setting = this.getSetting("htmlFilter.numericEntities");
    // With no usable value, this falls back to outputXmlSyntax, so XHTML or XML output turns on
    // numeric entities by default.
    return SettingValues.of(setting).orElse(outputXmlSyntax);
  }

  public final boolean isQuoteMarks() {
    return isSettingTrue("htmlFilter.quoteMarks");
  }

  public final boolean isUppercaseAttributes() {
    return isSettingTrue("htmlFilter.uppercaseAttributes");
  }

  public final boolean isLogicalEmphasis() {
    return isSettingTrue("htmlFilter.logicalEmphasis");
  }

  public final Optional<Integer> getWrapLength() {
    // Numbers.optionalIntParser separates absent from present values, and current() gives the
    // parsed Optional.
    return Numbers.optionalIntParser(getSetting("htmlFilter.wrapLength")).current();
  }

  public final boolean isUseNameInBookmarks() {
    return isSettingTrue("wysiwygEditor.useNameInBookmarks");
  }

  public final boolean isShowDocumentHeadings() {
    return isSettingNotFalse("hyperlinks.showDocumentHeadings");
  }

  public final boolean isAllowUserSpecifiedImages() {
    return isSettingNotFalse("mediaSettings.images.allowUserSpecified");
  }

  /**
   * Tries the image-specific key first, then the general upload key, then "image". For example, if
   * only the general key is "file", the result is "file".
   */
  public final String getUploadFileFieldName() {
    String value = this.getSetting("mediasettings.images.httpUpload.uploadFileFieldName");
    if (value == null || value.isEmpty()) {
      value = this.getSetting("mediasettings.httpUpload.uploadFileFieldName");
    }
    if (value == null || value.isEmpty()) {
      value = "image";
    }
    return value;
  }

  public final boolean isAllowUnknownTags() {
    return isSettingNotFalse("htmlFilter.allowUnknownTags");
  }

  public final boolean isAllowLineWrap() {
    return isSettingNotFalse("htmlFilter.allowLineWrap");
  }

  public final boolean isUseVipTags() {
    return isSettingTrue("htmlFilter.useVipTags");
  }

  public final boolean isUseWcmTags() {
    return isSettingTrue("htmlFilter.useWCMTags");
  }

  public final boolean isWrapCustomTagsInP() {
    return isSettingNotFalse("htmlFilter.wrapCustomTagsInP");
  }

  public final boolean isShowBodyOnly() {
    return isSettingTrue("sourceEditor.showBodyOnly");
  }

  public final boolean isSourceEditorEnabled() {
    return isSettingNotFalse("sourceEditor.enabled");
  }

  public final boolean isExpectContinueHeader() {
    return isSettingTrue("mediaSettings.httpUpload.expectContinueHeader");
  }

  public final boolean isAllowLocalImages() {
    return isSettingNotFalse("mediaSettings.images.allowLocalImages");
  }

  public final boolean isAllowMediaServices() {
    return isSettingNotFalse("mediaSettings.multimedia.allowMediaServices");
  }

  public final boolean isAllowHtml5Audio() {
    return isSettingNotFalse("mediaSettings.multimedia.allowHtml5Audio");
  }

  public final boolean isAllowHtml5Video() {
    return isSettingNotFalse("mediaSettings.multimedia.allowHtml5Video");
  }

  public final boolean isAllowEmbedCode() {
    return isSettingNotFalse("mediaSettings.multimedia.allowEmbedCode");
  }

  public final boolean isOpenExternalLinks() {
    return isSettingNotFalse("wysiwygeditor.openExternalLinks");
  }

  public final String getDefaultMediaFormat() {
    String defaultMediaFormat = getSetting("mediaSettings.defaultFormat");
    // A null or empty setting becomes "png". Any other value is returned exactly as written, with
    // no case change or check against a known list.
    if ((defaultMediaFormat == null) || (("").equalsIgnoreCase(defaultMediaFormat))) {
      defaultMediaFormat = "png";
    }
    return defaultMediaFormat;
  }

  public final boolean isOneLineBreakPerParagraph() {
    return isSettingTrue("textImport.oneLineBreakPerParagraph");
  }

  /**
   * Missing, empty and any value other than "true", compared ignoring case, give false.
   */
  private boolean isSettingTrue(final String name) {
    return "true".equalsIgnoreCase(getSetting(name));
  }

  /**
   * Only "false", compared ignoring case, gives false. A missing key or a value such as "no" gives
   * true.
   */
  private boolean isSettingNotFalse(final String name) {
    return !"false".equalsIgnoreCase(getSetting(name));
  }

  /** Returns the setting when it is present and not empty. */
  private Optional<String> getNonEmptySetting(final String name) {
    final String value = getSetting(name);
    // Optional.ofIf keeps the value only when the condition holds, so both null and empty give an
    // empty Optional.
    return Optional.ofIf(value, value != null && !value.isEmpty());
  }

  public final boolean isAllowObjectUpload() {
    return isSettingNotFalse("mediaSettings.httpUpload.allowObjectUpload");
  }

  public final String getEquationDocumentationUrl() {
    return getSetting("equationEditor.documentationUrl");
  }

  public final boolean isPreloadThesaurus() {
    return isSettingNotFalse("thesaurus.preload");
  }

  public final boolean isDisableInlineTableResizing() {
    return isSettingTrue("wysiwygEditor.disableInlineTableResizing");
  }

  public final String resolveUploadHref(final URL base) {
    // The general upload href takes priority, and the image upload href is used only when the
    // general one is null or empty.
    String href = getSetting("mediaSettings.httpUpload.href");
    if (href == null || href.isEmpty()) {
      href = getSetting("mediaSettings.images.httpImageUpload.href");
    }
    // Null, empty and values starting with "http", which includes https, are returned unchanged.
    // Anything else, such as "upload.jsp", is resolved against base, so base must be non-null for
    // relative hrefs.
    if (href == null || href.startsWith("http") || ("").equalsIgnoreCase(href)) {
      return href;
    }
    return UrlResolver.resolve(base.toExternalForm(), href);
  }

  public final boolean isShowGridlines() {
    return isSettingNotFalse("wysiwygEditor.showgridlines");
  }

  public final boolean isStartAutoCorrect() {
    return isSettingNotFalse("spellCheck.startAutoCorrect");
  }

  public final boolean isStartBackgroundChecking() {
    return isSettingNotFalse("spellCheck.startBackgroundChecking");
  }

  public final int getMathmlDpi() {
    // Numbers.intOr supplies 96 when it cannot take an int from the setting.
    return Numbers.intOr(getSetting("mediaSettings.mathml.dpi"), 96);
  }

  public final int getMathmlPointSize() {
    // Numbers.intOr supplies 12 points when it cannot take an int from the setting.
    return Numbers.intOr(getSetting("mediaSettings.mathml.pointSize"), 12);
  }

  public final String getMathmlDefaultFormat() {
    /* this returns the format in lowercase and defaults to png */
    String format = this.getSetting("mediaSettings.mathml.defaultFormat");
    String ret;
    if (format == null || format.isEmpty()) {
      ret = "png";
    } else {
      ret = format.toLowerCase();
      // Only png and gif are accepted. For example, "GIF" becomes "gif", while "jpeg" becomes
      // "png".
      if (!"png".equals(ret) && !"gif".equals(ret)) {
        ret = "png";
      }
    }
    return ret;
  }

  public final boolean isCreateEquationImage() {
    return isSettingTrue("mediaSettings.mathml.createEquationImage");
  }

  public final boolean isDisableInlineImageResizing() {
    return isSettingTrue("wysiwygEditor.disableInlineImageResizing");
  }

  public final boolean isShowMoreColors() {
    return isSettingNotFalse("wysiwygEditor.colorPalette.showMoreColors");
  }

  public final String getBaseHref() {
    return getSetting("document.html.head.base.href");
  }

  public final boolean isUseFontColor() {
    return isSettingTrue("htmlfilter.useFontColor");
  }

  public final boolean isXhtmlStrict() {
    return isSettingTrue("htmlFilter.xhtmlStrict");
  }

  /**
   * Loads the authentication information and registers it with the
   * {@link HttpRequest}.
   */
  private void loadAuthentication() {
    final HttpRequest httpRequest = Defaults.httpRequests.get();
    // Each row holds username, password, realm and domain in that order, with missing attributes
    // as empty strings. The same Authentication is registered for both server and proxy
    // authentication under its realm.
    for (final String[] line : this.readEntries("authentication", "realm", new String[] { "username", "password", "realm", "domain" })) {
      final String username = line[0];
      final String password = line[1];
      final String realm = line[2];
      final String domain = line[3];
      final Authentication auth = new Authentication(username, password, realm, domain);
      httpRequest.addAuthentication(realm, null, auth);
      httpRequest.addProxyAuthentication(realm, null, auth);
    }
  }

  public final String[][] getHyperlinkList() {
    // Columns follow the attribute name array: description, href, title, target.
    return this.readEntries("hyperlinks.hyperlinklist", "hyperlink", new String[] { "description", "href", "title", "target" });
  }

  public final String[][] getMailtoList() {
    // Each row holds description and href, in that order.
    return this.readEntries("hyperlinks.mailtolist", "mailtolink", new String[] { "description", "href" });
  }

  public final String[][] getImageList() {
    // Column order is taken from ImageInsertDialog.ATTRIBUTE_NAMES, so callers index rows by that
    // array.
    return this.readEntries("mediaSettings.images.imageList", "image", ImageInsertDialog.ATTRIBUTE_NAMES);
  }

  /**
   * Reads the given attributes from the items of a list in the config document.
   * Missing attributes are returned as empty strings.
   * 
   * @param listName
   *          the name of the list to read from.
   * @param itemName
   *          the name of the list item child to read values from.
   * @param attributeNames
   *          the names of the attributes to read from the items.
   * @return array of arrays containing String values.
   */
  private String[][] readEntries(final String listName, final String itemName, final String[] attributeNames) {
    final List<ConfigItem> items = this.findChildItems(listName, itemName);
    // One row per item, each row as long as attributeNames. An empty list gives a zero-length
    // array, not null.
    final String[][] ret = new String[items.size()][];

    int i = 0;
    for (final ConfigItem item : items) {
      final String[] rec;
      ret[i++] = rec = new String[attributeNames.length];
      for (int j = 0; j < attributeNames.length; ++j) {
        rec[j] = item.getSetting(attributeNames[j]);
        if (rec[j] == null) {
          rec[j] = "";
        }
      }
    }

    return ret;
  }

  /**
   * Finds the child items with the given parent and child names. For example given that the config contains:
   * 
   * <pre>  {@code <parentName>
   * <childName>
   * <foo>bar</foo>
   * </childName>
   * <childName>
   * <foo>baz</foo>
   * </childName> 
   * </parentName>}
   * </pre>
   * 
   * this method will return a list of two ConfigItems.
   * 
   * @param parentName
   *          the name of the parent item.
   * @param childName
   *          the name of the child items.
   * @return a list of the child item, or an empty list.
   */
  private List<ConfigItem> findChildItems(final String parentName, final String childName) {
    // The parent is looked up by name through DocumentSettings.getNode. If it is absent,
    // ConfigItem's null guard turns the result into an empty list. getChildItems matches
    // descendants at any depth, not only direct children.
    final Element list = (Element) this.getNode(parentName);
    final ConfigItem config = new ConfigItem(list);
    return config.getChildItems(childName);
  }

  /**
   * Returns the attribute maps of the items in the given list, looked up by
   * the given id unless it is empty.
   */
  public final List<Map<String, String>> getMapList(final String list, final String id) {
    // id must not be null. An empty id reads items by list name alone, while a non-empty one lets
    // DocumentSettings.getItems pick by id.
    if (id.isEmpty()) {
      return this.getItemMaps(list);
    }
    return this.settings.getItems(list, id);
  }

  /**
   * Returns the attribute maps of the items with the given name.
   */
  public final List<Map<String, String>> getItemMaps(final String item) {
    final List<Map<String, String>> items = this.settings.findItems(item);
    return items;
  }

  @Override
  public final String getSetting(final String key) {
    return this.settings.getValue(key);
  }

  public final Either<String, Charset> getCharset() {
    // Scans each item map under document.html.head. A map counts only if it has xmlid "meta",
    // http-equiv "Content-Type" and a content value containing "charset=", all compared ignoring
    // case.
    for (Map<String, String> param : this.getItemMaps("document.html.head")) {
      boolean head = false;
      boolean type = false;
      String charsetStr = null;

      for (Map.Entry<String, String> entry : param.entrySet()) {
        if ("xmlid".equalsIgnoreCase(entry.getKey()) && "meta".equalsIgnoreCase(entry.getValue())) {
          head = true;
          continue;
        }
        if ("http-equiv".equalsIgnoreCase(entry.getKey()) && "Content-Type".equalsIgnoreCase(entry.getValue())) {
          type = true;
          continue;
        }
        if ("content".equalsIgnoreCase(entry.getKey()) && entry.getValue().toLowerCase().contains("charset=")) {
          final String value = entry.getValue().toLowerCase();
          final String key = "charset=";
          // Takes the lowercased text after the first "charset=". For example, "text/html;
          // charset=UTF-8" gives "utf-8".
          charsetStr = value.substring(value.indexOf(key) + key.length()).trim();
        }
      }

      // The first fully matching map decides the result: a supported name gives a Charset, and an
      // unsupported one gives the raw name as the bad value. If no map matches,
      // CharsetConstants.DEFAULT is used.
      if (head && type && charsetStr != null) {
        if (Charset.isSupported(charsetStr)) {
          return Either.ofGood(Charset.forName(charsetStr));
        } else {
          return Either.ofBad(charsetStr);
        }
      }
    }
    return Either.ofGood(CharsetConstants.DEFAULT);
  }

  public final Node getNode(final String name) {
    return this.settings.getNode(name);
  }

  public final Node getNodeWithAttribute(final String elementName, final String attrName) {
    return this.settings.getNodeWithAttribute(elementName, attrName);
  }

  public final boolean isOutputXmlSyntax() {
    return this.outputXmlSyntax;
  }

  public final ConfigItem getRootItem() {
    return this.rootItem;
  }

  /**
   * Logs the whole config at debug level after masking passwords, serialized with US-ASCII
   * encoding.
   */
  public final void dumpDebug() {
    XmlSerializer serializer = XmlSerializers.create();
    serializer.setEncoding("US-ASCII");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    serializer.write(maskPasswords(this.settings.root()), 0, bos);
    LOG.debug(bos.toString());
  }

  /** Returns a copy of the config with password attributes masked, for logging. */
  private static Element maskPasswords(final Element root) {
    // A deep clone keeps the masking off the live document. Every element at any depth is checked,
    // and any attribute named "password", ignoring case, is replaced with "***".
    final Element copy = (Element) root.cloneNode(true);
    final NodeList elements = copy.getElementsByTagName("*");
    for (int x = 0; x < elements.getLength(); x++) {
      final NamedNodeMap attributes = elements.item(x).getAttributes();
      for (int y = 0; y < attributes.getLength(); y++) {
        if ("password".equalsIgnoreCase(attributes.item(y).getNodeName())) {
          attributes.item(y).setNodeValue("***");
        }
      }
    }
    return copy;
  }

  public final boolean isOutputXML() {
    return isSettingTrue("htmlFilter.outputXML");
  }

  @Override
  public final boolean isUppercaseTags() {
    return isSettingTrue("htmlFilter.uppercaseTags");
  }

  @Override
  public final boolean isOutputXhtml() {
    return isSettingTrue("htmlFilter.outputXHTML");
  }

  public final boolean isEnableFormattingCommands() {
    return isSettingTrue("sourceEditor.enableFormattingCommands");
  }

  public final boolean isLogicalEmphasisEnabled() {
    // Shares its key with isLogicalEmphasis but defaults to true when unset, while
    // isLogicalEmphasis defaults to false.
    return isSettingNotFalse("htmlFilter.logicalEmphasis");
  }

  public final boolean isCommentStyles() {
    return isSettingNotFalse("htmlFilter.commentStyles");
  }

  public final boolean isEncloseText() {
    return isSettingNotFalse("htmlFilter.encloseText");
  }

  public final boolean isShowDocumentNavigator() {
    return isSettingNotFalse("wysiwygEditor.showDocumentNavigator");
  }

  public final boolean isShowSectionGridlines() {
    return isSettingNotFalse("wysiwygEditor.showsectiongridlines");
  }

  public final boolean isSpellCheckAutoCorrect() {
    // Shares its key with isStartAutoCorrect but is false when unset, while isStartAutoCorrect is
    // true.
    return isSettingTrue("spellCheck.startAutoCorrect");
  }

  public final boolean isSpellCheckBackground() {
    return isSettingNotFalse("spellCheck.startBackgroundChecking");
  }

  public final boolean isTrackChanges() {
    return isSettingTrue("wysiwygeditor.enabletrackchanges");
  }

  public final FilterMode getStylesVisibility() {
    return FilterMode.fromValue(getSetting("wysiwygeditor.stylesVisibility"));
  }

  public final Optional<NonEmptyString> getBookmarkClasses() {
    return NonEmptyString.of(getSetting("hyperlinks.bookmarks.class"));
  }

  public final boolean isShiftSpaceInsertsNbsp() {
    return isSettingTrue("wysiwygEditor.shiftSpaceInsertsNBSP");
  }

  public final boolean isBronEnter() {
    return isSettingTrue("wysiwygeditor.bronenter");
  }

  public final List<Map<String, String>> getSymbols() {
    return this.getItemMaps("wysiwygEditor.symbols");
  }

  public final boolean isSymbolsClearDialog() {
    return this.isSettingTrue("wysiwygEditor.symbols.clearDialog");
  }

  public final Function<String, SpellCheckParser> getSpellCheckParser() {
    // The alternative parser is chosen only for "true". Any other value, or none, gives the
    // standard one.
    if (isSettingTrue("spellCheck.alternativeParser")) {
      return SpellCheckParsers.ALTERNATIVE;
    } else {
      return SpellCheckParsers.STANDARD;
    }
  }

  public final List<HtmlAttribute<String, String>> getHttpPostData() {
    return this.getDataPairs("httppostdata");
  }

  public final List<HtmlAttribute<String, String>> getHttpUploadData() {
    return this.getDataPairs("httpuploaddata");
  }

  public final boolean isShowInlineToolbarsOnMain() {
    return isSettingTrue("inlinetoolbars.showOnMainToolbar");
  }

  private List<HtmlAttribute<String, String>> getDataPairs(final String param) {
    final Element config = this.settings.root();
    NodeQuery q = new NodeQuery(Optional.of(config)).childrenNamed("mediasettings");
    // Nodes under mediasettings/httpupload come first, followed by those under
    // mediasettings/images/httpimageupload, all named by param.
    final List<Node> datas = ListFlattener.concat(
        q.childrenNamed("httpupload").listNamed(param),
        q.childrenNamed("images").childrenNamed("httpimageupload").listNamed(param));

    final Function<Node, Optional<HtmlAttribute<String, String>>> toAttrs = new Function<Node, Optional<HtmlAttribute<String, String>>>() {
      @Override
      public final Optional<HtmlAttribute<String, String>> apply(Node node) {
        final Node nameAttr = node.getAttributes().getNamedItem("name");
        final Node dataAttr = node.getAttributes().getNamedItem("data");

        final Optional<String> name = nameAttr == null ? Optional.<String>empty() : Optional.ofNullable(nameAttr.getNodeValue());
        final Optional<String> data = dataAttr == null ? Optional.<String>empty() : Optional.ofNullable(dataAttr.getNodeValue());
        // A pair is produced only when both the name and data attributes are present. Optional.zip
        // gives empty otherwise, and the node adds nothing to the list.
        return Optional.zip(name, data, HtmlAttribute.<String, String> pairFunction());
      }
    };
    return Lists.flatMapList(toAttrs, datas);
  }

  public final List<LanguageOption> getContentLanguages() {
    final List<ConfigItem> languages = this.findChildItems("contentLanguages", "language");
    Function<ConfigItem, Parser<LanguageOption>> parser = new Function<ConfigItem, Parser<LanguageOption>>() {
      @Override
      public final Parser<LanguageOption> apply(ConfigItem language) {
        // display and lang are required and become failed parsers when missing or empty. dir is
        // optional and falls back to left-to-right.
        final Parser<NonEmptyString> display = Parser.expectOr(NonEmptyString.of(language.getSetting("display")), "Missing required attribute: " + "display");
        final Parser<NonEmptyString> lang = Parser.expectOr(NonEmptyString.of(language.getSetting("lang")), "Missing required attribute: " + "lang");
        final TextDirection dir = TextDirection.parse(language.getSetting("dir")).orElse(TextDirection.LTR);
        // The zip order (display, then lang) must match the argument order LanguageOptionCombiner
        // expects.
        return Parser.zip(display, lang, new LanguageOptionCombiner(dir));
      }
    };
    final Validated<List<LanguageOption>> langs = Lists.traverseList(parser, languages);
    // Parse messages for the language list are written to LOG through validate, which gives the
    // resulting list.
    return langs.validate(LogAdapter.forLog(LOG));
  }
}
