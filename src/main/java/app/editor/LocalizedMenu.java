/*
 * Top-level menu whose label follows its action's "Name" value. The label is applied when the
 * action is configured, and again on each "Name" change the action fires. A known menu key,
 * matched ignoring case, is replaced by a localized message. The first '&' marks the following
 * character as the mnemonic and is removed from the shown text.
 */
package app.editor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

public final class LocalizedMenu extends MenuBase {
  private final PropertyChangeListener nameListener;

  private LocalizedMenu() {
    // Built in the constructor so the listener exists before create calls setAction, which
    // registers it.
    nameListener = new PropertyChangeListener() {
      @Override
      public final void propertyChange(final PropertyChangeEvent event) {
        final PropertyChangeEvent evt = event;
        // Only "Name" changes relabel the menu; other property changes are left to the superclass.
        if (evt.getPropertyName().equals("Name")) {
          applyLabel((String) evt.getNewValue());
        }
      }
    };
  }

  public static LocalizedMenu create(final Action action) {
    LocalizedMenu localizedMenu = new LocalizedMenu();
    ComponentFactory.configure((Component) localizedMenu);
    localizedMenu.setAction(action);
    return localizedMenu;
  }

  @Override
  protected final void configurePropertiesFromAction(final Action action) {
    super.configurePropertiesFromAction(action);
    // A null name leaves whatever text the superclass set.
    if (action.getValue("Name") != null) {
      applyLabel((String) action.getValue("Name"));
    }
  }

  private void applyLabel(final String label) {
    String menuLabel = label;
    // Any label that matches no known key keeps its own text, and only the mnemonic step below
    // applies to it.
    if ("lorvoria_filemenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1233);
    } else if ("lorvoria_editmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1234);
    } else if ("lorvoria_viewmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1235);
    } else if ("lorvoria_insertmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1236);
    } else if ("lorvoria_formatmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1237);
    } else if ("lorvoria_toolsmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1238);
    } else if ("lorvoria_tablemenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1239);
    } else if ("lorvoria_formmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1289);
    } else if ("lorvoria_trackchangesmenu".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1524);
    } else if ("lorvoria_plugins".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1529);
    } else if ("lorvoria_help".equalsIgnoreCase(menuLabel)) {
      menuLabel = Messages.getMessage(1437);
    }
    int mnemonicIndex = menuLabel.indexOf('&');
    // A character must follow the '&': "&File" sets mnemonic 'F' and shows "File", while a
    // trailing "Save&" is shown unchanged, '&' included.
    if (mnemonicIndex >= 0 && mnemonicIndex + 1 < menuLabel.length()) {
      setMnemonic(menuLabel.charAt(mnemonicIndex + 1));
      menuLabel = menuLabel.substring(0, mnemonicIndex) + menuLabel.substring(mnemonicIndex + 1);
    }
    setText(menuLabel);
  }

  @Override
  public final void setAction(final Action action) {
    // The listener moves from the old action to the new one, so a replaced action can no longer
    // relabel this menu; the new action must be non-null, or adding the listener fails.
    Action old = getAction();
    if (old != null)
      old.removePropertyChangeListener(nameListener);
    super.setAction(action);
    action.addPropertyChangeListener(nameListener);
  }

}
