/*
 * Applies the dialog's ListProperties inside the undoable run started by ListPropertiesCallback.
 * If a list type is present, ListTypeApplier gets this object and the pane's document modifier; if
 * not, NoListTypeSelectedTask runs.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.DocumentModifier;
import com.lorvoria.editlive.java2.editor.lists.ListProperties;

final class ListPropertiesApply extends SideEffect {

    final ListProperties listData;

    final ListPropertiesCallback parent;

    ListPropertiesApply(ListPropertiesCallback parent, 
                    ListProperties listData) {
        this.parent = parent;
        this.listData = listData;
    }
    @Override
    public final void runEffect() {
        // The modifier is fetched once and shared with ListTypeApplier.
        final DocumentModifier modifier = parent.pane.getDocumentModifier();
        listData.listType.whenPresentOrElse(
            new ListTypeApplier(this, modifier), 
            new NoListTypeSelectedTask()
        );
    }
}
