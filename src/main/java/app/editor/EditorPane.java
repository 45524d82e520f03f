/*
 * An HTML editor pane that sends text edits through a document modifier, keeps an extended caret,
 * and looks up views and their shapes by position or point. create builds the pane with its
 * modifier, event broadcaster, wrapped UI and default state holder, installs the editor kit,
 * attaches the modifier and then swaps in the caller's caret. Once any caret exists, setCaret
 * accepts only a CaretExtended. replaceSelection, getText and setText convert between strings and
 * the HTML document, while findShape, getViewAtPosition and findViewAt walk the root view tree
 * starting from the inset bounds. Painting, model-to-view mapping and input-method handling all
 * hold the AWT tree lock, and cleanup tears the pane down and empties its parent.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.ElementUtils;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.config.LanguageOption;
import com.lorvoria.editlive.java2.editor.AttributeCopier;
import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.EditorHighlighter;
import com.lorvoria.editlive.java2.editor.EditorModifier;
import com.lorvoria.editlive.java2.editor.EditorStyleSheet;
import com.lorvoria.editlive.java2.editor.LorvoriaEditorKit;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.dnd.DragGestureListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JToolTip;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.EventListenerList;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class EditorPane extends LorvoriaEditorPane implements Cleanable, StateHolder2 {
    private static final Log log = LogFactory.getLog(EditorPane.class);
    /**
     * Function form of getEditorDocument, for callers that map panes to their documents.
     */
    public static final Function<EditorPane,EditDocument> EDITOR_DOCUMENT = new Function<EditorPane, EditDocument>() {
        @Override
        public EditDocument apply(EditorPane editorPane) {
            return editorPane.getEditorDocument();
        }
    };

    /**
     * Created by getRendererPane on first use, and added to the pane again in setDocument after
     * each EditDocument is installed.
     */
    private CellRendererPane rendererPane; // lazy
    /**
     * While non-null, getInputAttributes returns this copy instead of the superclass attributes,
     * so the insert uses the attributes captured when replaceSelection began.
     */
    private MutableAttributeSet inputAttributes;// only set during replaceSelection
    /**
     * Performs this pane's inserts, removals and element attribute changes; it stays null for
     * panes built with the protected constructor.
     */
    private DocumentModifier documentModifier;
    /**
     * Called with a null event after every revalidate; cleanup clears it.
     */
    private ActionListener revalidateListener;
    /**
     * Private JTextComponent methods reached by reflection; a method whose lookup failed stays
     * null, and invokeComposedTextMethod then skips it.
     */
    private static final Method saveComposedTextMethod;
    private static final Method restoreComposedTextMethod;
    /**
     * Told about every setEditable call; it may be null, which setEditable checks.
     */
    private TextEventBroadcaster eventBroadcaster;

    static {
        // Both lookups share one try block, so if saveComposedText is found but
        // restoreComposedText is not, only the restore method ends up null.
        Method savedComposedText = null;
        Method restoredComposedText = null;
        try {
            savedComposedText = JTextComponent.class.getDeclaredMethod("saveComposedText", Integer.TYPE);
            savedComposedText.setAccessible(true);
            restoredComposedText = JTextComponent.class.getDeclaredMethod("restoreComposedText");
            restoredComposedText.setAccessible(true);
        } catch (Exception e) {
            log.error("Unable to find composed text methods, chinese input will not work correctly", e);
        }
        saveComposedTextMethod = savedComposedText;
        restoreComposedTextMethod = restoredComposedText;
    }

    /**
     * Fallback holder handed to every StateStore that resetState creates; it stays unset for the
     * protected constructor.
     */
    private StateHolder<BooleanPair> defaultState;

    /**
     * resetState replaces this store as a whole rather than changing it, so setStateWithFlag
     * discards whatever setState stored before.
     */
    private StateStore<BooleanPair> state;

    /**
     * Receives every cursor passed to setCursor; setCursor checks it for null because an
     * overridden method can run from the superclass constructor before field initializers.
     */
    public final Dispatcher<Function<Cursor, Unit>, Cursor> cursorDispatcher = Dispatcher.createDefault();
    /**
     * Its listener is subscribed to each EditDocument's modelChanges in setDocument, and
     * contentCheck also fires it directly.
     */
    public final Dispatcher<Function<Unit, Unit>, Unit> modelDispatcher = Dispatcher.createDefault();

    /**
     * Fires the model listener once with Unit; setDocument uses it when a new document already
     * holds content.
     */
    private final SideEffect contentCheck = Partials.bindConsumer(modelDispatcher.listener, Unit.INSTANCE);

    @Override
    public void selectAll() {
        // select the body only when it is selectable or a block, so the selection
        // does not spread beyond the editable body content
        final CaretExtended caretExtended = (CaretExtended) getCaret();
        final Element body = ElementUtils.findBody(getEditorDocument());
        // Without a body element nothing is selected, and the current selection stays as it is.
        if (body == null) {
            log.debug("Could not find body.");
            return;
        }

        if (ElementChecks.isSelectable(body) || ElementChecks.isBlock(body)) { // if its block or selectable we select it
            caretExtended.selectBody();
        } else { // otherwise just collapse the caret
            caretExtended.collapseSelection();
        }
    }

    public final ViewportBoxView getBodyView() {
        View rootView = getRootView2(); // root view
        // Assumes the root's first child is the html view; its child at index 1 is tried first,
        // and if that is not a ViewportBoxView every child is scanned for the first one.
        View htmlView = rootView.getView(0);

        View bodyCellView = htmlView.getView(1);
        
        if (bodyCellView instanceof ViewportBoxView) {
            return (ViewportBoxView) bodyCellView;
        }
        for (int i = 0; i < htmlView.getViewCount(); i++) {
            View view = htmlView.getView(i);
            if (view instanceof ViewportBoxView) {
                return (ViewportBoxView) view;
            }
        }
        // Reached only when no child of the html view is a ViewportBoxView.
        throw new IllegalStateException("body view could not be found");
    }



    protected EditorPane() {
        // Builds the state from BooleanPair.neither() and a fresh holder; the modifier,
        // broadcaster and defaultState all stay null.
        this.state = StateStore.create(BooleanPair.neither(), StateHolder.<BooleanPair>create());
    }

    private EditorPane(DocumentModifier documentModifier, TextEventBroadcaster eventBroadcaster
                        , Function<TextUI,TextUI> ui, StateHolder<BooleanPair> defaultState) {
        // Must be assigned before resetState, which passes it to the new StateStore.
        this.defaultState = defaultState;
        resetState(BooleanPair.neither());
        // Lets the caller wrap or replace the UI that the superclass installed.
        setUI(ui.apply(getUI()));
        this.documentModifier = documentModifier;
        this.eventBroadcaster = eventBroadcaster;
        // Goes through the overridden setHighlighter, so layered drawing is switched on if the
        // highlighter is a DefaultHighlighter.
        setHighlighter(new EditorHighlighter(this));
    }

    private void resetState(BooleanPair newState) {
        state = StateStore.create(newState, defaultState);
    }

    public final Font getSelectionFont() {
        // The font comes from the style sheet's view attributes for the character element at the
        // selection start, so a selection across several runs reports the font of its first
        // character.
        EditDocument document = getEditorDocument();
        ViewAttributeSet attrs = ((EditorStyleSheet) document.getStyleSheet())
            .getViewAttributes(document.getCharacterElement(getSelectionStart()));
        return document.getFont(attrs);
    }

    @Override
    protected void processInputMethodEvent(final InputMethodEvent e) {
        // Like modelToView, paint and paintImmediately, this holds the AWT tree lock, so
        // input-method handling, painting and position mapping cannot run at the same time on
        // different threads.
        synchronized (getTreeLock()) {
            super.processInputMethodEvent(e);
        }
    }

    @Override
    public Rectangle modelToView(int pos) throws BadLocationException {
        synchronized (getTreeLock()) {
            return super.modelToView(pos);
        }
    }

    @Override
    public void paint(Graphics g) {
        synchronized (getTreeLock()) {
            super.paint(g);
        }
    }

    @Override
    public void paintImmediately(int x, int y, int w, int h) {
        synchronized (getTreeLock()) {
            super.paintImmediately(x, y, w, h);
        }
    }


    public static EditorPane create(Caret caret, EditorModifier docListener
                            , LorvoriaEditorKit editorKit, TextEventBroadcaster eventBroadcaster
                            , Function<TextUI,TextUI> ui, StateHolder<BooleanPair> defaultState) {
        EditorPane comp = new EditorPane(docListener, eventBroadcaster, ui, defaultState);
        // JEditorPane.setEditorKit also installs a new document from the kit, so the modifier
        // attaches to the pane after that document exists.
        comp.setEditorKit(editorKit);
        docListener.attach(comp);
        // The new caret copies the blink rate of the default caret before setCaret replaces it;
        // setCaret ignores the new caret unless it is a CaretExtended.
        caret.setBlinkRate(comp.getCaret().getBlinkRate());
        comp.setCaret(caret);
        ComponentUtils.install((Component) comp);
        return comp;
    }



    @Override
    public MutableAttributeSet getInputAttributes() {
        // During replaceSelection this returns the copy taken at its start; at any other time it
        // returns the superclass attributes.
        if (inputAttributes != null) {
            return inputAttributes;
        }
        return super.getInputAttributes();
    }

    public final ViewAttributeSet getEditorStyle() {
        LorvoriaEditorKit kit = (LorvoriaEditorKit) getStyledEditorKit();
        return kit.getStyleAttributes();
    }

    @Override
    public void replaceSelection(final String text) {
        // Takes the snapshot before any edit; getInputAttributes returns it until the field is
        // reset at the end of this method.
        this.inputAttributes = AttributeSets.copyOf(getInputAttributes());

        final CaretExtended selection = (CaretExtended) getCaret();
        // For an extended selection, default HTML attributes are first ensured through the
        // modifier.
        if (selection.hasExtendedSelection()) {
            HtmlAttributes.ensureDefaults(this, this.getEditorDocument(), documentModifier);
        }
        ThrowingRunnable<BadLocationException> throwingRunnable = new ThrowingRunnable<BadLocationException>() {
            @Override
            public void run() throws BadLocationException {
                final CaretExtended caret = getEditorCaret();
                // The dot and mark are read before any change, because the insert and removal
                // below move them.
                final int curPos = caret.getDot();
                final int markStart = caret.getMarkStart();
                final int markEnd = caret.getMarkEnd();
                // Calls the private saveComposedText with the dot; a null result, from a missing
                // method or a failed call, counts as no composed text.
                Boolean hasComposedText = (Boolean) invokeComposedTextMethod(EditorPane.this, saveComposedTextMethod, new Object[]{curPos});
                boolean isComposedText = hasComposedText != null && hasComposedText;

                // Null or empty text skips the insert, so the call then only deletes the
                // selection.
                if (text != null && !text.isEmpty()) {
                    // The insert goes at the selection end, which leaves the marked range in front
                    // of it unshifted, so markStart and markEnd still locate the old selection for
                    // the removal below.
                    documentModifier.insertString(getSelectionEnd(), inputAttributes, text);
                }

                if (markStart != markEnd) {
                    documentModifier.remove(markStart, markEnd);
                }

                // Composed text is restored only if saveComposedText reported some.
                if (isComposedText) {
                    invokeComposedTextMethod(EditorPane.this, restoreComposedTextMethod, null);
                }
            }
        };
        // Any failure, including BadLocationException, is logged and swallowed, so the caret reset
        // and the attribute reset below still run.
        try {
            throwingRunnable.run();
        } catch (Throwable ex) {
            errorLog.consume(ex);
        }
        // Collapses the caret at the selection end, clamped to the document length.
        setCaretPosition(Math.min(getSelectionEnd(), getDocument().getLength()));
        // From here on getInputAttributes falls back to the superclass attributes.
        this.inputAttributes = null;
    }

    private static Object invokeComposedTextMethod(final JTextComponent component, final Method method
                                                        , final Object[] args) {
        // Returns the method's result, or null when the method is null or the call throws;
        // failures are logged and never rethrown.
        if (method != null) {
            try {
                return method.invoke(component, args);
            } catch (Exception e) {
                log.error("Unable to save composed text", e);
            }
        }
        return null;
    }

    @Override
    public String getText() {
        // Serialized without a caret position.
        return serializeDocument(false);
    }

    /**
     * Writes the whole HTML document through an AttributeCopier, using the kit's config when a kit
     * is installed, and returns null on any failure instead of throwing.
     */
    public final String serializeDocument(final boolean includeCaret) {
        try {
            HTMLDocument doc = (HTMLDocument) getDocument();
            StringWriter stringWriter = new StringWriter();
            LorvoriaEditorKit kit = (LorvoriaEditorKit) getEditorKit();
            EditorConfig config = kit == null ? null : kit.getConfig().getConfig();
            // An empty Optional leaves the caret out of the output; otherwise the current caret
            // position is passed to the copier.
            Optional<Integer> caretPosition = includeCaret ? Optional.of(getCaretPosition()) : Optional.<Integer>empty();
            // length + 1 includes the trailing break that Swing documents keep after their counted
            // content.
            AttributeCopier.create(stringWriter, doc, 0, doc.getLength() + 1
                                  , config, caretPosition).write();
            return stringWriter.toString();
        } catch (Exception e) {
            log.error("Unable to retrieve document text", e);
            return null;
        }
    }

    @Override
    public void setText(String text) {
        try {
            // Highlights mark offsets in the old content, so they are cleared before that content
            // is removed.
            removeHighlights();
            Document document = getDocument();
            // Empties the current document in place, keeping the same Document instance, and the
            // kit then reads the HTML into it at offset 0.
            document.remove(0, document.getLength());
            StringReader stringReader = new StringReader(text);

            EditorKit editorKit = getEditorKit();
            editorKit.read(stringReader, document, 0);

            // The same two fixes that setDocument applies; the caption check is queued on the
            // event thread and runs later.
            ensureLeftToRight();
            keepCaretOutOfCaption();
        } catch (Exception e) {
            log.error("Error occured while trying to setText.", e);
            // Unlike getText, failures here propagate as a RuntimeException after logging; a null
            // text fails in the StringReader and ends up here too.
            throw new RuntimeException(e);
        }
    }



    public final View getViewAt(Point point) {
        // The same search as findViewAt, without recording any shapes.
        return findViewAt(point, null);
    }

    public final Shape getModelShape(int pos) {
        // With no element and no view to stop at, findShape goes down to the deepest view at pos.
        return findShape(null, null, pos);
    }

    public final Shape getElementShape(Element element) {
        // Stops at the view whose element is the given element, found by following the element's
        // start offset.
        return findShape(element, null, element.getStartOffset());
    }

    public final Shape getViewShape(View view) {
        // Stops at the given view itself, found by following its start offset.
        return findShape(null, view, view.getStartOffset());
    }

    private Shape findShape(Element element, View view, int pos) {
        View rootView = getRootView2();
        Shape bounds;
        bounds = getInnerBounds();


        // At each level it takes the child index for pos with forward bias and narrows bounds to
        // that child's allocation. It stops at the target element or view, at a leaf, or when the
        // index is negative, and returns the allocation of the last view reached.
        while (rootView != null && rootView.getElement() != element && rootView != view &&
                rootView.getViewCount() > 0) {
            int childIdx =
                    rootView.getViewIndex(pos, Position.Bias.Forward);
            if (childIdx < 0) {
                break;
            } else {
                // Allocate the child view.
                bounds = rootView.getChildAllocation(childIdx, bounds);
                rootView = rootView.getView(childIdx);
            }
        }

        return bounds;
    }

    public final View getViewAtPosition(int pos) {
        View rootView = getRootView2();

        // The same descent as findShape, but it returns the deepest view reached for pos and
        // computes no shapes.
        while (rootView != null &&
                rootView.getViewCount() > 0) {
            int childIdx =
                    rootView.getViewIndex(pos, Position.Bias.Forward);
            if (childIdx < 0) {
                // the position lies beyond the view hierarchy; stop at the current view
                break;
            } else {
                rootView = rootView.getView(childIdx);
            }
        }

        return rootView;
    }

    /**
     * Returns the root view for this component.
     *
     * @return the root view
     */
    private View getRootView2() {
        // Every view lookup in this class starts from the view tree of the installed TextUI.
        return getUI().getRootView(this);
    }



    public final View findViewAt(Point point, Map<View, Shape> viewShapes) {
        // Table cells are tested with a point one pixel lower; for example, (10, 40) is checked as
        // (10, 41) against cell allocations.
        Point pointPlus = new Point((int) point.getX(), (int) point.getY() + 1);
        View rootView = getRootView2();

        Shape bounds;
        bounds = getInnerBounds();

        if (viewShapes != null) {
            viewShapes.put(rootView, bounds);
        }

        while (rootView != null && rootView.getViewCount() > 0) {
            // parent holds the view at the start of this level; if rootView differs from it
            // afterwards, a child was entered, and if not, the search ends.
            View parent = rootView;
            for (int i = 0; i < rootView.getViewCount(); i++) {
                Shape childAllocation =
                        rootView.getChildAllocation(i, bounds); // parent bounds
                View view = rootView.getView(i);

                // descend straight into the table cell that contains the point
                if (rootView instanceof TableView && view instanceof TableRowView) {
                    for (int j = 0; j < view.getViewCount(); j++) {
                        Shape cellAllocation =
                                view.getChildAllocation(j, childAllocation); // parent bounds

                        // On a hit the search drops two levels, from the table through the row
                        // into the cell, and records both shapes; the test below then sees that
                        // rootView changed and does not also enter the row.
                        if (cellAllocation != null && cellAllocation.contains(pointPlus)) {
                            bounds = cellAllocation;
                            rootView = view.getView(j);

                            if (viewShapes != null) {
                                viewShapes.put(view, childAllocation);
                                viewShapes.put(rootView, cellAllocation);
                            }
                            break;
                        }
                    }
                }

                // Runs only if the table-cell shortcut above did not already move rootView; the
                // first child whose allocation contains the point is entered.
                if (parent == rootView && childAllocation != null && childAllocation.contains(point)) {
                    bounds = childAllocation;
                    rootView = rootView.getView(i);

                    if (viewShapes != null) {
                        viewShapes.put(rootView, bounds);
                    }
                    break;
                }
            }

            // if we reach an end node (ie paragraph) then return
            if (parent == rootView) {
                break;
            }
        }

        return rootView;
    }

    public final Rectangle getInnerBounds() {
        // Component.getBounds returns a new Rectangle, so resetting x and y below does not move
        // the pane.
        final Rectangle bounds = getBounds();
        Rectangle bounds2;
        // Gives a local rectangle inside the insets, or null when either dimension is not
        // positive; for example, a 200x100 pane with insets of 5 on every side yields (5, 5, 190,
        // 90).
        if (bounds.width > 0 && bounds.height > 0) {
            // width and height are set, but lets subtract out the insets
            bounds.x = 0;
            bounds.y = 0;
            Insets insets = getInsets();
            bounds.x += insets.left;
            bounds.y += insets.top;
            bounds.width -= insets.left + insets.right;
            bounds.height -= insets.top + insets.bottom;
            bounds2 = bounds;
        } else {
            bounds2 = null;
        }
        return bounds2;
    }

    /**
     * Logs failures from replaceSelection with a fixed message.
     */
    private static final Consumer<Throwable> errorLog = ErrorLogger.withMessage(log, "Failed to replace selection");

    public final void moveCaretToBody() {
        final EditDocument doc = getEditorDocument();
        Element div = doc
                .getParagraphElement(getCaretPosition());
        // Acts only when the caret's paragraph sits directly under a head element: the html
        // element's children are then searched case-insensitively for body, and the caret moves to
        // its start.
        if (div.getParentElement() != null && "head".equals(div.getParentElement().getName())) {
            Element html = div.getParentElement().getParentElement();
            Element body = null;
            for (int i = 0; i < html.getElementCount(); i++) {
                if ("body".equalsIgnoreCase(html.getElement(i).getName())) {
                    body = html.getElement(i);
                    break;
                }
            }
            if (body != null) {
                setCaretPosition(body.getStartOffset());
            }
        }
    }

    /**
     * @param highlighter installed with layered highlights enabled when it is a DefaultHighlighter.
     */
    @Override
    public void setHighlighter(Highlighter highlighter) {
        // Layered drawing is enabled on any DefaultHighlighter before it is installed, including
        // the one the constructor passes in.
        if (highlighter instanceof DefaultHighlighter) {
            ((DefaultHighlighter) highlighter).setDrawsLayeredHighlights(true);
        }
        super.setHighlighter(highlighter);
    }


    @Override
    public void setDragEnabled(final boolean enabled) {
        Consumer t = new Consumer() {
            @Override
            public void consume(Object o) {
                EditDocument document = (EditDocument) o;
                EditorPane.super.setDragEnabled(enabled && document.isDragAllowed());
            }
        };
        // Dragging is enabled only when requested and the EditDocument allows it; with any other
        // document the call does nothing and the previous setting stays.
        Document document = getDocument();
        if (EditDocument.class.isInstance(document)) {
            t.consume(EditDocument.class.cast(document));
        }
    }

    @Override
    public void processMouseEvent(MouseEvent e) {
        // The superclass method is not called; each registered listener is called here from a copy
        // of the list, so a listener can add or remove listeners during dispatch.
        List<MouseListener> listeners = new ArrayList<MouseListener>(getMouseListenerList());

        // Consumption is checked before each listener, so a drag listener that comes before the
        // consuming listener still receives the event.
        for (MouseListener listener : listeners) {
            if (e.isConsumed()) { // consumed events skip Swing's drag listeners so no drag operation starts
                if (listener.getClass().getName().endsWith("$DragListener")) {
                    continue; // ignore it
                }
            }
            if (listener == null) {
                continue;
            }

            // Only these five IDs reach listeners; any other mouse event ID is passed over.
            switch (e.getID()) {
                case MouseEvent.MOUSE_CLICKED:
                    listener.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    listener.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    listener.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    listener.mouseExited(e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    listener.mouseEntered(e);
                    break;
            }
        }
    }

    @Override
    public void processMouseMotionEvent(MouseEvent e) {
        List<MouseMotionListener> list = new ArrayList<MouseMotionListener>(getMouseMotionListenerList());
        for (MouseMotionListener listener : list) {

            if (e.isConsumed()) { // consumed events skip Swing's drag listeners so no drag operation starts

                // Besides class names ending in $DragListener, any DragGestureListener or class
                // whose name contains DragGestureRecognizer is skipped once the event is consumed.
                boolean ignore = listener instanceof DragGestureListener ||
                        listener.getClass().getName().contains("DragGestureRecognizer") ||
                        listener.getClass().getName().endsWith("$DragListener");

                if (ignore) { // ignore
                    continue;
                }
            }
            if (listener == null) {
                continue;
            }
            // Only moved and dragged events reach the motion listeners.
            switch (e.getID()) {
                case MouseEvent.MOUSE_MOVED:
                    listener.mouseMoved(e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    listener.mouseDragged(e);
                    break;

            }
        }
    }


    @Override
    public void setCaret(Caret caret) {
        // once a caret is installed, only an extended caret may replace it
        if (!(caret instanceof CaretExtended)) {
            if (getCaret() != null) {
                // A null caret is logged, but like any other caret that is not extended, it is
                // then ignored.
                if (caret == null) {
                    log.debug("Attempted to set null caret.");
                }
                return;
            }
        }

        super.setCaret(caret);

        // Each accepted caret gets a CaretColorListener built with the caret color at install
        // time.
        Color color = getCaretColor();
        getCaret().addChangeListener(new CaretColorListener(color, this));
    }



    public final CaretState captureState() {
        // Copying the input attributes keeps later typing from changing the saved set;
        // restoreState applies the snapshot and then the attributes through AttributeFilter.
        return new CaretState((((CaretExtended) getCaret()).getSnapshot()),
                getInputAttributes().copyAttributes());
    }

    public final void restoreState(CaretState state) {
        ((CaretExtended) getCaret()).restoreSnapshot(state.caretState);
        AttributeFilter.apply(this, state.attributes);
    }

    public final CellRendererPane getRendererPane() {
        // created and added on first use
        if (rendererPane == null) {
            rendererPane = new CellRendererPane();
            add(rendererPane);
        }
        return rendererPane;
    }

    @Override
    public void setDocument(Document doc) {
        // Highlights refer to offsets in the outgoing document, so they are dropped before the
        // swap.
        removeHighlights();
        
        super.setDocument(doc);
        if (doc instanceof EditDocument) {
            // add the renderer pane again
            if (rendererPane != null) {
                add(rendererPane);
            }

            ensureLeftToRight();
            keepCaretOutOfCaption();
            // The model listener fires at once when the new document has more than 20 characters
            // or any non-whitespace text; for example, a document of three spaces does not fire
            // it, while "hi" does.
            if (doc.getLength() > 20 || !getDocumentText(doc).trim().isEmpty()) {
                contentCheck.runEffect();
            }
            EditDocument ed = (EditDocument) doc;
            // Subscribed after the content check, so later model changes also reach
            // modelDispatcher.
            ed.modelChanges.add(modelDispatcher.listener);
        }

    }

    private static String getDocumentText(Document doc) {
        String text;
        // Returns the whole text of doc, or an empty string if reading it fails.
        try {
            text = doc.getText(0, doc.getLength());
        } catch (BadLocationException e1) {
            text = "";
        }
        return text;
    }

    private void removeHighlights() {
        Highlighter hilite;
        if ((hilite = getHighlighter()) != null) {
            hilite.removeAllHighlights();
        }
    }

    private void keepCaretOutOfCaption() {
        // runs later on the event queue
        SwingTasks.invokeLater(new SideEffect() {
            @Override
            public void runEffect() {
                // The document may have been replaced by the time this runs, so its type is
                // checked again.
                if (!(getDocument() instanceof EditDocument)) {
                    return;
                }
                EditDocument document = getEditorDocument();
                Element paragraphElement = document.getParagraphElement(getCaretPosition());
                Element captionElement = ElementUtils.findAncestor(HTML.Tag.CAPTION, paragraphElement);
                // A caret inside a table caption moves to the caption's end offset, clamped to the
                // document length.
                if (captionElement != null) {
                    setCaretPosition(Math.min(captionElement.getEndOffset(), document.getLength()));
                }
            }
        });
    }

    private void ensureLeftToRight() {
        ComponentOrientation componentOrientation = getComponentOrientation();
        // Any orientation other than RIGHT_TO_LEFT, including UNKNOWN, becomes LEFT_TO_RIGHT; a
        // right-to-left orientation stays as it is.
        if (!componentOrientation.equals(ComponentOrientation.RIGHT_TO_LEFT)) { // force it to LTR
            setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        }
    }



    public final EditDocument getEditorDocument() {
        // Throws ClassCastException when the installed document is not an EditDocument.
        return (EditDocument) getDocument();
    }

    public final CaretExtended getEditorCaret() {
        return (CaretExtended) getCaret();
    }


    @Override
    public AttributeSet getCharacterAttributes() {
        StyledDocument styledDocument = getStyledDocument();
        // Only the character element at the selection start is read, so a selection across several
        // runs reports the first run.
        Element characterElement = styledDocument.getCharacterElement(getSelectionStart());
        if (characterElement != null) {
            return characterElement.getAttributes();
        }
        return null;
    }

    @Override
    public void setEditable(boolean enabled) {
        super.setEditable(enabled);
        // The document's own editable flag follows the component's setting.
        if (getDocument() != null) {
            getEditorDocument().setEditableFlag(enabled);
        }

        if (eventBroadcaster != null) {
            // The broadcaster is notified after every call, whether or not the value changed.
            eventBroadcaster.broadcastSimpleEvent(337);
        }
    }


    public final DocumentModifier getDocumentModifier() {
        return documentModifier;
    }

    public final void setRevalidateListener(ActionListener revalidateListener) {
        this.revalidateListener = revalidateListener;
    }

    @Override
    public void revalidate() {
        super.revalidate();
        if (revalidateListener != null) {
            revalidateListener.actionPerformed(null);
        }
    }

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return true;
    }

    @Override
    public void cleanup() {
        // Teardown order: the caret is dropped, the kit is deinstalled and replaced, an empty
        // styled document goes in, and the UI is uninstalled and the component released. Listeners
        // are cleared again after each step that may have added some.
        super.setCaret(null); // drops the caret together with its listeners
        removeAllListeners();

        EditorKit editorKit = getEditorKit();
        editorKit.deinstall(this);
        // Any later text/html content on this pane is handled by a plain DefaultEditorKit.
        setEditorKitForContentType("text/html", new DefaultEditorKit());
        setEditorKit(new StyledEditorKit());

        removeAllListeners();

        super.setDocument(new DefaultStyledDocument());
        removeAllListeners();

        TextUI ui = getUI();
        ui.uninstallUI(this);

        ComponentCleanup.release(this);
        removeAllListeners();

        setTransferHandler(new TransferHandler("default"));
        // Requires a parent, which is emptied of all its children, this pane included.
        getParent().removeAll();
        super.setHighlighter(null);
        setActionMap(null);

        revalidateListener = null;

    }

    private void removeAllListeners() {
        // remove all the property change listeners
        for (PropertyChangeListener listeners: getPropertyChangeListeners()) {
            removePropertyChangeListener(listeners);
        }

        // remove all the key listeners
        for (KeyListener listeners: getKeyListeners()) {
            removeKeyListener(listeners);
        }

        // remove all the component listeners
        for (ComponentListener listeners: getComponentListeners()) {
            removeComponentListener(listeners);
        }

        // remove all the focus listeners
        for (FocusListener listeners: getFocusListeners()) {
            removeFocusListener(listeners);
        }

        // Mouse and motion listeners are removed through separate helpers before the whole list is
        // replaced.
        removeAllMouseListeners();
        removeAllMouseMotionListeners();

        listenerList = new EventListenerList(); // drop every remaining listener
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        return preferredSize;
    }

    public final void setTextDirection(ComponentOrientation orient, String alignment) {
        // The orientation goes on the component, and the alignment string becomes the body's DIR
        // attribute through the modifier, with DIR as the only key passed.
        setComponentOrientation(orient);
        EditDocument doc = getEditorDocument();
        MutableAttributeSet newAttrs = new HtmlAttributeSet();
        Element body = ElementUtils.findBody(doc);
        newAttrs.addAttribute(HTML.Attribute.DIR, alignment);
        List<HTML.Attribute> keys = Collections.singletonList(HTML.Attribute.DIR);
        documentModifier.setElementAttributes(body, newAttrs, keys);
    }

    public final boolean isCaretEmpty() {
        final CaretExtended caret = (CaretExtended) getCaret();
        // Empty means the plain selection is collapsed and there is either no extended selection
        // or one with no text; any selection that is not collapsed counts as non-empty.
        if (getSelectionStart() == getSelectionEnd()) {
            if (!caret.hasExtendedSelection() || caret.getSelectionText().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public final boolean hasSelection() {
        return !isCaretEmpty();
    }

    @Override
    public final void setState(BooleanPair state) {
        // Both accessors go to the current StateStore, which resetState may have replaced.
        this.state.setState(state);
    }

    @Override
    public final BooleanPair getState() {
        return state.getState();
    }

    public final void moveCaretToStart() {
        try {
            Document doc = getDocument();
            // Looks for an element named exactly body among the direct children of the first root
            // element; any failure is only logged at debug level.
            Element aroot = doc.getRootElements()[0];
            int count = aroot.getElementCount();
            Element body = null;
            for (int i = 0; i < count; i++) {
                Element el = aroot.getElement(i);
                if ("body".equals(el.getName())) {
                    body = el;
                    break;
                }
            }
            if (body != null) {
                setCaretPosition(body.getStartOffset());
            }
        } catch (Exception e) {
            log.debug("Failed to set caret at start of body.", e);
        }
    }

    public final void setStateWithFlag(boolean flag) {
        // Starts a new store with the first value false and the second equal to flag, discarding
        // any earlier state.
        resetState(BooleanPair.of(false, flag));
    }
    
    /**
     * Dot of the last caret event passed on; it starts at 0.
     */
    private int lastCaretDot;
    
    @Override
    public void fireCaretUpdate(CaretEvent e) {
        // Events whose dot matches the last one passed on are dropped, so a change of mark alone
        // goes unreported; because lastCaretDot starts at 0, a first event with dot 0 is dropped
        // as well.
        int dot = e.getDot();
        if (dot != lastCaretDot) {
            lastCaretDot = dot;
            super.fireCaretUpdate(e);
        }
    }

    public final void moveToFront(final Component c) {
        // Z-order index 0 paints c above its sibling components.
        setComponentZOrder(c, 0);
    }

    @Override
    public JToolTip createToolTip() {
        JToolTip toolTip = super.createToolTip();
        Fonts.applyTooltipFont(toolTip);
        return toolTip;
    }

    @Override
    public void setCursor(Cursor cursor) {
        super.setCursor(cursor);
        if (cursorDispatcher != null) {
            cursorDispatcher.dispatch(cursor);
        }
    }
    
    /**
     * Once enabled it stays on, since nothing here turns it off.
     */
    private boolean forceViewportTracking;
    
    public final void enableViewportTracking() {
        forceViewportTracking = true;
    }
    
    @Override
    public boolean getScrollableTracksViewportHeight() {
        // When forced, the pane reports that it tracks the viewport height, so an enclosing scroll
        // pane sizes it to that height.
        return forceViewportTracking || super.getScrollableTracksViewportHeight();
    }

    /**
     * The content language at the caret: the LANG input attribute, with the direction its DIR
     * attribute gives (left to right when none); null when no language is set there.
     */
    public LanguageOption getLanguage() {
        AttributeSet input = getInputAttributes();
        if (!input.isDefined(HTML.Attribute.LANG) && input.getAttribute(HTML.Tag.SPAN) instanceof AttributeSet) {
            // A language read from the page is the span's.
            input = (AttributeSet) input.getAttribute(HTML.Tag.SPAN);
        }
        // A LANG value that is absent or empty yields none, and the method then returns null.
        final Optional<NonEmptyString> lang = AttributeLookup.getAttributeValue(input, HTML.Attribute.LANG)
                .flatMap(NonEmptyString.parser);
        if (lang.isNone()) {
            return null;
        }
        final Object dir = input.getAttribute(HTML.Attribute.DIR);
        // A missing DIR, or one that parse rejects, falls back to LTR.
        final TextDirection direction = TextDirection.parse(dir == null ? null : dir.toString())
                .orElseValue(TextDirection.LTR);
        // The same language string is passed as both of the first two arguments.
        return LanguageOption.of(lang.get(), lang.get(), direction);
    }
}
