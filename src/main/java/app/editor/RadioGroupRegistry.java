/*
 * Maps radio button names to shared ButtonGroups, ignoring case, so that buttons with the same
 * name are mutually exclusive.
 */
package app.editor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/** This class handles radio button groups for forms. */

public final class RadioGroupRegistry {
    private final Map<String,ButtonGroup> groups = new HashMap<String,ButtonGroup>();
    public final void assignGroup(final JToggleButton.ToggleButtonModel model, final String name) {
        ButtonGroup group;
        if (name == null) {
            // An unnamed radio gets no group, so setGroup(null) leaves it independent.
            group = null;
        } else if ((group = groups.get(name.toLowerCase())) == null) {
            group = new ButtonGroup();
            groups.put(name.toLowerCase(), group);
        }
        model.setGroup(group);
    }
}
