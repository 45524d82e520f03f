/*
 * Creates PredicateEnabledFilter instances over two shared predicates on the editor pane. Each
 * filter starts at the default passed here and is re-evaluated on the events
 * PredicateEnabledFilter reacts to.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.EditDocument;

import java.util.List;

import javax.swing.text.Element;

public final class EnabledFilterFactory {
    public static ObservableEnabledFilter createSelectionFilter(final EditorContext context) {
        return new PredicateEnabledFilter(context, listPredicate, true);
    }

    public static ObservableEnabledFilter createListFilter(final EditorContext context) {
        return new PredicateEnabledFilter(context, selectionPredicate, false);
    }

    private static final Function<EditorPane, Boolean> selectionPredicate = new Function<EditorPane, Boolean>() {
        @Override
        public final Boolean apply(final EditorPane target) {
            // Delegates to MediaElements.spansSingleMedia with the current selection start and end
            // and the pane's document.
            final EditDocument document = target.getEditorDocument();
            return MediaElements.spansSingleMedia(target.getSelectionStart(),
                    target.getSelectionEnd(),
                    document);
        }
    };

    private static final Function<EditorPane, Boolean> listPredicate = new Function<EditorPane, Boolean>() {
        @Override
        public final Boolean apply(final EditorPane target) {
            List<Element> selected;
            // True when the caret selects no elements, or when none of the selected elements
            // passes ElementPredicate; a single matching element makes it false.
            return (selected = target.getEditorCaret().getSelectedElements()).isEmpty()
                    || !Lists2.anyMatch(elementPredicate, selected);
        }

        // One ElementPredicate instance serves every call of this predicate.
        private final Function<Element,Boolean> elementPredicate = new ElementPredicate();
    };
}
