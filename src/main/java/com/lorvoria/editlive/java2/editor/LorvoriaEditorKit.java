package com.lorvoria.editlive.java2.editor;

import com.lorvoria.editlive.common.EditorContext;

import app.editor.Consumer;
import app.editor.Optional;
import app.editor.Supplier;
import app.editor.ViewAttributeSet;

import java.io.IOException;
import java.io.Writer;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * The editor kit of the editor: makes EditDocuments styled by an EditorStyleSheet, reads HTML
 * into them with the editor's parser, writes them back with AttributeCopier and gives the views
 * of the HtmlViewFactory.
 */
public class LorvoriaEditorKit extends HTMLEditorKit {

    private final EditorContext context;
    private final DocumentParser parser;
    private final ViewFactory viewFactory;
    private EditorStyleSheet styleSheet;
    private JEditorPane pane;

    /**
     * A null parser or view factory stands for the editor's own: DocumentParser and
     * HtmlViewFactory.
     */
    public LorvoriaEditorKit(final EditorContext context, final DocumentParser parser,
                             final ViewFactory viewFactory) {
        this.context = context;
        // A null parser is replaced once here, so getParser never works on null.
        this.parser = parser != null ? parser : DocumentParser.create(context, null);
        this.viewFactory = viewFactory != null ? viewFactory : new HtmlViewFactory(context);
    }

    public final EditorContext getConfig() {
        return context;
    }

    @Override
    public Document createDefaultDocument() {
        // Built on getStyleSheet(), which creates the kit's shared sheet on first use.
        final EditDocument document = new EditDocument(EditorStyleSheet.create(getStyleSheet(), true, 1D));
        // HTMLDocument's insert methods, such as setInnerHTML, read HTML with this parser.
        document.setParser(getParser());
        // The editor reads text that is already decoded, so a charset named in META is not acted on.
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        return document;
    }

    /** The rules every document of this kit builds on: Swing's default sheet. */
    @Override
    public StyleSheet getStyleSheet() {
        // Made once per kit on the first call and reused for every document it creates.
        if (styleSheet == null) {
            styleSheet = EditorStyleSheet.create(super.getStyleSheet(), true, 1D);
        }
        return styleSheet;
    }

    @Override
    protected Parser getParser() {
        return parser.getParser();
    }

    @Override
    public ViewFactory getViewFactory() {
        return viewFactory;
    }

    @Override
    public void write(final Writer out, final Document doc, final int pos, final int len)
            throws IOException, BadLocationException {
        // Only an EditDocument goes through AttributeCopier; with no context it gets a null
        // config.
        if (doc instanceof EditDocument) {
            AttributeCopier.create(out, (EditDocument) doc, pos, len,
                    context == null ? null : context.getConfig(), Optional.<Integer>empty()).write();
        } else {
            super.write(out, doc, pos, len);
        }
    }

    @Override
    public void install(final JEditorPane c) {
        super.install(c);
        // getStyleAttributes reads this pane, so it may only be called between install and
        // deinstall.
        pane = c;
    }

    @Override
    public void deinstall(final JEditorPane c) {
        super.deinstall(c);
        pane = null;
    }

    /**
     * The character element whose style text typed at the caret gets: the one at the selection
     * start when there is a selection or the caret starts a paragraph, else the one before it.
     */
    public final Element elementAt(final Caret caret, final EditDocument document) {
        // The selection start whichever way it was made: dot 8 and mark 3 give 3.
        final int start = Math.min(caret.getDot(), caret.getMark());
        if (caret.getDot() != caret.getMark() || document.getParagraphElement(start).getStartOffset() == start) {
            return document.getCharacterElement(start);
        }
        // A caret at 5 in mid-paragraph takes the element holding offset 4, so typing continues
        // the run before it; max keeps the offset from going below 0.
        return document.getCharacterElement(Math.max(start - 1, 0));
    }

    /** The style that text typed at the caret of the installed pane would show. */
    public final ViewAttributeSet getStyleAttributes() {
        final EditDocument document = (EditDocument) pane.getDocument();
        final Element element = elementAt(pane.getCaret(), document);
        final MutableAttributeSet input = getInputAttributes();
        return document.evaluate(new Supplier<ViewAttributeSet>() {
            @Override
            public ViewAttributeSet get() {
                // The run keeps the element's bounds but carries the input attributes, so it shows
                // what typing would apply.
                return ViewAttributeSet.create((EditorStyleSheet) document.getStyleSheet(),
                        document.new RunElement(element.getParentElement(), input,
                                element.getStartOffset(), element.getEndOffset()));
            }
        });
    }

    /** Run after formatting a selection: the input attributes take the style now at the caret. */
    public final Consumer<JTextComponent> afterFormat() {
        return new Consumer<JTextComponent>() {
            @Override
            public void consume(final JTextComponent component) {
                final EditDocument document = (EditDocument) component.getDocument();
                // createInputAttributes refills the kit's input set from this element and drops
                // what was set on it before.
                createInputAttributes(elementAt(component.getCaret(), document), getInputAttributes());
            }
        };
    }
}
