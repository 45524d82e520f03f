/*
 * Builds style choices for HTML tags. The constructor gathers style actions from the document's
 * style names and the configured 'wysiwygEditor.styles' item maps, and the methods turn a tag's
 * actions into combo models with one entry selected. modelFor selects the first action whose value
 * matches, or prepends a new action for that value. pairFor builds two such models for a start tag
 * and an end tag, depending on which of them is current.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.StyleNameLister;
import com.lorvoria.editlive.java2.editor.EditDocument;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.html.HTML;

public final class TagComboFactory {
    private final FontActionProvider actionFactory;
    private final TagMenu tagMenu;
    private final ArrayList<TagAction> tagActions;

    public TagComboFactory(
            ActionHandler handler,
            EditDocument topEditDocument) {
        EditorContext editorContext = handler.getEditorContext();
        EventListener frameListener = handler.getEventListener();

        actionFactory = new FontActionProvider(editorContext, 0, frameListener);
        tagMenu = new TagMenu(actionFactory, false);

        EditorConfig config = handler.getEditorContext().getConfig();
        // Built once; every later createTagCombo call reuses this list.
        tagActions = TagMenu.buildActions(StyleNameLister.collectStyleNames(topEditDocument, config.getStylesVisibility()),
                config.getItemMaps("wysiwygEditor.styles"), actionFactory);
    }

    public static String tagKey(HTML.Tag tag, String className) {
        // Tag p with class intro gives "p.intro"; a null class gives just "p".
        return className == null ? tag.toString() : tag.toString() + '.' + className;
    }

    public final JComboBox createTagCombo(List<HTML.Tag> tags) {
        // Each call resets the shared tagMenu's actions and tags before refreshing it.
        tagMenu.setActions(tagActions);
        tagMenu.setTags(tags);
        tagMenu.refresh();

        return StylesDropDown.create();
    }

    public final List<LorvoriaAction> actionsFor(HTML.Tag tag) {
        List<LorvoriaAction> actions = tagMenu.actionsFor(tag);
        // Prepends an entry for the bare tag name at index 0, which mutates the list tagMenu
        // returned, so that list must allow insertion.
        actions.add(0, actionFactory.createAction(tag.toString(), tag.toString()));
        return actions;
    }

    public final DefaultComboBoxModel modelFor(final List<LorvoriaAction> actions, final String valueToSelect) {
        Optional<LorvoriaAction> first = Iterables.findFirst(new Function<LorvoriaAction, Boolean>() {
            @Override
            public final Boolean apply(LorvoriaAction object) {
                // Each action's 'value' must be a non-null String, or this throws.
                return ((String) ((LorvoriaAction) object).getValue("value")).equals(valueToSelect);
            }
        }, actions);

        if (first.isEmpty()) {
            // With no match, a new action for the value goes first and is selected, so the
            // requested value is shown even if it is unknown.
            LorvoriaAction action = actionFactory.createAction(valueToSelect, valueToSelect);
            return createModel(ListFlattener.concat(Collections.singletonList(action), actions), action);
        }

        return createModel(actions, first.get());
    }

    private static DefaultComboBoxModel createModel(
            List<LorvoriaAction> actionsToUse, LorvoriaAction actionToSelect) {
        DefaultComboBoxModel model = new DefaultComboBoxModel(actionsToUse.toArray());

        model.setSelectedItem(actionToSelect);

        return model;
    }

    public final HtmlAttribute<DefaultComboBoxModel, DefaultComboBoxModel> pairFor(HTML.Tag currentTag,
            String className,
            final HTML.Tag startTag,
            final HTML.Tag endTag) {
        String startClassName;
        String endClassName;
        // Tags are compared by identity. The current tag's model selects className, while the
        // other model selects its bare tag name; a current tag that matches neither throws.
        if (currentTag == startTag) {
            startClassName = className;
            endClassName = endTag.toString();
        } else if (currentTag == endTag) {
            startClassName = startTag.toString();
            endClassName = className;
        } else {
            throw new IllegalStateException("currentTag must be either " + startTag + " or " + endTag);
        }

        DefaultComboBoxModel startModel = modelForTag(startClassName, startTag);
        DefaultComboBoxModel endModel = modelForTag(endClassName, endTag);

        return HtmlAttribute.of(startModel, endModel);
    }

    public final DefaultComboBoxModel modelForTag(String className, final HTML.Tag tag) {
        List<LorvoriaAction> actions = actionsFor(tag);

        return modelFor(actions, className);
    }
}
