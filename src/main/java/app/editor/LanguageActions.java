/*
 * Handles the language command 361 by setting or clearing lang and dir attributes on text. The
 * listener casts the event's extra object to LanguageOption. If one is present,
 * LanguageConfigCallback attaches a LanguageToggle for that language and direction; if not,
 * LanguageApplyAction attaches a LanguageRemove. The three fields are package-visible so these
 * helper classes can reach the handle, pane and styles.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.LanguageOption;
import com.lorvoria.editlive.java2.editor.EditorPane.EditorPaneHandle;
import com.lorvoria.editlive.java2.editor.EditorStyles;


import javax.swing.text.AttributeSet;

public final class LanguageActions {

    final EditorPaneHandle editor;

    final EditorPane document;

    final EditorStyles styleContext;

    private LanguageActions(EditorPaneHandle editor, EditorPane document, EditorStyles styleContext) {
        this.editor = editor;
        this.document = document;
        this.styleContext = styleContext;
    }

    /**
     * Uses isDefined, which checks only the set itself and not its resolve parent, so an inherited
     * lang counts as absent. Both toggles use this to read the current lang.
     */
    public static Optional<String> getAttributeValue(AttributeSet set, Object attr) {
        if (set.isDefined(attr)) {
            return Optional.of(String.valueOf(set.getAttribute(attr)));
        }
        return Optional.empty();
    }

        
    public static EventListener createListener(EditorPane pane, EditorStyles styles, EditorPaneHandle editor) {
        var actions = new LanguageActions(editor, pane, styles);
        return new EventListener() {
            @Override
            public final void raiseEvent(TextEvent event) {
                // apply or remove a language
                if (event.getActionCommand() == 361) {
                    final var opt = Optionals.castOptional(
                        event.getExtraObject(), 
                        LanguageOption.class
                    );
                    final var myActions = actions;
                    // The first argument receives the LanguageOption when the cast succeeds; the
                    // second runs when the extra object is missing or of another type.
                    opt.whenPresentOrElse(
                        new LanguageConfigCallback(myActions), 
                        new LanguageApplyAction(myActions)
                    );
                    event.setHandled(true);
                }
            }
        };
    }
}
