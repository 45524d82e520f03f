package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListHelper;
import com.lorvoria.editlive.java2.editor.lists.ListProperties;
import com.lorvoria.editlive.java2.editor.lists.ListStyle;

/** Applies the dialog's list properties at the caret: style, start number and class of the list, value of the item. */
final class ListTypeApplier extends Consumer<ListStyle> {
    private final ListPropertiesApply owner;
    private final DocumentModifier modifier;

    ListTypeApplier(final ListPropertiesApply owner, final DocumentModifier modifier) {
        this.owner = owner;
        this.modifier = modifier;
    }

    @Override
    public void consume(final ListStyle style) {
        // Read when the user picks, not when built, so the dialog's latest start, class and value
        // are used.
        final ListProperties properties = owner.listData;
        final EditorPane pane = owner.parent.pane;
        // The style comes from the pick; start and class come from the dialog's data.
        ListHelper.setListType(modifier, pane, style, properties.start, properties.className);
        ListHelper.setListItemValue(modifier, pane, pane.getEditorDocument(), properties.value);
    }
}
