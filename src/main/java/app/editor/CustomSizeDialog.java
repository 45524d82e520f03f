/*
 * Builds a dialog that asks for a width in pixels and, on OK, broadcasts it as a selection event
 * through the given event source. The OK button starts disabled, and a document listener enables
 * it only while the field holds text that Numbers.intParser accepts. The dialog is packed, titled
 * and centred but not shown here; the returned object exposes it.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public final class CustomSizeDialog {

  public static final class Marker {}
  
  public static CustomSizeDialog show(final Component parentFrame,
      final EditorEventSource eventSource) {

    // Fails at once on null arguments, before any listener is built.
    Preconditions.checkNotNull(parentFrame);
    Preconditions.checkNotNull(eventSource);
    
    JDialog dialog = ComponentFactory.createDialog(parentFrame);
    
    final JTextField sizeField = ComponentFactory.createTextField(new IntegerDocument(), "");

    final ActionListener okAction = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // Wrapping the number as a lower bound and converting it back gives the typed number
        // itself, so typing 500 broadcasts 500.
        BreakpointSelection selection = BreakpointSelection.lowerBound(
            Integer.parseInt(sizeField.getText()));
        eventSource.broadcastEvent(EventFactory.createSelectionEvent(BreakpointSelection.asInt(selection)));
      }
    };
    
    final DialogButtonController buttonController = new DialogButtonController(dialog);

    final JPanel buttonPanel = buttonController.buildPanel();
    final JButton okButton = buttonController.getOkButton();
    // Disabled at first because the field starts empty.
    okButton.setEnabled(false);
    buttonController.addOkListener(okAction);

    // Used as a pair: first is the button panel placed at the bottom, second is the OK button that
    // the listener turns on and off.
    final HtmlAttribute<JPanel, JButton> buttons = HtmlAttribute.of(buttonPanel, okButton);

    final Container paneContainer = dialog.getContentPane();
    
    final JPanel top = new JPanel(new MigLayout("","[pref!][grow,fill][pref!]",""));
    top.add(ComponentFactory.createLabel(Messages.getMessage(260)));
    top.add(sizeField, "growx");
    top.add(ComponentFactory.createLabel("px"));
    
    paneContainer.add(top, BorderLayout.NORTH);
    
    dialog.getContentPane()
        .add(buttons.first, BorderLayout.SOUTH);
    
    sizeField.setName("sizeTextField");
    // All three callbacks run the same check, so typing, deleting and attribute changes each
    // re-evaluate the button.
    sizeField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent event) {
        String text = sizeField.getText();
        buttons.second.setEnabled(!text.isEmpty() && Numbers.intParser(text).isSome());
      }

      @Override
      public void removeUpdate(DocumentEvent event) {
        String text = sizeField.getText();
        buttons.second.setEnabled(!text.isEmpty() && Numbers.intParser(text).isSome());
      }

      @Override
      public void changedUpdate(DocumentEvent event) {
        String text = sizeField.getText();
        buttons.second.setEnabled(!text.isEmpty() && Numbers.intParser(text).isSome());
      }
    });
    
    ComponentUtils.centerOnScreen(dialog);
    dialog.pack();
    dialog.setResizable(false);
    dialog.setTitle(Messages.getMessage(1622));
    ComponentFactory.centerDialog(dialog);
    
    return new CustomSizeDialog(dialog);
    
  }
  
  private CustomSizeDialog(final JDialog dialog) {
    this.dialog = dialog;
    new Marker();
  }
  
  public final JDialog dialog;

}
