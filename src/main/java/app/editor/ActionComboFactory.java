/*
 * Creates ActionComboBox instances for one action, either sized from a prototype string (style,
 * font and size combos) or configured with the dialog defaults (plain and text combos). The public
 * QuadFunction constants adapt each creator to a four-argument Object signature: the first
 * argument is cast to the action, the third to UIOptions and the fourth to the Editor where
 * needed, and the second is always ignored. Prototype-sized combos get a fixed preferred width
 * computed from the prototype's rendered width plus padding.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.DialogConstants;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;

import javax.swing.ListCellRenderer;

/**
 * Factories for action driven combo boxes.
 */
public final class ActionComboFactory {
    /**
     * The casts fail with ClassCastException unless the arguments are an action, UIOptions and
     * Editor in that order.
     */
    public static final QuadFunction styleFactory = new QuadFunction() {
        @Override
        public final Object apply(Object action, Object unused, Object style, Object editor) {
            return createStyleCombo((LorvoriaAction) action, (UIOptions) style, (Editor) editor);
        }
    };

    public static final QuadFunction fontFactory = new QuadFunction() {
        @Override
        public final Object apply(Object action, Object unused, Object style, Object editor) {
            return createFontCombo((LorvoriaAction) action, (UIOptions) style, (Editor) editor);
        }
    };
    public static final QuadFunction sizeFactory = new QuadFunction() {
        @Override
        public final Object apply(Object action, Object unused, Object style, Object editor) {
            return createSizeCombo((LorvoriaAction) action, (UIOptions) style, (Editor) editor);
        }
    };

    /**
     * The plain and text factories also ignore the fourth argument, so no editor is required.
     */
    public static final QuadFunction plainFactory = new QuadFunction() {
        @Override
        public final Object apply(Object action, Object unused, Object style, Object ignore) {
            return createCombo((LorvoriaAction) action, (UIOptions) style);
        }
    };
    public static final QuadFunction textFactory = new QuadFunction() {
        @Override
        public final Object apply(Object action, Object unused, Object style, Object ignore) {
            return createTextCombo((LorvoriaAction) action, (UIOptions) style);
        }
    };

    public static ActionComboBox createStyleCombo(LorvoriaAction action, UIOptions style, Editor editor) {
        return buildCombo(action, style, new ActionListCellRenderer(Optional.<ListCellRenderer>empty()),
                Messages.getMessage(1503), editor);
    }

    public static ActionComboBox createFontCombo(LorvoriaAction action, UIOptions style, Editor editor) {
        return buildCombo(action, style, FontFaceComboRenderer.createEmpty(), "Times New Roman", editor);
    }

    public static ActionComboBox createSizeCombo(LorvoriaAction action, UIOptions style, Editor editor) {
        return buildCombo(action, style, FontFaceComboRenderer.createEmpty(), "2.5em", editor);
    }

    private static ActionComboBox buildCombo(
            LorvoriaAction action, UIOptions style, ListCellRenderer renderer, String prototype, Editor editor) {
        ActionComboBox combo = new ActionComboBox(
                action, style, renderer);

        combo.setPrototypeDisplayValue(prototype);
        // Padding is 40 pixels when the options do not ask for compact width and
        // Platform.needsWideCombo says the editor needs it, and 19 otherwise; a prototype
        // measuring 80 pixels yields 120 or 99.
        int preferredWidth =
                combo.getFontMetrics(combo.getFont()).stringWidth(prototype) +
                        ((!style.compactWidth && Platform.needsWideCombo(editor)) ? 40 : 19);

        // Only the width is overridden; the height is whatever the combo reports after the
        // prototype has been set.
        int preferredHeight = combo.getPreferredSize().height;
        ComponentUtils.applySize(combo, new Dimension(preferredWidth, preferredHeight));

        return combo;
    }

    public static ActionComboBox createCombo(LorvoriaAction action, UIOptions style) {
        ActionComboBox combo;
        ComponentFactory.configureWith(combo = new ActionComboBox(
                action, style, FontFaceComboRenderer.createEmpty()), DialogConstants.DEFAULT);
        return combo;
    }

    public static ActionComboBox createTextCombo(LorvoriaAction action, UIOptions style) {
        // The action's 'text' value must be a String or null, or the cast throws; it is handed to
        // the renderer.
        String text = (String) action.getValue("text");
        ActionComboBox combo;
        ComponentFactory.configureTextWith(combo = new ActionComboBox(
                action, style, FontFaceComboRenderer.create(text)), DialogConstants.DEFAULT);

        return combo;
    }
}
