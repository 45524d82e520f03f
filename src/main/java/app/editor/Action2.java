package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * Bundles up an action with functions that can create menu items and components for its use.
 */
public final class Action2 {
    private final LorvoriaAction action;
    private final Function<LorvoriaAction, JMenuItem> menuItemFactory;
    private final QuadFunction<LorvoriaAction, Boolean, UIOptions, Editor, JComponent> componentFactory;

    public LorvoriaAction getAction() {
        return action;
    }

    public JMenuItem createMenuItem() {
        // Each call goes to the factory with the current action.
        return menuItemFactory.apply(action);
    }

    public JComponent createComponent(final boolean useFixedSize, final UIOptions options, final Editor editor) {
        // useFixedSize reaches the factory as its Boolean argument.
        return componentFactory.apply(action, useFixedSize, options, editor);
    }

    /**
     * Obtain a copy of this object with a different action.
     */
    public Action2 withAction(final LorvoriaAction newAction) {
        // Only the action changes; both factories are shared with this instance, and newAction
        // must be non-null.
        return new Action2(newAction, menuItemFactory, componentFactory);
    }

    // Main Ctor.
    Action2(final LorvoriaAction action, final Function<LorvoriaAction, JMenuItem> menuItemFactory,
        final QuadFunction<LorvoriaAction, Boolean, UIOptions, Editor, JComponent> componentFactory) {
        // Only the action is checked; a null factory fails only when it is used.
        Preconditions.checkNotNull(action);

        this.action = action;
        this.menuItemFactory = menuItemFactory;
        this.componentFactory = componentFactory;
    }
}
