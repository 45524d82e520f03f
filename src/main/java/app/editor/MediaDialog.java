/*
 * Modal Swing dialog that edits an embedded media object's attributes as a map keyed by HTML
 * attributes, with parameter rows stored under the PARAM tag key. setAttributes loads such a map
 * into a type combo, a source URL field, appearance fields, a two-column parameter table and a tab
 * of further fields. After the dialog closes, isAccepted tells whether OK was pressed and
 * getAttributes reads the widgets back into a new map. Media types come from the editor
 * configuration; choosing one, directly or by typing a URL whose extension matches, fills the
 * class id and code base fields and reshapes the parameter name editor. The URL text is mirrored
 * into the parameter row named by the selected type's urlParam, and selectedType remembers the
 * prior type so its row can be dropped on a switch.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.html.HTML;

public class MediaDialog extends JDialog {
   private static final Log log = LogFactory.getLog(MediaDialog.class);
   /**
    * Stored before buildSourcePanel runs, which reads its configuration and base URL to find
    * WebDAV repositories.
    */
   private EditorContext editor;
   private JComboBox typeCombo;
   private JTextField urlField;
   private JPanel cardPanel;
   private CardLayout cardLayout;
   private SizeField widthField;
   private SizeField heightField;
   private JTextField borderField;
   private JComboBox alignCombo;
   private JTextField altField;
   private DefaultTableModel paramModel;
   private JTable paramTable;
   private JTextField nameField;
   private JTextField classIdField;
   private JTextField codeTypeField;
   private JTextField codeBaseField;
   private JTextField archiveField;
   private JTextField standbyField;
   /**
    * Set true only by the OK button; Cancel and Escape set it false, and closing the window any
    * other way leaves the last value, which is false for a fresh dialog.
    */
   private boolean accepted;
   /**
    * Editor for the parameter name column; applyType refills its model with the selected type's
    * allowed names and makes it editable only when that type allows custom names.
    */
   private JComboBox paramNameCombo;
   private final DefaultComboBoxModel paramNameModel = new DefaultComboBoxModel();
   /**
    * The type last applied through the selection listener; applyType reads it as the previous type
    * whose URL parameter row must be removed, so it may only be updated after applyType returns.
    */
   private MediaDialog.MediaType selectedType;

   /**
    * The dialog is modal, so a caller's setVisible(true) blocks until OK, Cancel or Escape
    * disposes it; the two constructors differ only in the owner window type.
    */
   public MediaDialog(Dialog parent, EditorContext editor, boolean sourcePage) {
      super(parent, Messages.getMessage(1139), true);
      this.initialize(editor, sourcePage);
   }

   public MediaDialog(Frame parent, EditorContext editor, boolean sourcePage) {
      super(parent, Messages.getMessage(1139), true);
      this.initialize(editor, sourcePage);
   }

   public final boolean isAccepted() {
      return this.accepted;
   }

   /**
    * Builds a fresh map on each call. Empty text fields are left out, while align, width and
    * height are always stored even when null, and TYPE holds a configured type's MIME type or the
    * raw selected object otherwise.
    */
   public final Map<Object, Object> getAttributes() {
      Map<Object, Object> attributes = new HashMap<>();
      Object source;
      if ((source = this.typeCombo.getSelectedItem()) instanceof MediaDialog.MediaType) {
         attributes.put(HTML.Attribute.TYPE, ((MediaDialog.MediaType)source).mimeType);
      } else {
         attributes.put(HTML.Attribute.TYPE, source);
      }

      attributes.put(HTML.Attribute.ALIGN, this.alignCombo.getSelectedItem());
      if (!this.altField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.ALT, this.altField.getText());
      }

      if (!this.archiveField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.ARCHIVE, this.archiveField.getText());
      }

      if (!this.borderField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.BORDER, this.borderField.getText());
      }

      if (!this.classIdField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.CLASSID, this.classIdField.getText());
      }

      if (!this.codeBaseField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.CODEBASE, this.codeBaseField.getText());
      }

      if (!this.codeTypeField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.CODETYPE, this.codeTypeField.getText());
      }

      attributes.put(HTML.Attribute.HEIGHT, this.heightField.getValue());
      if (!this.nameField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.NAME, this.nameField.getText());
      }

      if (!this.standbyField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.STANDBY, this.standbyField.getText());
      }

      if (!this.urlField.getText().isEmpty()) {
         attributes.put(HTML.Attribute.DATA, this.urlField.getText());
      }

      attributes.put(HTML.Attribute.WIDTH, this.widthField.getValue());
      // Committing an open cell edit first makes text still being typed into the table count;
      // without it the model would still hold the value from before the edit.
      if (this.paramTable.getCellEditor() != null) {
         this.paramTable.getCellEditor().stopCellEditing();
      }

      // Rows collapse by name: with rows ("src","a.swf") and ("src","b.swf") the later row wins
      // and the map holds src=b.swf. A row added by the plus button and never filled gives an
      // entry with an empty name.
      Map params = new HashMap();

      for(int i = 0; i < this.paramModel.getRowCount(); ++i) {
         params.put(this.paramModel.getValueAt(i, 0), this.paramModel.getValueAt(i, 1));
      }

      attributes.put(HTML.Tag.PARAM, params);
      return attributes;
   }

   /**
    * Expects the PARAM entry to be a map from name to value; its rows are appended to whatever the
    * table already holds.
    */
   public final void setAttributes(Map<Object, Object> attributes) {
      // Tries the raw type string first, then the loop replaces it with the first configured type
      // whose MIME type equals it ignoring case. Each selection fires the type listener, which
      // overwrites the class id and code base fields.
      String type = stringValue(attributes.get(HTML.Attribute.TYPE));
      this.typeCombo.setSelectedItem(type);

      for(int i = 0; i < this.typeCombo.getItemCount(); ++i) {
         Object item;
         if ((item = this.typeCombo.getItemAt(i)) instanceof MediaDialog.MediaType) {
            MediaDialog.MediaType mediaType;
            if ((mediaType = (MediaDialog.MediaType)item).mimeType != null && mediaType.mimeType.equalsIgnoreCase(type)) {
               this.typeCombo.setSelectedItem(mediaType);
               break;
            }
         }
      }

      // The type is chosen before these fields are written, so the stored class id and code base
      // override the defaults the type listener just filled in. Absent attributes come back as
      // null, which clears a text field. Setting the URL fires the URL listeners, which may add
      // the type's URL parameter row or switch the type by extension; since class id and code base
      // are written after this line, they still win over such a switch.
      this.urlField.setText(stringValue(attributes.get(HTML.Attribute.DATA)));
      this.alignCombo.setSelectedItem(stringValue(attributes.get(HTML.Attribute.ALIGN)));
      this.altField.setText(stringValue(attributes.get(HTML.Attribute.ALT)));
      this.archiveField.setText(stringValue(attributes.get(HTML.Attribute.ARCHIVE)));
      this.borderField.setText(stringValue(attributes.get(HTML.Attribute.BORDER)));
      this.classIdField.setText(stringValue(attributes.get(HTML.Attribute.CLASSID)));
      this.codeBaseField.setText(stringValue(attributes.get(HTML.Attribute.CODEBASE)));
      this.codeTypeField.setText(stringValue(attributes.get(HTML.Attribute.CODETYPE)));
      this.heightField.setValue(stringValue(attributes.get(HTML.Attribute.HEIGHT)));
      this.nameField.setText(stringValue(attributes.get(HTML.Attribute.NAME)));
      this.standbyField.setText(stringValue(attributes.get(HTML.Attribute.STANDBY)));
      this.widthField.setValue(stringValue(attributes.get(HTML.Attribute.WIDTH)));
      Iterator paramIterator = ((Map)attributes.get(HTML.Tag.PARAM)).entrySet().iterator();

      while(paramIterator.hasNext()) {
         Map.Entry e;
         Object val = (e = (Map.Entry)paramIterator.next()).getValue();
         this.paramModel.addRow(new Object[]{e.getKey(), val});
      }

      // selectedType already refers to this type from the selection listener, so applyType removes
      // the first row named by its URL parameter, then writes the URL text into the next such row
      // or appends one, and resets the name editor to the type's allowed names.
      if (this.typeCombo.getSelectedItem() instanceof MediaDialog.MediaType) {
         this.applyType((MediaDialog.MediaType)this.typeCombo.getSelectedItem());
      }

   }

   /**
    * Returns null for null rather than the string "null", so missing attributes stay missing.
    */
   private static String stringValue(Object value) {
      return value == null?null:value.toString();
   }

   /**
    * Builds the tabs before the type combo, then loads the configured types, wires the listeners
    * and only then applies the initial selection by hand.
    */
   private void initialize(final EditorContext editor, boolean sourcePage) {
      this.editor = editor;
      JTabbedPane tabbedPane;
      (tabbedPane = ComponentFactory.createTabbedPane()).addTab(Messages.getMessage(1137), this.buildSourcePanel());
      String appearanceTitle = Messages.getMessage(1147);
      // tableOwner and tableOwner2 both refer to this dialog and give the table button listeners
      // access to its fields.
      final MediaDialog tableOwner = this;
      JPanel appearancePanel = new JPanel();
      this.widthField = new SizeField(Messages.getMessage(230));
      this.heightField = new SizeField(Messages.getMessage(228));
      Box sizeBox;
      (sizeBox = Box.createHorizontalBox()).add(this.widthField);
      sizeBox.add(Box.createHorizontalGlue());
      sizeBox.add(this.heightField);
      JLabel borderLabel = ComponentFactory.createLabel(Messages.getMessage(24));
      JLabel alignLabel = ComponentFactory.createLabel(Messages.getMessage(15));
      JLabel altLabel = ComponentFactory.createLabel(Messages.getMessage(1157));
      this.borderField = ComponentFactory.createTextField(5);
      this.borderField.setDocument(new IntegerDocument());
      this.altField = ComponentFactory.createTextField();
      this.alignCombo = AlignmentComboFactory.createAlignCombo();
      appearancePanel.setLayout(new GridBagLayout());
      GridBagConstraints c;
      (c = new GridBagConstraints()).gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.top = 16;
      c.insets.left = 10;
      c.insets.right = 10;
      c.weightx = 1.0D;
      appearancePanel.add(sizeBox, c);
      c.weightx = 0.0D;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.insets.right = 4;
      appearancePanel.add(borderLabel, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 0.0D;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.left = 0;
      c.insets.right = 10;
      appearancePanel.add(this.borderField, c);
      c.gridwidth = 1;
      c.weightx = 0.0D;
      c.fill = GridBagConstraints.NONE;
      c.insets.left = 10;
      c.insets.right = 4;
      appearancePanel.add(alignLabel, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.left = 0;
      c.insets.right = 10;
      appearancePanel.add(this.alignCombo, c);
      c.gridwidth = 1;
      c.weighty = 1.0D;
      // With weighty 1 this last row takes the extra height and keeps its label at the top.
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.NONE;
      c.insets.left = 10;
      c.insets.bottom = 10;
      c.insets.right = 4;
      appearancePanel.add(altLabel, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.left = 0;
      c.insets.right = 10;
      appearancePanel.add(this.altField, c);
      tabbedPane.addTab(appearanceTitle, appearancePanel);
      String paramsTitle = Messages.getMessage(1148);
      final MediaDialog tableOwner2 = this;
      JPanel paramsPanel = new JPanel();
      JButton plusButton = ComponentFactory.createButton(Messages.getMessage(1052));
      JButton minusButton = ComponentFactory.createButton(Messages.getMessage(844));
      // Column 0 holds parameter names and column 1 values; getAttributes and the URL parameter
      // code read these indices directly.
      this.paramModel = new DefaultTableModel(new String[]{Messages.getMessage(114), Messages.getMessage(300)}, 0);
      this.paramTable = ComponentFactory.createTable(this.paramModel);
      this.paramTable.setRowSelectionAllowed(true);
      this.paramTable.setColumnSelectionAllowed(false);
      this.paramTable.setCellSelectionEnabled(false);
      // With single selection the minus button removes at most one row.
      this.paramTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      this.paramNameCombo = ComponentFactory.createComboBox();
      this.paramNameCombo.setModel(this.paramNameModel);
      // Names are edited through paramNameCombo, so the choice list and whether free text is
      // allowed follow the selected type; values use the table's default editor.
      this.paramTable.getColumn(this.paramModel.getColumnName(0)).setCellEditor(new DefaultCellEditor(this.paramNameCombo));
      plusButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            // Appends an empty name and value row at the end of the table.
            tableOwner.paramModel.addRow(new String[]{"", ""});
         }
      });
      minusButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            if (tableOwner2.paramTable.getSelectedRow() >= 0) {
               // Open editors on both columns of the selected row are cancelled before removal, so
               // an edit in progress is discarded instead of being written back after the rows
               // below shift up.
               tableOwner2.paramTable.getCellEditor(tableOwner2.paramTable.getSelectedRow(), 0).cancelCellEditing();
               tableOwner2.paramTable.getCellEditor(tableOwner2.paramTable.getSelectedRow(), 1).cancelCellEditing();
               tableOwner2.paramModel.removeRow(tableOwner2.paramTable.getSelectedRow());
            }

         }
      });
      JScrollPane pane;
      (pane = new JScrollPane(this.paramTable, 22, 31)).setPreferredSize(new Dimension(0, 0));
      paramsPanel.setLayout(new GridBagLayout());
      (c = new GridBagConstraints()).gridheight = GridBagConstraints.REMAINDER;
      c.weightx = 1.0D;
      c.weighty = 0.0D;
      c.fill = GridBagConstraints.BOTH;
      c.insets.top = 10;
      c.insets.left = 10;
      c.insets.bottom = 10;
      c.insets.right = 6;
      paramsPanel.add(pane, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = 1;
      c.weightx = 0.0D;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.left = 0;
      c.insets.bottom = 6;
      c.insets.right = 10;
      paramsPanel.add(plusButton, c);
      c.gridwidth = 1;
      c.weighty = 1.0D;
      c.anchor = GridBagConstraints.NORTH;
      c.insets.top = 0;
      c.insets.bottom = 0;
      paramsPanel.add(minusButton, c);
      tabbedPane.addTab(paramsTitle, paramsPanel);
      String fieldsTitle = Messages.getMessage(1155);
      JPanel fieldsPanel = new JPanel();
      JLabel nameLabel = ComponentFactory.createLabel(Messages.getMessage(1149));
      JLabel classIdLabel = ComponentFactory.createLabel(Messages.getMessage(1150));
      JLabel codeTypeLabel = ComponentFactory.createLabel(Messages.getMessage(1151));
      JLabel codeBaseLabel = ComponentFactory.createLabel(Messages.getMessage(1152));
      JLabel archiveLabel = ComponentFactory.createLabel(Messages.getMessage(1153));
      JLabel standbyLabel = ComponentFactory.createLabel(Messages.getMessage(1154));
      this.nameField = ComponentFactory.createTextField();
      this.classIdField = ComponentFactory.createTextField();
      this.codeTypeField = ComponentFactory.createTextField();
      this.codeBaseField = ComponentFactory.createTextField();
      this.archiveField = ComponentFactory.createTextField();
      this.standbyField = ComponentFactory.createTextField();
      fieldsPanel.setLayout(new GridBagLayout());
      (c = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
      c.insets.top = 10;
      c.insets.left = 10;
      c.insets.right = 4;
      fieldsPanel.add(nameLabel, c);
      addFieldRow(fieldsPanel, c, this.nameField);
      c.insets.top = 6;
      addLeftComponent(fieldsPanel, c, classIdLabel);
      addFieldRow(fieldsPanel, c, this.classIdField);
      addLeftComponent(fieldsPanel, c, codeTypeLabel);
      addFieldRow(fieldsPanel, c, this.codeTypeField);
      addLeftComponent(fieldsPanel, c, codeBaseLabel);
      addFieldRow(fieldsPanel, c, this.codeBaseField);
      addLeftComponent(fieldsPanel, c, archiveLabel);
      addFieldRow(fieldsPanel, c, this.archiveField);
      // The last row gets weighty 1 and a bottom inset, so any extra tab height falls below the
      // fields.
      c.gridwidth = 1;
      c.weightx = 0.0D;
      c.weighty = 1.0D;
      c.anchor = GridBagConstraints.NORTHWEST;
      c.fill = GridBagConstraints.NONE;
      c.insets.left = 10;
      c.insets.bottom = 10;
      c.insets.right = 4;
      fieldsPanel.add(standbyLabel, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0D;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.left = 0;
      c.insets.right = 10;
      fieldsPanel.add(this.standbyField, c);
      tabbedPane.addTab(fieldsTitle, fieldsPanel);
      // Without the source page the dialog opens on the second tab, the one holding size, border,
      // alignment and alt text.
      if (!sourcePage) {
         tabbedPane.setSelectedIndex(1);
      }

      // This second listener on the URL field keeps the type in step with the file extension. It
      // only runs on later edits, so creating typeCombo further down is not a problem.
      this.urlField.getDocument().addDocumentListener(new DocumentListener() {
         public final void changedUpdate(DocumentEvent e) {
            this.syncTypeFromUrl();
         }

         public final void insertUpdate(DocumentEvent e) {
            this.syncTypeFromUrl();
         }

         public final void removeUpdate(DocumentEvent e) {
            this.syncTypeFromUrl();
         }

         // Selects the first media type whose file extension matches the end of the URL.
         private void syncTypeFromUrl() {
            String urlText = MediaDialog.this.urlField.getText();

            for(int i = 0; i < MediaDialog.this.typeCombo.getItemCount(); ++i) {
               Object item;
               if ((item = MediaDialog.this.typeCombo.getItemAt(i)) instanceof MediaDialog.MediaType) {
                  MediaDialog.MediaType t = (MediaDialog.MediaType)item;
                  // The match is case-sensitive on a dot plus the extension: "clip.mov" selects a
                  // type with extension "mov" but "clip.MOV" does not. A match fires the type
                  // listener; with no match the selection stays as it was.
                  if (urlText.endsWith("." + t.extension)) {
                     MediaDialog.this.typeCombo.setSelectedItem(item);
                     break;
                  }
               }
            }

         }
      });
      JLabel typeSelectLabel = ComponentFactory.createLabel(Messages.getMessage(1138));
      this.typeCombo = ComponentFactory.createComboBox();
      // Each configured type map supplies name, type, extension, classid and codebase, and the
      // name also keys a second lookup of its allowed parameter names. Types are added before the
      // selection listener is attached, so the selection made while filling the combo does not
      // reach it.
      Iterator typeIterator = editor.getConfig().getItemMaps("mediaSettings.multimedia.types").iterator();

      while(typeIterator.hasNext()) {
         Map t = (Map)typeIterator.next();
         MediaDialog.MediaType mt = new MediaDialog.MediaType((String)t.get("name"), (String)t.get("type"), (String)t.get("extension"), (String)t.get("classid"), (String)t.get("codebase"));
         this.typeCombo.addItem(mt);
         if (t.get("name") != null) {
            Iterator paramIterator = editor.getConfig().getMapList("mediaSettings.multimedia.types.type", (String)t.get("name")).iterator();

            while(paramIterator.hasNext()) {
               String paramName;
               // Entries without a name are skipped.
               if ((paramName = (String)((Map)paramIterator.next()).get("name")) != null) {
                  mt.allowedParams.add(paramName);
               }
            }
         }

         // Only the exact string "false" turns custom names off; a missing value or any other text
         // leaves them allowed.
         if ("false".equals(t.get("allowCustomParams"))) {
            mt.allowCustomParams = false;
         }

         // May be null, in which case the URL is not mirrored into any parameter row for this
         // type.
         mt.urlParam = (String)t.get("urlParam");
      }

      this.typeCombo.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            Object source;
            // Class id and code base are taken from the new type. applyType then runs while
            // selectedType still names the old type, so that type's URL row can be removed, and
            // only afterwards does selectedType move on. Selecting an item that is not a type
            // clears selectedType, so the next switch removes no row.
            if ((source = MediaDialog.this.typeCombo.getSelectedItem()) instanceof MediaDialog.MediaType) {
               MediaDialog.MediaType mt;
               MediaDialog.this.classIdField.setText((mt = (MediaDialog.MediaType)source).classId);
               MediaDialog.this.codeBaseField.setText(mt.codeBase);
               MediaDialog.this.applyType(mt);
               MediaDialog.this.selectedType = mt;
            } else {
               MediaDialog.this.selectedType = null;
            }
         }
      });
      JButton okButton = ComponentFactory.createButton(Messages.getMessage(200));
      JButton cancelButton = ComponentFactory.createButton(Messages.getMessage(29));
      JPanel buttons = ComponentFactory.createButtonBar(okButton, cancelButton, DialogConstants.defaults);
      // OK and Cancel both dispose the dialog; accepted records which one was used, and Escape is
      // bound to the cancel path.
      okButton.addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            MediaDialog.this.accepted = true;
            MediaDialog.this.dispose();
         }
      });
      ActionListener cancelListener = new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            MediaDialog.this.accepted = false;
            MediaDialog.this.dispose();
         }
      };
      cancelButton.addActionListener(cancelListener);
      ComponentFactory.bindEscape(this, cancelListener);
      MediaDialog.MediaType item;
      // Repeats the selection listener's work for the initial item, because that item was selected
      // before the listener existed. Every item added above is a MediaType, so the cast holds;
      // with no configured types the item is null and nothing is applied.
      if ((item = (MediaDialog.MediaType)this.typeCombo.getSelectedItem()) != null) {
         this.classIdField.setText(item.classId);
         this.codeBaseField.setText(item.codeBase);
         this.applyType(item);
         this.selectedType = item;
      }

      Container content;
      (content = this.getContentPane()).setLayout(new GridBagLayout());
      (c = new GridBagConstraints()).anchor = GridBagConstraints.LINE_START;
      c.insets.top = 20;
      c.insets.left = 20;
      c.insets.right = 4;
      content.add(typeSelectLabel, c);
      LayoutHelper.addRightComponent(c, content, this.typeCombo);
      c.gridheight = GridBagConstraints.RELATIVE;
      c.weighty = 1.0D;
      c.fill = GridBagConstraints.BOTH;
      c.insets.top = 10;
      c.insets.left = 20;
      c.insets.bottom = 12;
      content.add(tabbedPane, c);
      c.gridheight = GridBagConstraints.REMAINDER;
      c.weightx = 0.0D;
      c.weighty = 0.0D;
      c.anchor = GridBagConstraints.LINE_END;
      c.fill = GridBagConstraints.NONE;
      c.insets.top = 0;
      c.insets.bottom = 20;
      LayoutHelper.addComponent(content, buttons, c);
      // The dialog keeps its packed size and is centred, and Enter triggers OK as the default
      // button.
      this.setResizable(false);
      okButton.setDefaultCapable(true);
      this.getRootPane().setDefaultButton(okButton);
      this.pack();
      ComponentFactory.center(this);
   }

   /**
    * Order matters here: the pending cell edit is committed before the name list is cleared, and
    * the old type's URL row is removed before the new one is written. Example: switching from a
    * type with urlParam "movie" to one with urlParam "src" while the URL field holds "clip.swf"
    * removes the row ("movie","clip.swf") and appends ("src","clip.swf").
    */
   protected final void applyType(MediaDialog.MediaType mt) {
      Iterator paramIterator;
      if (this.paramTable.getCellEditor() != null) {
         this.paramTable.getCellEditor().stopCellEditing();
      }

      // Drop the URL parameter row belonging to the previously selected type.
      if (this.selectedType != null && this.selectedType.urlParam != null) {
         int row = 0;

         while(true) {
            if (row >= this.paramModel.getRowCount()) {
               break;
            }

            // Only the first row with that name is removed; later rows with the same name stay.
            if (this.selectedType.urlParam.equals(this.paramModel.getValueAt(row, 0))) {
               this.paramModel.removeRow(row);
               break;
            }

            ++row;
         }
      }

      // With a non-editable combo, names can only be picked from the type's allowed list.
      this.paramNameCombo.setEditable(mt.allowCustomParams);
      this.paramNameModel.removeAllElements();
      paramIterator = mt.allowedParams.iterator();

      while(paramIterator.hasNext()) {
         this.paramNameModel.addElement(paramIterator.next());
      }

      this.updateParamFromUrl();
   }

   /**
    * Places a label in the first column without stretching; the constraints stay changed for the
    * next caller.
    */
   private static void addLeftComponent(JPanel p, GridBagConstraints c, Component comp) {
      c.gridwidth = 1;
      c.weightx = 0.0D;
      c.anchor = GridBagConstraints.LINE_START;
      c.fill = GridBagConstraints.NONE;
      c.insets.left = 10;
      c.insets.right = 4;
      p.add(comp, c);
   }

   /**
    * Places a field so it ends the row and takes all extra width.
    */
   private static void addFieldRow(JPanel p, GridBagConstraints c, Component comp) {
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.weightx = 1.0D;
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.left = 0;
      c.insets.right = 10;
      p.add(comp, c);
   }

   // Mirrors the URL field into the selected type's URL parameter row, adding the row if needed.
   protected final void updateParamFromUrl() {
      Object selected;
      MediaDialog.MediaType mt;
      // Nothing happens when the selection is not a configured type or that type has no urlParam.
      // Only the first matching row is updated, and an empty URL writes an empty value instead of
      // removing the row.
      if ((selected = this.typeCombo.getSelectedItem()) instanceof MediaDialog.MediaType && (mt = (MediaDialog.MediaType)selected).urlParam != null) {
         boolean found = false;

         int row;
         for(row = 0; row < this.paramModel.getRowCount(); ++row) {
            if (mt.urlParam.equals(this.paramModel.getValueAt(row, 0))) {
               found = true;
               this.paramModel.setValueAt(this.urlField.getText(), row, 1);
               break;
            }
         }

         if (!found) {
            this.paramModel.addRow(new Object[]{mt.urlParam, this.urlField.getText()});
         }
      }

   }

   /**
    * The left column is a card selector; the right holds a card panel with the local file card
    * and, when repositories are configured, a WebDAV card. The URL field below them is where every
    * source writes its result.
    */
   private JComponent buildSourcePanel() {
      JPanel panel = new JPanel();
      this.urlField = ComponentFactory.createTextField();
      // Every change to the URL text updates the parameter row named by the selected type's
      // urlParam.
      this.urlField.getDocument().addDocumentListener(new DocumentListener() {
         public final void changedUpdate(DocumentEvent e) {
            MediaDialog.this.updateParamFromUrl();
         }

         public final void insertUpdate(DocumentEvent e) {
            MediaDialog.this.updateParamFromUrl();
         }

         public final void removeUpdate(DocumentEvent e) {
            MediaDialog.this.updateParamFromUrl();
         }
      });
      CardSelector cardSelector;
      (cardSelector = new CardSelector()).addSelectionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            // The action command is the card name given to addCard, so it must match the name used
            // when that card was added to cardPanel, such as "localFile" or "webdav".
            MediaDialog.this.cardLayout.show(MediaDialog.this.cardPanel, e.getActionCommand());
         }
      });
      cardSelector.addCard("localFile", Messages.getMessage(1140), new ImageIcon(this.getClass().getResource("/com/lorvoria/editlive/java2/editor/images/my_computer_32.png")));
      this.cardLayout = new CardLayout();
      this.cardPanel = new JPanel(this.cardLayout);
      JPanel localPanel = this.cardPanel;
      JDialog owner = this;
      Box localBox;
      (localBox = Box.createVerticalBox()).add(ComponentFactory.createLabel("<html><body>" + Messages.getMessage(1142)));
      JButton selectLocalFileButton;
      (selectLocalFileButton = ComponentFactory.createButton(Messages.getMessage(28))).addActionListener(new ActionListener() {
         public final void actionPerformed(ActionEvent e) {
            // getFile is null when the user cancels.
            FileDialog fileDialog = new FileDialog(JOptionPane.getFrameForComponent(owner), "", FileDialog.LOAD);
            fileDialog.setVisible(true);
            if (fileDialog.getFile() != null) {
               // The chosen file becomes a file URL by way of its URI, so spaces and other
               // reserved characters are percent-encoded, and setting the field fires the URL
               // listeners. If the URL cannot be built, the error is logged and the field is left
               // unchanged.
               File file = new File(fileDialog.getDirectory(), fileDialog.getFile());

               try {
                  MediaDialog.this.urlField.setText(file.toURI().toURL().toString());
               } catch (MalformedURLException ex) {
                  MediaDialog.log.error("Failed to create an URL for: " + file, ex);
               }
            }

         }
      });
      localBox.add(selectLocalFileButton);
      localPanel.add(localBox, "localFile");
      List repoList;
      // Repositories are read from the configuration, resolved against the editor base URL. With
      // none, the WebDAV card is never built; if building or registering it throws, the error is
      // logged and the selector offers no WebDAV card.
      if (!(repoList = MediaConfigLoader.loadRepositories(this.editor.getConfig(), "mediaSettings.multimedia.webdav", this.editor.getBaseUrl())).isEmpty()) {
         try {
            this.cardPanel.add(this.buildWebDavPanel(repoList), "webdav");
            cardSelector.addCard("webdav", Messages.getMessage(1141), new ImageIcon(this.getClass().getResource("/com/lorvoria/editlive/java2/editor/images/web_dav_32.png")));
         } catch (Exception ex) {
            log.error("Failed to create webdav panel.  Ensure webdav was enabled in the javascript.", ex);
         }
      }

      // Pinning the minimum size to the preferred size keeps the selector column from being
      // squeezed when the panel is narrow.
      cardSelector.setMinimumSize(cardSelector.getPreferredSize());
      panel.setLayout(new GridBagLayout());
      GridBagConstraints c;
      (c = new GridBagConstraints()).gridheight = GridBagConstraints.REMAINDER;
      c.weighty = 1.0D;
      c.anchor = GridBagConstraints.LINE_START;
      // A gridheight of REMAINDER makes the card selector span every row of the panel.
      c.fill = GridBagConstraints.VERTICAL;
      c.insets.top = 10;
      c.insets.left = 10;
      c.insets.bottom = 10;
      c.insets.right = 10;
      panel.add(cardSelector, c);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.RELATIVE;
      c.weightx = 1.0D;
      c.anchor = GridBagConstraints.CENTER;
      c.fill = GridBagConstraints.BOTH;
      c.insets.left = 0;
      c.insets.bottom = 0;
      panel.add(this.cardPanel, c);
      c.weightx = 0.0D;
      c.weighty = 0.0D;
      // The URL field sits under the card panel, below the selector column's RELATIVE height.
      c.anchor = GridBagConstraints.SOUTH;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets.top = 6;
      c.insets.bottom = 10;
      panel.add(this.urlField, c);
      return panel;
   }

   /**
    * Assigns process-wide static settings on ResourceState and DavResource before building the
    * browser, so they apply beyond this dialog.
    */
   private JComponent buildWebDavPanel(List<Repository> repoList) {
      ResourceState.resourceSource = Defaults.resourceSource;
      DavResource.credentials = new NamedValue("Lorvoria-Dialog", "object");
      UrlChooserPanel browser;
      (browser = new UrlChooserPanel("", (String)null, (String[])null)).setName("WebDAVBrowser");
      browser.addSelectionListener(new ListSelectionListener() {
         public final void valueChanged(ListSelectionEvent evt) {
            // Picking an entry copies its URL into the URL field, which runs the same listeners as
            // typing it.
            MediaDialog.this.urlField.setText(browser.getSelectedUrl());
         }
      });
      Iterator repoIterator = repoList.iterator();

      while(repoIterator.hasNext()) {
         Repository repo = (Repository)repoIterator.next();
         browser.addRepository(repo);
      }

      // The contents are refreshed each time the browser is shown, such as when its card is
      // selected.
      browser.addComponentListener(new ComponentAdapter() {
         public final void componentShown(ComponentEvent e) {
            browser.refresh();
         }
      });
      return browser;
   }

   /**
    * One configured media type. The constructor sets the fixed values; allowCustomParams,
    * allowedParams and urlParam are filled in after construction while the configuration is read.
    */
   public static final class MediaType {
      private String label;
      public final String mimeType;
      public final String extension;
      public final String classId;
      public final String codeBase;
      public boolean allowCustomParams = true;
      public final List<String> allowedParams = new ArrayList<>();
      public String urlParam;

      public MediaType(String label, String mimetype, String extension, String classId, String codeBase) {
         this.label = label;
         this.mimeType = mimetype;
         this.extension = extension;
         this.classId = classId;
         this.codeBase = codeBase;
      }

      @Override
      public final String toString() {
         // The label is the text the type combo shows for this type.
         return this.label;
      }
   }
}
