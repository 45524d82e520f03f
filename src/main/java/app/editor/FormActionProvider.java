/*
 * Creates the menu items for the form commands by name: insertform, the twelve insert-field names,
 * propform and propformfield. Any other name gives an empty Optional. Each item's label is a
 * message, and choosing the item sends a FormCommands id to textListener, with the field kind as
 * extra int (-1 when there is none). The insert items depend on the editable, selection and format
 * filters. Form properties uses the inForm filter, and field properties uses atField, which tests
 * whether the selection's start is at a form field.
 */
package app.editor;

import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.ephoxaction.filter.EnableInTagFilter;
import com.lorvoria.editlive.ephoxaction.filter.GenericEnabledFilter;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionEvents;
import com.lorvoria.editlive.java2.editor.actionhandler.ActionHandler;
import com.lorvoria.editlive.java2.editor.actionhandler.EnabledFilter;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.html.HTMLDocument;

/** The form items of the menus: insert a form or a field, the form's or the field's properties. */
public final class FormActionProvider extends ActionProvider {
  /** The insert items, in the order of FormCommands' field kinds (1 = text ... 12 = select). */
  private static final List<String> FIELDS = Arrays.asList("inserttextfield", "insertpasswordfield",
      "inserthiddenfield", "insertfilefield", "insertbutton", "insertsubmitbutton", "insertresetbutton",
      "insertcheckbox", "insertradiobutton", "insertimagefield", "inserttextarea", "insertselectlist");
  /** The message of each insert item's name, in the same order. */
  private static final int[] FIELD_NAMES = {1923, 1924, 1925, 1926, 1927, 1928, 1929, 1930, 1931, 1934, 1932, 1933};

  private final EnableInTagFilter inForm = new EnableInTagFilter("form");
  /**
   * This raiseEvent override sets the filter's state itself on each event 207, from whether the
   * pane has a form field at the selection's start.
   */
  private final GenericEnabledFilter atField = new GenericEnabledFilter(207, 207, false) {
    @Override
    public void raiseEvent(final TextEvent event) {
      if (event.getActionCommand() == 207) {
        // the field that FormEditor edits: the one at the selection's start
        final EditorPane pane = actionHandler.getContext().getDocument();
        // When the context has no document, the item stays disabled.
        setEnabled(pane != null && FormEditor.isFormField(pane, (HTMLDocument) pane.getDocument()));
      }
    }
  };

  public FormActionProvider(final ActionHandler actionHandler, final Editor editor) {
    super(actionHandler, editor);
    addListener(inForm);
    addListener(atField);
  }

  @Override
  public Optional<Action2> createAction(final String name) {
    if ("insertform".equals(name)) {
      return item(1922, FormCommands.INSERT_FORM, -1, editableFilter, selectionFilter, formatFilter);
    } else if (FIELDS.contains(name)) {
      // The kind is the list position plus one: insertfilefield, at index 3, gives kind 4
      // (FIELD_FILE) and the fourth name message.
      final int kind = FIELDS.indexOf(name) + 1;
      return item(FIELD_NAMES[kind - 1], FormCommands.INSERT_FIELD, kind, editableFilter, selectionFilter, formatFilter);
    } else if ("propform".equals(name)) {
      return item(1935, FormCommands.FORM_PROPERTIES, -1, editableFilter, inForm);
    } else if ("propformfield".equals(name)) {
      return item(1936, FormCommands.FIELD_PROPERTIES, -1, editableFilter, atField);
    }
    return Optional.empty();
  }

  private Optional<Action2> item(final int messageId, final int id, final int kind, final EnabledFilter... filters) {
    return Optional.of(ActionWrapper.createActionItem(ActionBuilder.builder()
        .name(Messages.getMessage(messageId))
        .enabledIf(filters)
        .listener(ActionEvents.forEventWithDataAt(textListener, id, null, kind))));
  }
}
