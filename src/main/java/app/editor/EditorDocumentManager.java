/*
 * Supplies document queries for the editor, such as body, elements by id or position, charset,
 * styles and base URL. It answers them from whichever HTMLDocument it currently holds.
 * propertyChange swaps that document when a "document" property event carries a new HTMLDocument,
 * so after a switch every later lookup uses the new one. The table manager, stylesheet provider
 * and settings are fixed at construction and only passed through.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.model.DocumentManager;
import com.lorvoria.editlive.model.ElementInfo;
import com.lorvoria.editlive.model.ElementNavigator;
import com.lorvoria.editlive.model.table.TableManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Document manager that follows the current HTMLDocument through
 * "document" property changes.
 */
public final class EditorDocumentManager implements DocumentManager, PropertyChangeListener {

    /**
     * This is not final because propertyChange replaces it.
     */
    private HTMLDocument document;

    private final EditorContext settings;
    private final TableManager tableManager;
    private final StyleSheetProvider styleSheets;
    private final boolean returnBodyOnly;

    public EditorDocumentManager(HTMLDocument document, EditorContext settings, TableManager tableManager, StyleSheetProvider styleSheets, boolean returnBodyOnly) {
        this.document = document;
        this.settings = settings;
        this.tableManager = tableManager;
        this.styleSheets = styleSheets;
        this.returnBodyOnly = returnBodyOnly;
    }

    @Override
    public String getCharset() {
        // The charset object from the settings is returned in its string form.
        return settings.getCharset().toString();
    }

    @Override
    public Element getBodyElement() {
        return ElementUtils.getBody(document);
    }

    @Override
    public boolean idExistsInDocument(String idString) {
        return ElementUtils.idExists(idString, document);
    }

    @Override
    public Element getCharacterElement(int pos) {
        return document.getCharacterElement(pos);
    }

    @Override
    public Element getParagraphElement(int pos) {
        return document.getParagraphElement(pos);
    }

    @Override
    public ElementNavigator getElementNavigator(Element e) {
        // A new navigator is made on each call and holds only the given element.
        return new DomElementNavigator(e);
    }

    @Override
    public ElementInfo getElementInfo(Element e) {
        return new ElementInfoAdapter(e);
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public TableManager getTableManager() {
        return tableManager;
    }

    @Override
    public String getStyles() {
        return styleSheets.getStyles();
    }

    @Override
    public Element getElementById(String id) {
        return document.getElement(id);
    }

    @Override
    public String getReturnBodyOnly() {
        // The flag is returned as the string "true" or "false".
        return Boolean.toString(returnBodyOnly);
    }

    @Override
    public boolean isHeadIncluded() {
        // Always True.
        return true;
    }

    @Override
    public HTML.Tag getDeclaredCustomTag(String s) {
        return CustomHtmlTag.tagFor(s);
    }

    @Override
    public String getBaseURL() {
        return settings.getBaseUrl().toExternalForm();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The property name is matched ignoring case. Events whose new value is null or not an
        // HTMLDocument are ignored, so the previous document stays in use.
        if ("document".equalsIgnoreCase(evt.getPropertyName()) && evt.getNewValue() instanceof HTMLDocument) {
            this.document = (HTMLDocument) evt.getNewValue();
        }
    }

    @Override
    public Element getFirstChildElementByTag(Element e, HTML.Tag tag) {
        // ElementUtils takes the tag first and the element second.
        return ElementUtils.getFirstChildByTag(tag, e);
    }

}
