/*
 * Factory methods that wrap an action in an Action2 item, pairing a menu-component factory with a
 * toolbar-component factory that takes the action, a label flag, UI options and an editor. Builder
 * overloads use the builder's action. Submenu and popup variants send one popup-menu supplier both
 * into the bound ActionMenu factory and into the popup button, so both forms open the same
 * contents. The five group-menu variants share GroupMenu.FACTORY and differ only in the combo
 * factory that builds the toolbar component.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class ActionWrapper {

  /**
   * converts an action into an Action2 item.
   */
  public final static Function<LorvoriaAction, Action2> actionToItem = new Function<LorvoriaAction, Action2>() {
    @Override
    public final Action2 apply(final LorvoriaAction action) {
      return ActionWrapper.createActionItem(action);
    }
  };

  /**
   * Goes the other way, unwrapping each item of each inner list back to its action and keeping the
   * nesting, so a two-level list of items becomes a two-level list of actions with the same shape.
   */
  public static List<List<LorvoriaAction>> toActions(final List<List<Action2>> actionLists) {
    return Lists.mapNestedList(ActionExtractor.TO_ACTION, actionLists);
  }

  public static Action2 createActionItem(final LorvoriaAction action) {
    // The toolbar factory builds an ActionButton from the action supplied when the component is
    // built and unboxes the label flag.
    return new Action2(action, MenuItemFactory.FACTORY, new QuadFunction<LorvoriaAction, Boolean, UIOptions, Editor, JComponent>() {
      @Override
      public final JComponent apply(final LorvoriaAction itemAction, final Boolean showLabels, final UIOptions options, final Editor editor) {
        return new ActionButton(itemAction, options, editor, showLabels.booleanValue());
      }
    });
  }

  /** The item of the action built. */
  public static Action2 createActionItem(final ActionBuilder builder) {
    return createBuilderItem(builder);
  }

  public static Action2 wrap(final LorvoriaAction action) {
    return createActionItem(action);
  }

  /**
   * Gives the same result as createActionItem(builder) and createBuilderItem(builder); all three
   * end in createActionItem on the builder's action.
   */
  public static Action2 wrap(final ActionBuilder builder) {
    return createBuilderItem(builder);
  }

  /** The built action as a submenu of the items. */
  public static Action2 wrap(final ActionBuilder builder, final List<Action2> nestedItems) {
    return createSubmenuItem(builder, nestedItems);
  }

  public static Action2 createBuilderItem(final ActionBuilder builder) {
    return createActionItem(builder.getAction());
  }

  public static Action2 createSubmenuItem(final ActionBuilder builder, final List<Action2> nestedItems) {
    // The supplier keeps the list as given and builds a new popup on each call, so later changes
    // to nestedItems show up in later popups.
    return ActionWrapper.createPopupItemFor(builder.getAction(), new PopupMenuSupplier(nestedItems));
  }

  public static Action2 createPopupItem(final ActionBuilder builder, final Supplier<JPopupMenu> popupMenu) {
    return createPopupItemFor(builder.getAction(), popupMenu);
  }

  public static Action2 createPopupItemFor(final LorvoriaAction action, final Supplier<JPopupMenu> popupMenu) {
    // The supplier is bound into the ActionMenu factory for the menu form and passed to
    // PopupActionButton for the toolbar form; the button is built from the action parameter of
    // this method.
    return new Action2(action, Partials.bindBiFunction(ActionMenu.FACTORY, popupMenu),
        new QuadFunction<LorvoriaAction, Boolean, UIOptions, Editor, JComponent>() {
          @Override
          public JComponent apply(final LorvoriaAction itemAction, final Boolean showLabels, final UIOptions options, final Editor editor) {
            return PopupActionButton.create(action, options, popupMenu, showLabels);
          }
        });
  }

  public static Action2 createDualActionItem(final LorvoriaAction primary, final LorvoriaAction secondary,
      final Function<Unit, JPopupMenu> primaryPopup, final Function<Unit, JPopupMenu> secondaryPopup) {
    // The menu form opens the primary popup, and the toolbar form is a capsule that
    // PopupActionFactory builds from both actions and the secondary popup.
    return new Action2(primary, Partials.bindBiFunction(ActionMenu.FACTORY, primaryPopup),
        new PopupActionFactory(primary, secondary, secondaryPopup));
  }

  public static Action2 createPlainItem(final LorvoriaAction action) {
    // Each of these five methods pairs the group menu with the combo factory named in its own
    // body; for example, createPlainItem uses styleFactory.
    return new Action2(action, GroupMenu.FACTORY, ActionComboFactory.styleFactory);
  }

  public static Action2 createMarkedItem(final LorvoriaAction action) {
    return new Action2(action, GroupMenu.FACTORY, ActionComboFactory.fontFactory);
  }

  public static Action2 createBulletItem(final LorvoriaAction action) {
    return new Action2(action, GroupMenu.FACTORY, ActionComboFactory.sizeFactory);
  }

  public static Action2 createIndentItem(final LorvoriaAction action) {
    return new Action2(action, GroupMenu.FACTORY, ActionComboFactory.plainFactory);
  }

  public static Action2 createStyleItem(final LorvoriaAction action) {
    return new Action2(action, GroupMenu.FACTORY, ActionComboFactory.textFactory);
  }

  public static Optional<Action2> wrapPopupItem(final ActionBuilder builder, final Supplier<JPopupMenu> popupMenu) {
    // The result is always present, so callers that take an optional item, such as
    // ActionExtractor.firstAction, always get the built action.
    return Optional.some(createPopupItem(builder, popupMenu));
  }

  public static Optional<Action2> wrapSubmenuItem(final ActionBuilder builder, final List<Action2> nestedItems) {
    return Optional.some(createSubmenuItem(builder, nestedItems));
  }

}
