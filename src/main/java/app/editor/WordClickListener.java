package app.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * MouseAdapter which, when the word is clicked, adds it to the history, shows its synonyms in the
 * view and puts it into the search text.
 */
public final class WordClickListener extends MouseAdapter {
    private final ThesaurusView view;
    private final SearchTextUpdater textUpdater;
    private final Synonym entry;
    private final History history;

    public WordClickListener(ThesaurusView view,
                             SearchTextUpdater textUpdater,
                             Synonym entry,
                             History history) {
        this.view = view;
        this.textUpdater = textUpdater;
        this.entry = entry;
        this.history = history;
    }

    @Override
    public final void mouseClicked(MouseEvent mouseEvent) {
        // execute on mouse click (releasing mouse button)
        history.add(entry);
        view.showSynonyms(entry, history);
        textUpdater.update(entry);
    }
}
