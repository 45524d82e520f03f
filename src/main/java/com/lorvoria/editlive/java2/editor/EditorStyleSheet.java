/*
 * Stylesheet for an HTML editor built on the Swing StyleSheet: it keeps its own map of named
 * styles and turns an element and its ancestors into a selector string for rule lookup. Its inner
 * RuleParser receives CssTokenizer callbacks, gathers selector groups and declarations, and hands
 * each rule to the superclass's non-public addRule through reflection. Linked sheets are
 * downloaded and parsed into the same sheet. Only top-level @import hrefs are written back out by
 * writeStyles, ahead of the named style rules. A separately set OperationManager answers the
 * track-changes queries on offset ranges: boundaries, user colour, underline and strike-through.
 */
package com.lorvoria.editlive.java2.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.editor.operation.Operation;
import com.lorvoria.editlive.java2.editor.operation.OperationFilters;
import com.lorvoria.editlive.java2.editor.operation.OperationManager;

import app.editor.AttributeEntries;
import app.editor.AttributeEntry;
import app.editor.AttributeKeys;
import app.editor.AttributeResolver;
import app.editor.AttributeSets;
import app.editor.BackgroundStrippedAttributeSet;
import app.editor.BaseStyleSheet;
import app.editor.CollectionSearch;
import app.editor.Consumer;
import app.editor.CssAttributes;
import app.editor.ColorNames;
import app.editor.CssColorParser;
import app.editor.CssTokenizer;
import app.editor.CssUrl;
import app.editor.CssUrlResolver;
import app.editor.Function;
import app.editor.HtmlAttributeSet;
import app.editor.HttpClientManager;
import app.editor.ResolvedAttributes;
import app.editor.ViewAttributeSet;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class EditorStyleSheet extends BaseStyleSheet implements TrackChangesModel {

    private static final Log log = LogFactory.getLog(EditorStyleSheet.class);
    /**
     * Shared zero-length result of getRangeBoundaries when no OperationManager is set.
     */
    private static final int[] emptyRanges = new int[0];

    /**
     * Created together with styleNameList by initStyleMaps; styleNameList records every named
     * addStyle call in order, repeats included, and is what getStyleNames enumerates.
     */
    private Map<String, Style> namedStyles;
    private ArrayList<String> styleNameList;
    /**
     * Passed to CssUtils.normalizeSelector for every selector the RuleParser reads.
     */
    public final boolean quirks;

    /**
     * Null until setOperationManager is called; while null, every track-changes query returns an
     * empty array, null or false.
     */
    private OperationManager operationManager;
    private final List<String> importedSheets = new ArrayList<String>();
    /**
     * Also registered as a linked sheet in the constructor; addStyleRule writes new rules into it.
     */
    private StyleSheet baseSheet;
    /**
     * Only stored and returned by getScale; createDefault passes 0.
     */
    private final double scale;


    private EditorStyleSheet(StyleSheet baseSheet, boolean quirks, double scale) {
        this.quirks = quirks;
        this.scale = scale;
        this.baseSheet = baseSheet;

        //Put the given underlying StyleSheet instance in the StyleSheet list for lookup purposes.
        this.addStyleSheet(baseSheet);
    }

    public static EditorStyleSheet create(StyleSheet baseSheet, boolean quirks, double scale) {
        return new EditorStyleSheet(baseSheet, quirks, scale);
    }

    /**
     * Uses a new, empty StyleSheet as the linked base sheet and a scale of 0.
     */
    public static EditorStyleSheet createDefault(boolean quirks) {
        return create(new StyleSheet(), quirks, 0D);
    }

    /**
     * A null name yields a style that is returned but not registered. Adding an existing name
     * replaces the map entry but appends the name to the list a second time.
     */
    @Override
    public Style addStyle(String nm, Style parent) {

        final StyleContext.NamedStyle namedStyle = new StyleContext.NamedStyle(nm, parent);
        if (nm != null) {
            initStyleMaps();

            namedStyles.put(nm, namedStyle);
            styleNameList.add(nm);
        }
        return namedStyle;
    }

    @Override
    public void removeStyle(String nm) {
        initStyleMaps();
        namedStyles.remove(nm);
    }

    @Override
    public Style getStyle(String nm) {
        initStyleMaps();
        return namedStyles.get(nm);
    }

    /**
     * StyleContext's constructor calls addStyle for its "default" style before this subclass's
     * fields are assigned, so the maps are built on first use rather than in the constructor.
     */
    private void initStyleMaps() {
        if (namedStyles == null) {
            namedStyles = new HashMap<String, Style>();
            styleNameList = new ArrayList<String>();
        }
    }

    @Override
    public Enumeration<String> getStyleNames() {
        return Collections.enumeration(styleNameList);
    }

    /**
     * Get the rule (style attributes) to use in displaying a view with the
     * following tag/attributes and parent view.
     *
     * @param t  the tag in consideration
     * @param e  the element
     * @return the rule
     */
    @Override
    public Style getRule(HTML.Tag t, Element e) {
        // Builds a space-separated descendant selector and looks it up with the superclass's
        // getRule(String). Attribute sets stored on the element under the tag key are pushed
        // first, then the element and each ancestor up to the root; popping therefore yields the
        // root first and those tag sets last. For body > p class="x" holding a b entry, the text
        // is " html body p.x b" when the root is tagged html.
        final Element elem = e;
        final HTML.Tag tagCopy = t;
        final Stack<AttributeSet> attributeSetStack = new Stack<AttributeSet>();

        for (AttributeEntry entry : AttributeEntries.resolveEntries(elem.getAttributes())) {
            if (entry.getKey() == tagCopy && entry.getValue() instanceof AttributeSet) {
                attributeSetStack.push((AttributeSet) entry.getValue());
            }
        }

        // This walk consumes e; the tag-set loop above reads the element through elem instead.
        for (; e != null; e = e.getParentElement()) {
            attributeSetStack.push(e.getAttributes());
        }
        StringBuilder sb = new StringBuilder();
        while (!attributeSetStack.isEmpty()) {
            AttributeSet a = attributeSetStack.pop();
            sb.append(' ');
            HTML.Tag aTag = ElementUtils.getTag(a);
            // A set without a tag of its own, such as one stored under the tag key, is written
            // with the tag t.
            if (aTag == null) {
                sb.append(t);
            } else {
                sb.append(aTag);
            }
            if (a.isDefined(HTML.Attribute.ID)) {
                sb.append('#');
                sb.append(a.getAttribute(HTML.Attribute.ID));
            }
            if (a.isDefined(HTML.Attribute.CLASS)) {
                sb.append('.');
                sb.append(a.getAttribute(HTML.Attribute.CLASS));
            }
        }

        return getRule(sb.toString());
    }

    /**
     * Gets a set of attributes from a view.
     *
     * @param v a view
     * @return attributes
     */
    @Override
    public AttributeSet getViewAttributes(View v) {
        // Builds a new ViewAttributeSet on each call, while the Element overload returns the one
        // cached on the element.
        return ViewAttributeSet.create(this, v.getElement());
    }

    /**
     * The attributes a view of the element shows, cached on the element.
     */
    public ViewAttributeSet getViewAttributes(Element e) {
        return getElementRules(e);
    }

    @Override
    public void addRule(String rule) {
        if (rule != null) {
            RuleParser jssRuleParser = new RuleParser();
            try {
                jssRuleParser.parse(getBase(), new StringReader(rule), false, false);
            } catch (Exception exception) {
                log.debug("Exception while parsing stylesheet rule.", exception);
            }
        }
    }

    /**
     * A null string gives an empty set; otherwise the text is parsed as an inline declaration
     * list, and the result is null if reading fails.
     */
    @Override
    public AttributeSet getDeclaration(String s) {
        if (s == null) {
            return new HtmlAttributeSet();
        } else {
            return new RuleParser().parseDeclaration(s);
        }
    }

    /**
     * Values in the loaded text are resolved against url unless it is the same object as
     * getBase(), and the rules are added as not imported.
     */
    @Override
    public void loadRules(Reader reader, URL url) throws IOException {
        new RuleParser().parse(url, reader, false, false);
    }

    /**
     * The lock is the interned URL string, so threads fetching equal URLs take turns, though each
     * still performs its own download. Any failure is logged and gives null.
     */
    public static String downloadStylesheet(final URL url) {
        synchronized (url.toExternalForm().intern()) {
            String text = null;
            try {
                log.debug("Downloading Stylesheet.");
                text = new HttpClientManager().getString(url);
            } catch (Throwable th) {
                log.debug("Failed to load stylesheet.", th);
            }
            return text;
        }
    }

    /**
     * Downloads the URL and discards the text.
     */
    public static final Consumer<URL> stylesheetLoader = new Consumer<URL>() {

        @Override
        public final void consume(URL url) {
            downloadStylesheet(url);
        }
    };

    private Set<URL> importedUrls = new HashSet<URL>();

    /**
     * Handle on StyleSheet's non-public addRule(String[], AttributeSet, boolean), or null if the
     * lookup failed, in which case each invoke in flushRules fails and is logged.
     */
    static final Method addRuleMethod;

    static {
        Method result = null;
        final Class<?>[] parameterTypes = new Class<?>[]{String[].class, AttributeSet.class, boolean.class};
        try {
            result = StyleSheet.class.getDeclaredMethod("addRule", parameterTypes);
            result.setAccessible(true);
        } catch (Exception e) {
            log.fatal("Failed to retrieve StyleSheet.addRule method.", e);
        }
        addRuleMethod = result;
    }

    @Override
    public void importStyleSheet(URL url) {
        if (importedUrls.contains(url)) {
            return;
        }
        String text = downloadStylesheet(url);
        if (text != null) {
            try {
                importedUrls.add(url);
                Reader stringReader = new StringReader(text);
                new RuleParser().parse(url, stringReader, false, true);
                stringReader.close();
            } catch (Throwable th) {
                log.debug("Failed to load stylesheet.", th);
            }
        }
    }

    /**
     * Adds a attribute to the given set. A mapping between the css attribute and html attribute must exist, or
     * it will interpret as a arbitrary attribute.
     *
     * @param attr       the attribute set
     * @param key        the key
     * @param attrValue  the attribute value
     */
    @Override
    public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String attrValue) {
        // Colour values are first mapped through ColorNames and CssColorParser.expandShortHex. If
        // stringToColor then returns null, nothing is added for the key.
        String value = attrValue;
        if (key == CSS.Attribute.COLOR ||
                key == CSS.Attribute.BACKGROUND_COLOR ||
                key == CSS.Attribute.BORDER_COLOR) {
            String name = ColorNames.lookup(value);
            value = name != null ? name : CssColorParser.expandShortHex(value);
            if (stringToColor(value) == null) {
                return; // don't allow invalid colors
            }
        }
        // Keys that CSS does not know by name, such as those made by
        // CssAttributes.getOrCreateAttribute, are stored as the raw string.
        if (CSS.getAttribute(key.toString()) == null) {
            attr.addAttribute(key, value);
        } else {
            // For "1.5em" the last two characters are cut and 1.5 is stored with the original text
            // as a length value. If the number does not parse, as with "1.5ems", the value falls
            // through to the normal handling below.
            if ((key == CSS.Attribute.WIDTH || key == CSS.Attribute.HEIGHT) &&
                    value.toLowerCase().indexOf("em") > 0) {
                try {
                    float widthf = Float.valueOf(value.substring(0, value.length() - 2));
                    attr.addAttribute(key, CssValues.createLengthValue(widthf, value));
                    return;
                } catch (Exception e) {
                    log.debug("Unable to parse EM CSS style", e);
                }
            }
            // Spaces are removed only between "rgb" and the next ')': "rgb(1, 2, 3) no-repeat"
            // becomes "rgb(1,2,3) no-repeat".
            if (key == CSS.Attribute.BACKGROUND) {
                if (value.contains("rgb")) {
                    int start = value.indexOf("rgb");
                    int end = value.indexOf(')', value.indexOf("rgb"));
                    StringBuilder webEncoded = new StringBuilder(value.substring(0, start));
                    for (int i = start; i < end; i++) {//strip white spaces from rgb definition
                        if (value.charAt(i) != ' ') {
                            webEncoded.append(String.valueOf(value.charAt(i)));
                        }
                    }
                    webEncoded.append(value.substring(end, value.length()));
                    value = webEncoded.toString();
                } else if (value.contains("#")) { //expand a short hex colour
                    int index = value.indexOf('#');
                    // Only when isWordAt accepts the '#' position are the four characters from '#'
                    // replaced by their expansion.
                    if (CssColorParser.isWordAt(value, index)) {
                        String hex = CssColorParser.expandShortHex(value.substring(index, index + 4));
                        value = value.substring(0, index) + hex + value.substring(index + 4);
                    }
                }
            }


            // list-style-type is kept raw, the list-style shorthand is split by addListStyle, and
            // an image other than none or inherit becomes a CssUrl. Everything else, when
            // non-null, goes to the superclass.
            if (key == CSS.Attribute.LIST_STYLE_TYPE) {
                attr.addAttribute(key, value);
            } else if (key == CSS.Attribute.LIST_STYLE) {
                addListStyle(attr, value);
            } else if (key == CSS.Attribute.LIST_STYLE_IMAGE) {
                if (value == null || "none".equalsIgnoreCase(value) || "inherit".equalsIgnoreCase(value)) {
                    attr.addAttribute(key, value);
                } else {
                    attr.addAttribute(key, new CssUrl(value));
                }
            } else {
                if (value != null) {
                    super.addCSSAttribute(attr, key, value);
                }
            }

        }
    }

    /**
     * Callback target for CssTokenizer. Selector strings collect in pendingSelectors until a comma
     * or the end of the selector list turns them into one String[] group in rules. Property name
     * and value pairs fill declaration, and flushRules applies that declaration to every group and
     * clears both. The tokenizer calls parse once, and the callbacks follow while it reads.
     */
    public final class RuleParser implements CssTokenizer.Handler {

        /**
         * Each element is one selector chain; a rule with comma-separated selectors produces
         * several.
         */
        private Vector<String[]> rules = new Vector<String[]>();
        private Vector<String> pendingSelectors = new Vector<String>();
        private String currentProperty;
        private MutableAttributeSet declaration = AttributeSets.createEmpty();
        private boolean importing;
        private URL baseUrl;
        private CssTokenizer tokenizer = new CssTokenizer();
        /**
         * Enclosing sheet, used as the target of the reflective addRule call.
         */
        private EditorStyleSheet owner = EditorStyleSheet.this;

        protected RuleParser() {
        }

        /**
         * Runs in inline mode and returns a copy, since declaration is cleared by the next parse.
         * Returns null if reading fails.
         */
        public AttributeSet parseDeclaration(String css) {
            try {
                StringReader input = new StringReader(css);
                parse(baseUrl, input, true, false);
                return declaration.copyAttributes();
            } catch (IOException e) {
                log.debug("Failed to parse declaration: " + css, e);
                return null;
            }
        }

        /**
         * Resets all per-parse state first, because a RuleParser can be used for more than one
         * parse.
         */
        public void parse(URL baseUrl, Reader css, boolean inline, boolean isLinkedSheet) throws IOException {
            this.baseUrl = baseUrl;
            importing = isLinkedSheet;
            declaration.removeAttributes(declaration);
            pendingSelectors.removeAllElements();
            rules.removeAllElements();
            currentProperty = null;

            tokenizer.parse(css, this, inline);
        }

        /**
         * An href that cannot be resolved is ignored. Otherwise the sheet is downloaded and parsed
         * before parsing continues here. The href is recorded for output only when baseUrl is the
         * same object as getBase().
         */
        @Override
        public void handleImport(String href) {
            URL url = CssUrlResolver.resolveUrl(baseUrl, href);
            if (url != null) {
                EditorStyleSheet.this.importStyleSheet(url);
                if (baseUrl == getBase()) {
                    EditorStyleSheet.this.addImportedSheet(href);
                }
            }
        }

        /**
         * Strings reported before a comma, across calls, form one group. Calls with "div" and then
         * "p,h1", followed by endSelectorList, give the groups ["div","p"] and ["h1"] when
         * normalization leaves them unchanged. A leading or doubled comma adds an empty string,
         * which isNamedSelector later rejects.
         */
        @Override
        public void handleSelector(String selector) {
            String normalized = CssUtils.normalizeSelector(selector, false, quirks);
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < normalized.length(); i++) {
                char c = normalized.charAt(i);
                if (c == ',') {
                    pendingSelectors.addElement(buffer.toString());
                    addSelectorGroup();
                    buffer.setLength(0);
                } else {
                    buffer.append(c);
                }

            }
            if (buffer.length() > 0) {
                pendingSelectors.add(buffer.toString());
            }
        }

        /**
         * Closes the last group and drops any property name that was left without a value.
         */
        @Override
        public void endSelectorList() {
            if (!pendingSelectors.isEmpty()) {
                addSelectorGroup();
            }

            currentProperty = null;
        }

        @Override
        public void setPropertyName(String propertyName) {
            currentProperty = propertyName.toLowerCase();
        }

        /**
         * A value with no pending property name is ignored, and the name is cleared after use, so
         * each value needs its own name. Values from sheets whose base is not getBase() go through
         * CssUrlResolver.resolveCss with that base first.
         */
        @Override
        public void setPropertyValue(String propertyValue) {
            if (currentProperty != null) {
                CSS.Attribute cssAttribute = CSS.getAttribute(currentProperty);
                if (cssAttribute == null) {
                    cssAttribute = CssAttributes.getOrCreateAttribute(currentProperty, false);
                }

                String value = baseUrl == getBase() ?
                        normalizeValue(cssAttribute, propertyValue) :
                        normalizeValue(cssAttribute, CssUrlResolver.resolveCss(baseUrl, propertyValue));

                // The nested set is filled by the enclosing sheet's addCSSAttribute, so the
                // shorthand gets the same colour, rgb and list-style handling.
                if (cssAttribute == CSS.Attribute.MARGIN ||
                        cssAttribute == CSS.Attribute.PADDING ||
                        cssAttribute == CSS.Attribute.FONT ||
                        cssAttribute == CSS.Attribute.BACKGROUND ||
                        cssAttribute == CSS.Attribute.BORDER_WIDTH ||
                        cssAttribute == CSS.Attribute.LIST_STYLE) {
                    // shorthand properties are expanded into a nested attribute set
                    MutableAttributeSet attribs = AttributeSets.createNamed(value);
                    addCSSAttribute(attribs, cssAttribute, value);
                    declaration.addAttribute(cssAttribute, attribs);
                } else {
                    declaration.addAttribute(cssAttribute, value);
                }

                currentProperty = null;
            }
        }

        /**
         * Lowercases only the listed keyword properties, so "BOLD" becomes "bold" while other
         * values, such as URLs, keep their case.
         */
        private String normalizeValue(CSS.Attribute attribute, String value) {
            if (Arrays.asList(new CSS.Attribute[]{
                    CSS.Attribute.FONT_STYLE, CSS.Attribute.FONT_WEIGHT, CSS.Attribute.FONT_VARIANT,
                    CSS.Attribute.TEXT_ALIGN, CSS.Attribute.TEXT_DECORATION, CSS.Attribute.VERTICAL_ALIGN}).contains(attribute)) {
                value = value.toLowerCase();
            }

            return value;
        }

        /**
         * The same declaration is added to every accepted group with the importing flag of this
         * parse. It is cleared after the loop so the next rule starts empty.
         */
        @Override
        public void flushRules() {
            int n = rules.size();

            for (int i = 0; i < n; i++) {
                String[] selectors = rules.elementAt(i);
                if (isNamedSelector(selectors)) {
                    Object[] args = new Object[]{selectors, declaration, importing};
                    try {
                        addRuleMethod.invoke(owner, args);
                    } catch (Exception e) {
                        log.error("Failed to add stylesheet rule.", e);
                    }
                }
            }
            declaration.removeAttributes(declaration);
            rules.removeAllElements();
        }

        /**
         * False for a group with no selectors or with any empty selector string, as produced by
         * stray commas.
         */
        private boolean isNamedSelector(String[] selectors) {
            if (selectors.length == 0) {
                return false;
            }
            for (String selector : selectors) {
                if (selector.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Snapshots the pending chain as an array, then clears it for the next selector.
         */
        private void addSelectorGroup() {
            String[] group = new String[pendingSelectors.size()];
            pendingSelectors.copyInto(group);
            rules.addElement(group);
            pendingSelectors.removeAllElements();
        }
    }

    public void setOperationManager(OperationManager operationManager) {
        this.operationManager = operationManager;
    }

    /**
     * Keeps only affected-range starts and ends strictly inside (start, end), sorted and without
     * repeats. With start 10 and end 30, operations covering 5–15 and 15–40 give [15], because 5
     * and 40 lie outside and 15 occurs twice.
     */
    public int[] getRangeBoundaries(int start, int end) {
        if (operationManager != null) {
            final Collection<Operation> operations = operationManager.getOperationsToRenderInRange(start, end);
            final Set<Integer> rangeBoundaries = new TreeSet<Integer>();
            for (Operation operation : operations) {
                final int startRange = operation.getStartAffectedRange();
                if (start < startRange && startRange < end) {
                    rangeBoundaries.add(startRange);
                }
                final int endRange = operation.getEndAffectedRange();
                if (start < endRange && endRange < end) {
                    rangeBoundaries.add(endRange);
                }
            }
            return toIntArray(rangeBoundaries);
        } else {
            return emptyRanges;
        }
    }

    /**
     * Unboxes in iteration order, which is ascending for the TreeSet passed by getRangeBoundaries.
     */
    private static int[] toIntArray(Collection<Integer> ranges) {
        final int[] result = new int[ranges.size()];
        int i = 0;
        for (int range : ranges) {
            result[i] = range;
            i++;
        }
        return result;
    }

    /**
     * Colour of the first operation the manager returns for the range, or null when there is none
     * or no manager is set.
     */
    public Color getUserColor(int start, int end) {
        Operation op = null;
        if (operationManager != null) {
            final Collection<Operation> operations = operationManager.getOperationsToRenderInRange(start, end);
            if (!operations.isEmpty()) {
                op = operations.iterator().next();
            }
        }
        if (op != null) {
            return operationManager.getColorForUser(op);
        }
        return null;
    }

    /**
     * True if any operation rendered in the range is underlined; false without a manager.
     */
    public boolean isUnderlined(int start, int end) {
        return operationManager != null &&
                CollectionSearch.anyMatch(operationManager.getOperationsToRenderInRange(start, end), new Function<Operation, Boolean>() {
                    @Override
                    public Boolean apply(Operation operation) {
                        return operation.isUnderline();
                    }
                });
    }

    /**
     * True if any operation in the range satisfies OperationFilters.MATCHES; false without a
     * manager.
     */
    public boolean hasOperationOfKind(int startOffset, int endOffset) {
        return operationManager != null
                && CollectionSearch.anyMatch(operationManager.getOperationsToRenderInRange(startOffset, endOffset), OperationFilters.MATCHES);
    }

    /**
     * Same test as isUnderlined, but for strike-through.
     */
    public final boolean hasStrikeThrough(final int start, final int end) {
        if (operationManager == null) {
            return false;
        }
        for (Operation operation : operationManager.getOperationsToRenderInRange(start, end)) {
            if (operation.isStrikeThrough()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the unquoted href when CssUrlResolver.unquote returns one, otherwise the href as
     * given.
     */
    void addImportedSheet(String href) {
        String url = CssUrlResolver.unquote(href);
        if (url == null) {
            url = href;
        }
        importedSheets.add(url);
    }

    /**
     * Imports are written first, then each named style except "default". A name listed more than
     * once is written only once. The opening tag is inserted at index 0 of writeTo, so the buffer
     * should hold only this method's output. The block is closed at the end only if something was
     * written.
     */
    public void writeStyles(final StringBuffer writeTo, final String newLine, boolean supportIe, boolean validate,
                                   boolean prettyPrint, String identTabs, boolean addImportedSheets) {
        // Opens the style block for imports ahead of any rule. Its result tells the caller whether
        // a closing block is needed.
        boolean wroteStyle = writeImports(writeTo, newLine, supportIe, false);
        //we don't want to duplicate wrote tags
        List<String> wroteElementStyles = new ArrayList<String>();
        for (Enumeration i = getStyleNames(); i.hasMoreElements();) {
            final String styleName = (String) i.nextElement();
            if (styleName.equals("default") || wroteElementStyles.contains(styleName)) {
                continue;
            }

            boolean ruleWritten = false;
            Style defaultStyle = getStyle(styleName);
            if (defaultStyle != null) {
                ruleWritten = writeStyleRule(styleName, writeTo, newLine, identTabs, ruleWritten,
                    defaultStyle, validate, prettyPrint, addImportedSheets);
            }
            
            // The two pairs of inserts at index 0 produce "<style type=...>", newLine, then "<!--"
            // and newLine when supportIe is set, all before the first rule already appended.
            if (ruleWritten && !wroteStyle) {
                if (supportIe) {
                    writeTo.insert(0, newLine);
                    writeTo.insert(0, "<!--");
                }

                writeTo.insert(0, newLine);
                writeTo.insert(0, "<style type=\"text/css\">");
            }

            if (ruleWritten) {
                wroteElementStyles.add(styleName);
                wroteStyle = true;
            }

        }

        if (wroteStyle) {
            CssUtils.endStyleBlock(writeTo, newLine, supportIe);
        }
    }

    private boolean writeImports(StringBuffer writeTo, String newLine, boolean supportIe, boolean wroteStyle) {
        for (String elementStyle : importedSheets) {
            if (!wroteStyle) {
                CssUtils.beginStyleBlock(writeTo, newLine, supportIe);
            }
            writeTo.append("@import url('");
            writeTo.append(elementStyle);
            writeTo.append("');");
            writeTo.append(newLine);
            wroteStyle = true;
        }
        return wroteStyle;
    }

    /**
     * Writes the selector header when it meets the first CSS attribute, skipping non-CSS keys.
     * With addImportedSheets set, the resolve parent's CSS attributes are written as another block
     * under the same selector, recursively. Returns true if this set or any parent produced a
     * property.
     */
    private boolean writeStyleRule(String styleName, StringBuffer writeTo, String newLine, String identTabs, boolean wroteCss, AttributeSet defaultStyle, boolean validate, boolean prettyPrint, boolean addImportedSheets) {
        final HtmlAttributeSet wrap = new HtmlAttributeSet();
        wrap.addAttributes(defaultStyle);
        final AttributeSet styleSet = wrap;
        boolean wroteThisAttr = false;
        AttributeSet resolveParent = null;
        for (Enumeration j = styleSet.getAttributeNames(); j.hasMoreElements();) {
            Object attributeName = j.nextElement();

            if (attributeName instanceof CSS.Attribute) {
                final CSS.Attribute cssAttribute = (CSS.Attribute) attributeName;

                if (!wroteThisAttr) {
                    wroteThisAttr = true;
                    writeTo.append(CssUtils.normalizeSelector(styleName, validate, prettyPrint));
                    writeTo.append(" {");
                    writeTo.append(newLine);
                }

                final String valueString = styleSet.getAttribute(cssAttribute).toString();
                CssUtils.appendProperty(writeTo, cssAttribute, valueString, identTabs);
                wroteCss = true;
            }

            if (addImportedSheets && attributeName == StyleConstants.ResolveAttribute) {
                resolveParent = (AttributeSet) styleSet.getAttribute(attributeName);
            }
        }
        if (wroteThisAttr) {
            writeTo.append(newLine);
            writeTo.append('}');
            writeTo.append(newLine);
        }
        if (resolveParent != null) {
            wroteCss = writeStyleRule(styleName, writeTo, newLine, identTabs, false,
                    resolveParent, validate, prettyPrint, addImportedSheets) || wroteCss;
        }
        return wroteCss;
    }

    /**
     * Remove resolved styles that include a style that has just changed
     */
    private void removeResolvedStyles(String selector) {
        // Reads the superclass's private resolvedStyles table by reflection and drops every key
        // that ends with the selector. The match is on plain text, so "p" also drops a key ending
        // in "div.top". Removing while enumerating Hashtable keys does not throw, because that
        // enumeration is not fail-fast. If reflection fails, the failure is logged and the cache
        // stays as it is.
        try {
            Field resolvedStyles = StyleSheet.class.getDeclaredField("resolvedStyles");
            resolvedStyles.setAccessible(true);
            Hashtable<String, String> resolvedStylesTable = (Hashtable<String, String>) resolvedStyles.get(this);
            for (Enumeration cacheRules = resolvedStylesTable.keys(); cacheRules.hasMoreElements();) {
                String key = (String) cacheRules.nextElement();
                if (key.endsWith(selector)) {
                    resolvedStylesTable.remove(key);
                }
            }
        } catch (Exception e) {
            log.debug("Unable to remove cached styles", e);
        }
    }

    public void addStyleRule(String selector, String rule) {
        // The rule goes into the base sheet first, then the caches are purged: the base sheet's
        // own too when it is an EditorStyleSheet.
        baseSheet.addRule(selector + '{' + rule + '}');
        if (baseSheet instanceof EditorStyleSheet) {
            ((EditorStyleSheet)baseSheet).removeResolvedStyles(selector);
        }
        // This sheet links baseSheet, so its own resolved styles can contain the old rule and are
        // purged as well.
        removeResolvedStyles(selector);
    }

    public double getScale() {
        return scale;
    }

    /**
     * An Element passed as an attribute set is replaced by its cached view attributes, so the font
     * comes from the resolved CSS rather than the element's raw attributes.
     */
    @Override
    public Font getFont(AttributeSet attr) {
        if (attr instanceof Element) {
            attr = getElementRules((Element) attr);
        }
        return super.getFont(attr);
    }

    /**
     * The superclass builds the painter from a BackgroundStrippedAttributeSet wrapping a, not from
     * a itself.
     */
    @Override
    public BoxPainter getBoxPainter(AttributeSet a) {
        return super.getBoxPainter(new BackgroundStrippedAttributeSet(a));
    }

    /**
     * Caches one ViewAttributeSet per element under AttributeKeys.VIEW. The first call creates and
     * stores it, and later calls return that same object.
     */
    public final ViewAttributeSet getElementRules(Element e) {
        ResolvedAttributes resolver = ResolvedAttributes.of(e.getAttributes());
        Object result = resolver.get(AttributeKeys.VIEW);
        if (result == null) {
            ViewAttributeSet viewAttrs = ViewAttributeSet.create(this, e);
            resolver.put(AttributeKeys.VIEW, viewAttrs);
            return viewAttrs;
        } else {
            return (ViewAttributeSet) result;
        }
    }

    /**
     * @param str A colour as a string in "#ff0000" style CSS format
     * @return The colour as a java.awt.Color
     */
    @Override
    public Color stringToColor(String str) {
        // addCSSAttribute relies on a null result here to drop invalid colours.
        return CssColorParser.parseColor(str);
    }

    /**
     * Processes a list-style CSS value.
     * @param attr the attribute set
     * @param list the value to process
     */
    private void addListStyle(MutableAttributeSet attr, String list) {
        // Splits on whitespace and sorts each token into position, image, inherit or type. Once
        // list-style-type is "none" in attr, the remaining tokens are ignored. "square inside"
        // sets type square and position inside, while "none square" sets type, image and position
        // to none and skips square.
        StringTokenizer st = new StringTokenizer(list);
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            if(!attr.containsAttribute(CSS.Attribute.LIST_STYLE_TYPE, "none")) {
                if ("outside".equalsIgnoreCase(str) ||
                        "inside".equalsIgnoreCase(str)) {
                    attr.addAttribute(CSS.Attribute
                            .LIST_STYLE_POSITION, str);
                } else if ("none".equalsIgnoreCase(str)) {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, str);
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_IMAGE, str);
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_POSITION, str);
                } else if (str.toLowerCase().startsWith("url")) {
                    addCSSAttribute(attr, CSS.Attribute.LIST_STYLE_IMAGE, str);
                } else if ("inherit".equalsIgnoreCase(str)) {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE, str);
                } else {
                    attr.addAttribute(CSS.Attribute.LIST_STYLE_TYPE, str);
                }
            }
        }
    }

    /**
     * The value 3, StyleConstants.ALIGN_JUSTIFIED, is stored as 0, ALIGN_LEFT, so justified
     * alignment is kept as left alignment in this sheet's attribute sets.
     */
    @Override
    public AttributeSet addAttribute(AttributeSet old, Object name, Object value) {

        if (name == StyleConstants.Alignment && value != null && value.equals(3)) {
            value = 0;
        }

        return super.addAttribute(old,name,value);
    }
}
