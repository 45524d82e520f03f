package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

/** An item of a style or class combo: its "value" is a tag key, "tag" or "tag.class" (e.g. "td.note"). */
public class TagComboItem extends LorvoriaAction implements ClassOption {

    /** The class part of the value ("note" for "td.note"), or null when the value names no class. */
    public final String getClassName() {
        final Object value = getValue("value");
        if (value == null) {
            return null;
        }
        final String key = value.toString();
        final int dot = key.indexOf('.');
        // The first dot splits the key, so "td.a.b" gives "a.b", and both "td" and "td." give
        // null.
        return dot < 0 || dot == key.length() - 1 ? null : key.substring(dot + 1);
    }
}
