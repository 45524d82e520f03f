/*
 * Keeps a synonyms menu in step with the word at the caret. The action registers itself with the
 * handler, and each word event whose text differs from the last rebuilds the sub-items by asking
 * the thesaurus for synonyms. Each synonym item replaces the word through WordReplacer. The fixed
 * dialog item is always the last sub-item.
 */
package app.editor;

import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The synonyms drop-down: the thesaurus's synonyms of the word at the caret (event 381); choosing one replaces the word.
 * The last item opens the thesaurus dialog.
 */
public final class SynonymsAction extends LorvoriaAction implements EventListener {
    private final ActionHandler handler;
    /** The last item, which opens the thesaurus dialog on the word at the caret. */
    private final LorvoriaAction dialogItem;
    /**
     * The last word seen; it is null until an event gives one, so the constructor's first lookup
     * lists only the dialog item.
     */
    private String word;

    public SynonymsAction(final ActionHandler handler, final EventListener listener) {
        super(Messages.getMessage(1440));
        this.handler = handler;
        // Registered before the first lookup, so later word events drive the rebuilds.
        handler.registerListener(this);
        // Downloads (or notes the cached) thesaurus jar, so the synonyms can be listed.
        Thesaurus.preload(handler.getContext());
        dialogItem = new LorvoriaAction(Messages.getMessage(1440) + "...");
        dialogItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                Thesaurus.showDialog(handler.getContext(), handler.getContext().getDocument());
            }
        });
        setSubItems(lookup());
    }

    @Override
    public void raiseEvent(final TextEvent event) {
        // Only word-at-caret events matter; every other event is ignored.
        if (event.getActionCommand() == SpellCheckAction.WORD) {
            final String atCaret = event.getExtraString();
            // Null-aware inequality: it rebuilds on null to "fast" or "fast" to "quick", but not
            // when "fast" is repeated.
            if (atCaret == null ? word != null : !atCaret.equals(word)) {
                word = atCaret;
                setSubItems(lookup());
            }
        }
    }

    private List<LorvoriaAction> lookup() {
        final List<LorvoriaAction> items = new ArrayList<LorvoriaAction>();
        // A null or empty word skips the thesaurus entirely, leaving only the dialog item.
        final Thesaurus thesaurus = word == null || word.isEmpty() ? null : Thesaurus.getInstance();
        if (thesaurus != null) {
            final EditorPane pane = handler.getContext().getDocument();
            // lookupWords is given the pane, not the stored word; with no document there are no
            // synonyms.
            final Iterator<String> synonyms = pane == null ? null : thesaurus.lookupWords(pane);
            while (synonyms != null && synonyms.hasNext()) {
                items.add(replacement(pane, synonyms.next()));
            }
        }
        // Added in every case, so the menu is never empty and the dialog item is always last.
        items.add(dialogItem);
        return items;
    }

    private static LorvoriaAction replacement(final EditorPane pane, final String synonym) {
        final LorvoriaAction item = new LorvoriaAction(synonym);
        item.putValue("value", synonym);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Uses the pane captured when the list was built, so the replacement goes into
                // that document.
                new WordReplacer(pane).replace(new Synonym(synonym, true));
            }
        });
        return item;
    }
}
