/*
 * Supplies the File menu's new, open, save and save as actions, plus three dav open and save
 * entries. Each Producer builds an ActionBuilder whose label and listener come from a message
 * number and a listener code, with an icon, mnemonic and shortcut where given. The actionsByName
 * table maps menu names to these producers, and forMenu passes it to the inherited lookup.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandlerCore;

import java.awt.Event;
import java.util.Arrays;
import java.util.Map;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

public final class FileActions extends MenuActionHandler {

    public FileActions(ActionHandlerCore actionHandler, Editor editor) {
        super(actionHandler, editor);
    }

    private final Producer<ActionBuilder> saveAsAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            // Save as appends an ellipsis to its label and ORs the Shift mask into save's
            // modifiers. The two actions therefore share the S key and differ only by Shift.
            return ActionBuilder.of(Messages.get(219) + "...", listenerFor(81))
                .withMnemonic('A')
                .withAccelerator('S', selectionCount | Event.SHIFT_MASK);
        }
    };

    private final Producer<ActionBuilder> saveAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            return ActionBuilder.of(Messages.get(218), EditorIcons.getSaveIcon(), listenerFor(80))
                .withMnemonic('S')
                .withAccelerator('S', selectionCount);
        }
    };

    private final Producer<ActionBuilder> davSaveAsAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            // Dav save as sets neither a mnemonic nor an accelerator, and no dav entry has a
            // shortcut.
            return ActionBuilder.of(Messages.get(1128), EditorIcons.getSaveIcon(), listenerFor(191));
        }
    };

    private final Producer<ActionBuilder> davSaveAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            return ActionBuilder.of(Messages.get(1113), EditorIcons.getSaveIcon(), listenerFor(190))
                .withMnemonic('V');
        }
    };

    private final Producer<ActionBuilder> davOpenAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            return ActionBuilder.of(Messages.get(1098), EditorIcons.getOpenIcon(), listenerFor(192))
                .withMnemonic('P');
        }
    };

    private final Producer<ActionBuilder> openAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            // Only new and open carry documentFilter. The save and dav entries get no enabling
            // filter here.
            return ActionBuilder.of(Messages.get(201), EditorIcons.getOpenIcon(), listenerFor(78))
                .withMnemonic('O')
                .withAccelerator('O', selectionCount)
                .withFilters(documentFilter);
        }
    };

    private final Producer<ActionBuilder> newAction = new Producer<ActionBuilder>() {
        @Override
        public ActionBuilder get() {
            return ActionBuilder.of(Messages.get(115), EditorIcons.getNewIcon(), listenerFor(79))
                .withMnemonic('N')
                .withAccelerator('N', selectionCount)
                .withFilters(documentFilter);
        }
    };

    /**
     * Declared after the producers because field initialisers run in text order. If this map were
     * moved above them, every entry would hold null.
     */
    private final Map<String, Producer<ActionBuilder>> actionsByName = Maps.toMap(Arrays.asList(
            NamedEntry.of("new", newAction),
            NamedEntry.of("open", openAction),
            NamedEntry.of("davopen", davOpenAction),
            NamedEntry.of("davsave", davSaveAction),
            NamedEntry.of("davsaveas", davSaveAsAction),
            NamedEntry.of("save", saveAction),
            NamedEntry.of("saveas", saveAsAction))
    );

    @Override
    public final Maybe<Action2> forMenu(String name) {
      return forMenu(actionsByName, name);
    }

}
