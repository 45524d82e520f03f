package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Converts a document of styles and content into a document of content only
 * where styles are directly on the content elements via a <code>style</code>
 * attribute.
 * It's purpose is to generate editor markup with as much style information
 * survive as possible.
 */
public class InlineStyleFilter
{

    private static final Log log = LogFactory.getLog(InlineStyleFilter.class);
    final boolean keepCase;

    /**
     * Creates a new {@linkplain InlineStyleFilter inline style converter}.
     *
     * @param keepCase true to keep the case of selectors, false to lower-case
     * them
     */
    public InlineStyleFilter(boolean keepCase)
    {
        this.keepCase = keepCase;
    }

    final class RuleCollector implements CssParser.Listener
    {

        private List<StyleRule> rules;
        private StyleRule currentRule;
        private String propertyName;
        private InlineStyleFilter owner;

        RuleCollector()
        {
            owner = InlineStyleFilter.this;
            propertyName = "";
            rules = new ArrayList<StyleRule>();
            currentRule = new StyleRule();
        }

        @Override
        public final void onComment(String comment) {}

        @Override
        public final void onSelector(String selector)
        {
            // Only the part before the first comma is kept, so a selector ending in a comma loses
            // its trailing comma.
            if (selector.endsWith(","))
            {
                selector = selector.substring(0, selector.indexOf(','));
            }

            // A rule with no properties yet takes further selectors as a group; the first rule is
            // listed once when the list is still empty.
            if (currentRule.style.isEmpty())
            {
            // Multiple selectors
                if (rules.isEmpty())
                {
                    rules.add(currentRule);
                }
                currentRule.addSelector(selector);
            } else
            {
            // New rule
                currentRule = owner.new StyleRule(selector);
                rules.add(currentRule);
            }
        }

        @Override
        public final void onBlockStart() {}

        @Override
        public final void onPropertyName(String name)
        {
            propertyName = name;
        }

        @Override
        public final void onPropertyValue(String value)
        {
        // Add a style and value to the current style block
            currentRule.style += (propertyName + ": " + value.replace('"', '\'')) + "; ";
        }

        @Override
        public final void onBlockEnd() {}

        /**
         * Gets the collection of style rules collected during parsing. Ensures
         * rules with class selectors appear before the other rules in the list, so
         * they are applied in the right order.
         * 
         * @return the parsed style rules.
         */
        public final List<StyleRule> getRules()
        {
            LinkedList results = new LinkedList();
            for (StyleRule r : rules)
            {
                if (r.getSelectors().size() == 1)
                {
                    if (r.getSelectors().get(0).indexOf('.') >=0)
                    {
                        // Class rules go to the front so they are applied before tag rules; later
                        // class rules come before earlier ones.
                        results.addFirst(r);
                    } else
                    {
                        results.add(r);
                    }
                } else
                {
                    for (String sel : r.getSelectors())
                    {
                        // A per-selector copy is built and added for each of its selectors.
                        StyleRule nr = owner.new StyleRule(sel);
                        nr.style = r.style;
                        if (sel.indexOf('.') >=0)
                        {
                            results.addFirst(nr);
                        } else
                        {
                            results.add(nr);
                        }
                    }
                }
            }
            return results;
        }
    }

    /**
     * Representation of a style rule, a selector expression applied to a given
     * style.
     */
    final class StyleRule
    {

        private final ArrayList<String> selectors;
        String style;
        private InlineStyleFilter owner;

        StyleRule()
        {
            owner = InlineStyleFilter.this;
            selectors = new ArrayList<String>();
            style = "";            
        }

        StyleRule(String sel)
        {
            this();
            addSelector(sel);
        }

        final ArrayList<String> getSelectors()
        {
            return selectors;
        }

        final void addSelector(String sel)
        {
            // Case is only changed here, so selectors stored in a rule always follow keepCase.
            if (owner.keepCase)
            {
                selectors.add(sel);
            } else
            {
                selectors.add(sel.toLowerCase());
            }
        }
    }

    /**
     * Applies the given styles to the given content.
     *
     * @param styles the styles to apply
     * @param sourceContent the plain content (no styles contained in a head section,
     * unwanted tags removed)
     * @return the content with as much styles applied as possible
     */
    public final String applyInlineStyles(String styles, String sourceContent)
    {
        String out = sourceContent;
        try
        {
            // Each call uses its own collector, so rules from earlier calls are not applied again.
            RuleCollector collector = new RuleCollector();
            new CssParser().parse(new StringReader(styles), collector, false);
            for (StyleRule r : collector.getRules())
            {
                for (String sel : r.getSelectors())
                {
                    // Is it a class that applies to everything?
                    if (sel.startsWith("."))
                    {
                        sel = sel.substring(1);
                        // The class name is quoted, so regex characters in it match literally.
                        Pattern p = Pattern.compile("class=\"" + Pattern.quote(sel) + "\"");

                        Matcher m = p.matcher(out);
                        if (m.find())
                        {
                            // The style replaces the class attribute outright, so other classes on
                            // the same attribute are not kept.
                            out = m.replaceAll("style=\"" + r.style + '\"');
                        }
                    } else if (sel.indexOf('.') > 0)
                    {
                    // Is it a qualified element/class rule?
                        String tagName = sel.substring(0, sel.indexOf('.'));
                        String className = sel.substring(sel.indexOf('.') + 1);
                        StringBuffer sb = new StringBuffer();
                        Pattern p = Pattern.compile("<" + Pattern.quote(tagName) + " [^>]*class=\"" + Pattern.quote(className) + "\"[^>]*>");
                        Matcher m = p.matcher(out);
                        p = Pattern.compile("class=\"" + Pattern.quote(className) + '\"');
                        while (m.find())
                        {
                            // Replace the class attr with the style
                            m.appendReplacement(sb, p.matcher(m.group()).replaceFirst("style=\"" + r.style + '\"'));
                        }

                        m.appendTail(sb);
                        out = sb.toString();
                    } else
                    {
                        // Tag only rule
                        StringBuffer sb = new StringBuffer();
                        // The trailing space means only tags with attributes match here; bare tags
                        // are handled afterwards.
                        Pattern p = Pattern.compile("<" + Pattern.quote(sel) + " [^>]*>");
                        Matcher m = p.matcher(out);

                        while (m.find())
                        {
                            if (m.group().indexOf("style=") > 0)
                            {
                                // Six is the length of "style="; an opening quote is skipped so
                                // the new rules go in front of the existing style value.
                                int style = m.group().indexOf("style=") + 6;
                                String tag = m.group();
                                char delim = tag.charAt(style);
                                if (delim == '\"' || delim == '\'')
                                {
                                    style++;
                                }

                                if (style >= 0)
                                {
                                    String tmp = tag.substring(0, style);
                                    tag = tmp + r.style + tag.substring(style);
                                    // The tag goes in unquoted, so a '$' in the style is read as a
                                    // group reference by appendReplacement.
                                    m.appendReplacement(sb, tag);
                                }
                            } else
                            {
                                String tag = m.group();
                                int close = tag.indexOf('>');
                                boolean selfClosing = tag.charAt(close - 1) == '/';
                                String openPart = m.group().substring(0, selfClosing ? close - 1 : close);
                                tag = openPart + " style=\"" + r.style + (selfClosing ? "\"/>" : "\">");
                                m.appendReplacement(sb, tag);
                            }
                        }

                        m.appendTail(sb);
                        out = sb.toString();

                        p = Pattern.compile("<" + Pattern.quote(sel) + '>');
                        m = p.matcher(out);
                        if (m.find())
                        {
                            out = m.replaceAll("<" + sel + " style=\"" +
                            r.style + "\">");
                        }
                    }
                }
            }
        } catch (Exception ex)
        {
            // A parse or pattern error stops the remaining rules, and the content holds whatever
            // was applied before the error.
            log.error("Unable to parse styles for inline filtering.", ex);
        }

        return out;
    }
}
