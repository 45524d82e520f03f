/*
 * Builds and edits HTML object elements for embedded media. showEmbedDialog turns MediaDialog
 * input into object markup and broadcasts it. readObjectParams reads an existing object's
 * attributes and inner param tags into a map, and applyObjectParams writes such a map back to the
 * selected object. In that map, HTML.Attribute keys hold object attributes, HTML.Tag.PARAM holds a
 * name-to-value map of params, and HTML.Attribute.ALT holds other inner markup. buildEmbedHtml
 * renders the map into param tags, an embed tag and the closing object tag.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public final class ObjectEmbedSupport {
    /**
     * When the dialog is accepted, builds an opening object tag from the chosen attributes and
     * appends the inner markup. The result is broadcast as command 82, with URLs resolved against
     * the base URL.
     */
    public static void showEmbedDialog(EditorPane editorPane, EditorContext context) {
        Window window;
        MediaDialog dialog;
        (dialog = (window = ComponentUtils.showDialog((Component) editorPane)) instanceof Frame ? new MediaDialog((Frame) window, context, true) : new MediaDialog((Dialog) window, context, true)).setVisible(true);
        if (dialog.isAccepted()) {
            Map map = dialog.getAttributes();
            StringBuilder builder = new StringBuilder("<object ");
            for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                Map.Entry mapEntry;
                Object value = (mapEntry = entry).getValue();
                // PARAM and ALT entries are not tag attributes; they reach the markup through
                // buildEmbedHtml. Entries with a null key or value are skipped.
                if (mapEntry.getKey() != HTML.Tag.PARAM && mapEntry.getKey() != HTML.Attribute.ALT && mapEntry.getKey() != null && value != null) {
                    builder.append(mapEntry.getKey().toString());
                    builder.append("=\"");
                    builder.append(CustomTagCodec.replaceCustomTags(value.toString(), context));
                    builder.append("\" ");
                }
            }
            builder.append('>');
            builder.append(buildEmbedHtml(context, map));
            context.eventBroadcaster.broadcastEvent(new TextEvent(editorPane, 82, UrlResolver.resolve(builder.toString(), context.getBaseUrl()), 2));
        }
    }

    /**
     * Fills the map that applyObjectParams and buildEmbedHtml read, using the listed object
     * attributes and the params parsed from the element's stored inner markup.
     */
    public static Map<Object, Object> readObjectParams(EditorContext context, Element element, Charset charset, EditorConfig config) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        Collection collection = objectAttributes();
        AttributeSet attributes = element.getAttributes();
        for (HTML.Attribute attribute : (Collection<HTML.Attribute>) collection) {
            Object value;
            if ((value = attributes.getAttribute(attribute)) != null) {
                map.put(attribute, CustomTagCodec.restoreCustomTags(value.toString(), context));
            }
        }
        // The inner markup is kept in the eljcontent attribute; parsing it may also store
        // non-param content under ALT.
        Map params = parseParamTags(context, (String) attributes.getAttribute("eljcontent"), charset, map, config);
        // PARAM is always set, to an empty map when there is no inner markup.
        map.put(HTML.Tag.PARAM, params);
        return map;
    }

    private static Map<Object, Object> parseParamTags(EditorContext context, String content, Charset charset, Map<Object, Object> map, EditorConfig config) {
        HashMap params = new HashMap();
        if (content != null) {
            // Parses the fragment as if it sat inside an object tag, with the context's custom
            // tags, or none when context is null.
            List list = (List) ConfigReader.read(config, charset, context == null ? Collections.emptyMap() : context.getCustomTags()).parseFragment(HTML.Tag.OBJECT, content);
            List others = new ArrayList(list.size());
            for (MarkupNode node : (List<MarkupNode>) list) {
                if ("param".equals(node.name)) {
                    SimpleAttributes attributes;
                    (attributes = node.attributes).findMatching("name").pairWith(attributes.findMatching("value")).ifPresent(new Consumer() {
                        @Override
                        public final void consume(Object o) {
                            HtmlAttribute pair = (HtmlAttribute) o;
                            ((Map) params).put(((NonEmptyString) pair.first).toString(), CustomTagCodec.restoreCustomTags(((NonEmptyString) pair.second).toString(), context));
                        }
                    });
                } else if (!"embed".equals(node.name)) {
                    others.add(node);
                }
            }
            if (!others.isEmpty()) {
                map.put(HTML.Attribute.ALT, MarkupWriter.serialize(others));
            }
        }
        return params;
    }

    public static void applyObjectParams(EditorContext context, DocumentModifier modifier, EditorPane editorPane, Map<Object, Object> map, Charset charset) {
        EditDocument document = (EditDocument) editorPane.getDocument();
        Element element;
        // Requires an object element at the selection; otherwise IllegalArgumentException is
        // thrown.
        if ((element = ElementUtils.findElement(editorPane, HTML.Tag.OBJECT)) == null) {
            throw new IllegalArgumentException("Current selection is not an object.");
        }
        MutableAttributeSet set = new MapAttributeSet();
        Collection collection = objectAttributes();
        StyleSheet styleSheet = document.getStyleSheet();
        // Only the listed attributes are written; each value has custom tags replaced and is added
        // both to the set and through the style sheet.
        for (HTML.Attribute attribute : (Collection<HTML.Attribute>) collection) {
            Object value;
            if ((value = map.get(attribute)) != null) {
                set.addAttribute(attribute, CustomTagCodec.replaceCustomTags(value.toString(), context));
                styleSheet.addAttribute(set, attribute, CustomTagCodec.replaceCustomTags(value.toString(), context));
            }
        }
        // The inner markup is regenerated from the map rather than copied from the element.
        set.addAttribute("eljcontent", UrlResolver.resolve(buildEmbedHtml(context, map), charset));
        modifier.setElementAttributes(element, set, collection);
    }

    /**
     * The embed tag mirrors every named param and then the map's HTML attributes, except ALT,
     * CODEBASE and CLASSID. ALT content goes after the param tags and before the embed. For params
     * {movie=a.swf} and WIDTH=100, the embed is <embed src="a.swf" width="100" >.
     */
    private static String buildEmbedHtml(EditorContext context, Map<Object, Object> map) {
        StringBuilder builder = new StringBuilder();
        Map paramMap = (Map) map.get(HTML.Tag.PARAM);
        StringBuffer embed = new StringBuffer("<embed ");
        if (paramMap != null) {
            for (Map.Entry entry : (Set<Map.Entry>) paramMap.entrySet()) {
                Map.Entry mapEntry;
                Object value = (mapEntry = entry).getValue();
                // Params with an empty name are left out of both the param tags and the embed
                // attributes.
                if (!mapEntry.getKey().toString().isEmpty()) {
                    builder.append("<param name=\"");
                    builder.append(mapEntry.getKey());
                    builder.append("\" value=\"");
                    builder.append(CustomTagCodec.replaceCustomTags(value.toString(), context));
                    builder.append("\" >");
                    appendAttribute(embed, mapEntry.getKey(), value);
                }
            }
        }
        for (Map.Entry entry : map.entrySet()) {
            Map.Entry mapEntry;
            Object value = (mapEntry = entry).getValue();
            // The PARAM entry is keyed by a Tag, not an Attribute, so this loop skips it.
            if (mapEntry.getKey() instanceof HTML.Attribute && value != null && mapEntry.getKey() != HTML.Attribute.ALT && mapEntry.getKey() != HTML.Attribute.CODEBASE && mapEntry.getKey() != HTML.Attribute.CLASSID) {
                appendAttribute(embed, mapEntry.getKey(), value);
            }
        }
        if (map.get(HTML.Attribute.ALT) != null) {
            builder.append(map.get(HTML.Attribute.ALT));
        }
        embed.append('>');
        builder.append(embed.toString());
        builder.append("</object>");
        return builder.toString();
    }

    private static void appendAttribute(StringBuffer buffer, Object name, Object value) {
        // A movie param becomes the embed's src attribute; every other name is used as written.
        buffer.append("movie".equals(name) ? "src" : name);
        buffer.append("=\"");
        buffer.append(value);
        buffer.append("\" ");
    }

    /**
     * The fixed set of object attributes read and written here; a new list is built on each call.
     */
    private static Collection<HTML.Attribute> objectAttributes() {
        return Arrays.asList(HTML.Attribute.NAME, HTML.Attribute.CLASSID, HTML.Attribute.WIDTH, HTML.Attribute.HEIGHT, HTML.Attribute.CODEBASE, HTML.Attribute.CODETYPE, HTML.Attribute.TYPE, HTML.Attribute.ALIGN, HTML.Attribute.DATA, HTML.Attribute.BORDER, HTML.Attribute.HSPACE, HTML.Attribute.VSPACE, HTML.Attribute.ARCHIVE, HTML.Attribute.STANDBY);
    }
}
