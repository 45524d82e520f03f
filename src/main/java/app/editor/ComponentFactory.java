/*
 * Most creators here run the new component through configure, which sets the orientation read from
 * the message locale and then applies the light font, and add at most one step such as a name, a
 * label link, a scroll step or a focus rule. Many public methods only forward to another one. The
 * dialog helpers choose the owner window, bind Escape and window closing to one listener, lay out
 * OK and Cancel in the platform's order and centre the window. The shared instances are the colour
 * constants, the wrapping function and one default label.
 */
package app.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.Document;

/**
 * Creates the Swing components of the editor's dialogs, menus and toolbars in the editor's look:
 * the light editor font and the orientation of the message language.
 */
public final class ComponentFactory {
  public static final Color PANEL_COLOR = new Color(238, 238, 238);
  public static final Color BORDER_COLOR = new Color(122, 138, 153);
  public static final Color SELECTED_COLOR = new Color(200, 221, 242);
  public static final Color HIGHLIGHT_COLOR = Color.WHITE;
  public static final Color SHADOW_COLOR = new Color(128, 128, 128);

  /** Wraps a component in a transparent panel that lets it fill the width it is given. */
  public static final Function<JComponent, JComponent> wrapComponent = new Function<JComponent, JComponent>() {
    // BorderLayout.CENTER stretches the child over the whole panel, and configure gives the
    // wrapper the same orientation and font as what it holds.
    @Override
    public JComponent apply(final JComponent component) {
      final JPanel panel = configure(new JPanel(new BorderLayout()));
      panel.setOpaque(false);
      panel.add(component, BorderLayout.CENTER);
      return panel;
    }
  };

  /**
   * Built once when the class is first used, so its orientation follows the message locale of that
   * moment, not of later calls.
   */
  private static final JLabel defaultComponent = configure(new JLabel());

  private ComponentFactory() {
  }

  /** Left to right, or right to left for the languages written that way. */
  public static ComponentOrientation defaultOrientation() {
    // Read on each call, so a change of the message locale shows in components configured
    // afterwards; an Arabic or Hebrew locale gives RIGHT_TO_LEFT.
    return ComponentOrientation.getOrientation(Messages.getLocale());
  }

  /** A component in the default look, e.g. to read the default font from. */
  public static JComponent getDefaultComponent() {
    return defaultComponent;
  }

  /** Gives the component the default orientation and the editor font. */
  public static <C extends Component> C configure(final C component) {
    // This sets the orientation of this component only, not of its children; the result of
    // Fonts.applyLight is passed on, so creation and styling fit in one expression.
    component.setComponentOrientation(defaultOrientation());
    return Fonts.applyLight(component);
  }

  public static <C extends Component> C named(final C component, final String name) {
    component.setName(name);
    return component;
  }

  /**
   * Same as configure without passing the component back; initialise, setup and decorate below
   * forward the same way.
   */
  public static void applyDefaults(final JComponent component) {
    configure(component);
  }

  public static void initialise(final Component component) {
    configure(component);
  }

  public static void setup(final JPopupMenu menu) {
    configure(menu);
  }

  public static void decorate(final Component component) {
    configure(component);
  }

  /**
   * With focus turned off, Tab skips the component and a click leaves keyboard focus where it was.
   */
  public static void makeComponentUnfocusable(final Component component) {
    configure(component);
    component.setFocusable(false);
  }

  // Labels

  public static JLabel createLabel() {
    return configure(new JLabel());
  }

  public static JLabel createLabel(final String text) {
    return configure(new JLabel(text));
  }

  public static JLabel createLabel(final Icon icon) {
    return configure(new JLabel(icon));
  }

  public static JLabel createLabel(final String text, final Icon icon, final int horizontalAlignment) {
    return configure(new JLabel(text, icon, horizontalAlignment));
  }

  /** A label for a list cell, laid out in the orientation of its list. */
  public static JLabel createLabel(final ComponentOrientation orientation, final String text) {
    final JLabel label = createLabel(text);
    label.setComponentOrientation(orientation);
    return label;
  }

  public static JLabel createEmptyLabel() {
    return createLabel("");
  }

  public static JLabel createIconLabel(final Icon icon) {
    return createLabel(icon);
  }

  public static JLabel label(final String text) {
    return createLabel(text);
  }

  /** A small label set above or beside a field. */
  public static JLabel createCaption(final String text) {
    // The caption font is set after configure, so it replaces the light font rather than being
    // replaced by it.
    final JLabel label = createLabel(text);
    label.setFont(Fonts.getCaptionFont());
    return label;
  }

  // Text fields

  public static JTextField createTextField() {
    return configure(new JTextField());
  }

  public static JTextField textField() {
    return createTextField();
  }

  public static JTextField createTextField(final int columns) {
    return configure(new JTextField(columns));
  }

  public static JTextField createTextField(final String text) {
    return configure(new JTextField(text));
  }

  /**
   * setLabelFor links the label to the field, so the label's mnemonic moves focus there and
   * assistive tools read the label as the field's name.
   */
  public static JTextField createTextField(final JLabel label) {
    final JTextField field = createTextField();
    label.setLabelFor(field);
    return field;
  }

  public static JTextField createTextField(final int columns, final String name, final JLabel label) {
    final JTextField field = named(createTextField(columns), name);
    label.setLabelFor(field);
    return field;
  }

  public static JTextField createTextField(final String name, final String text) {
    return named(createTextField(text), name);
  }

  public static JTextField createTextField(final String name, final JLabel label) {
    return named(createTextField(label), name);
  }

  /**
   * The field edits the given document; a non-null text replaces the document's content, and zero
   * columns lets the preferred width follow the text.
   */
  public static JTextField createTextField(final Document document, final String text) {
    return configure(new JTextField(document, text, 0));
  }

  /**
   * Only sets the name; unlike the other overloads the field is not passed through configure.
   */
  public static JTextField createTextField(final JTextField field, final String name) {
    return named(field, name);
  }

  public static JTextArea createTextArea() {
    return configure(new JTextArea());
  }

  public static JTextArea createTextArea(final String name) {
    return named(createTextArea(), name);
  }

  public static JTextPane createTextPane() {
    return configure(new JTextPane());
  }

  // Buttons and boxes

  public static JButton createButton() {
    return configure(new JButton());
  }

  public static JButton createButton(final String text) {
    return configure(new JButton(text));
  }

  public static void styleButton(final JButton button) {
    configure(button);
  }

  public static JToggleButton createToggleButton() {
    return configure(new JToggleButton());
  }

  public static JCheckBox createCheckBox() {
    return configure(new JCheckBox());
  }

  public static JCheckBox createCheckBox(final boolean selected) {
    return configure(new JCheckBox("", selected));
  }

  public static JCheckBox createCheckBox(final String text, final boolean selected) {
    return configure(new JCheckBox(text, selected));
  }

  public static JCheckBox checkBox(final String text) {
    return configure(new JCheckBox(text));
  }

  public static TriStateCheckBox createCheckBox(final String name, final String text) {
    return named(configure(new TriStateCheckBox(text)), name);
  }

  public static TriStateCheckBox createTriStateCheckBox(final String name, final String text) {
    return createCheckBox(name, text);
  }

  public static JComboBox createComboBox() {
    return configure(new JComboBox());
  }

  public static JComboBox createComboBox(final String name) {
    return named(createComboBox(), name);
  }

  public static JComboBox createComboBox(final String name, final JLabel label) {
    final JComboBox box = createComboBox(name);
    label.setLabelFor(box);
    return box;
  }

  /** Styles a toolbar combo for the platform. */
  public static void configureWith(final JComboBox box, final Editor editor) {
    configure(box);
    box.setFocusable(false);
    // The popup lists up to 20 rows on a Mac and 12 elsewhere before it scrolls.
    box.setMaximumRowCount(Platform.isMac(editor) ? 20 : 12);
  }

  /** Styles a toolbar combo whose items are plain text. */
  public static void configureTextWith(final JComboBox box, final Editor editor) {
    configureWith(box, editor);
    // With no prototype value the combo sizes itself from its items.
    box.setPrototypeDisplayValue(null);
  }

  public static JList createList(final Object[] items) {
    return configure(new JList(items));
  }

  public static JTable createTable(final TableModel model) {
    final JTable table = configure(new JTable(model));
    // Columns cannot be dragged into a new order, so a view column index stays equal to its model
    // column index.
    table.getTableHeader().setReorderingAllowed(false);
    return table;
  }

  public static JTable createTable(final String name, final TableModel model) {
    return named(createTable(model), name);
  }

  public static JTabbedPane createTabbedPane() {
    return configure(new JTabbedPane());
  }

  public static JSeparator createSeparator(final String name) {
    return named(configure(new JSeparator()), name);
  }

  public static JScrollPane createScrollPane(final String name) {
    final JScrollPane pane = named(configure(new JScrollPane()), name);
    configureScrollPane(pane);
    return pane;
  }

  public static void configureScrollPane(final JScrollPane pane) {
    configure(pane);
    // One arrow click or wheel step moves 16 pixels.
    pane.getVerticalScrollBar().setUnitIncrement(16);
    pane.getHorizontalScrollBar().setUnitIncrement(16);
  }

  public static void styleScrollPane(final JScrollPane pane) {
    configureScrollPane(pane);
  }

  public static void styleSplitPane(final JSplitPane pane) {
    configure(pane);
    // Continuous layout redraws both sides while the divider is dragged, not only when it is let
    // go.
    pane.setContinuousLayout(true);
  }

  // Menus

  public static JMenuItem createMenuItem(final String text) {
    return configure(new JMenuItem(text));
  }

  public static JMenuItem createMenuItem(final Action action) {
    return configure(new JMenuItem(action));
  }

  public static JCheckBoxMenuItem createCheckBoxMenuItem(final String text) {
    return configure(new JCheckBoxMenuItem(text));
  }

  public static JCheckBoxMenuItem createCheckBoxMenuItem(final String text, final Icon icon) {
    return configure(new JCheckBoxMenuItem(text, icon));
  }

  // Panels and spacers

  /** A panel to hold the buttons of a group; transparent in the editor's own look. */
  public static JPanel createPanel(final boolean useLorvoriaLookAndFeel) {
    final JPanel panel = configure(new JPanel());
    // Opaque only when the flag is false; when it is true the panel paints no background and what
    // lies behind shows through.
    panel.setOpaque(!useLorvoriaLookAndFeel);
    return panel;
  }

  public static JPanel createPanel(final String name, final LayoutManager layout) {
    return named(configure(new JPanel(layout)), name);
  }

  /** The container of one toolbar row. */
  public static JComponent createToolBarContainer(final boolean opaque) {
    final JPanel panel = configure(new JPanel());
    panel.setOpaque(opaque);
    return panel;
  }

  /** A spacer that takes up whatever space is left over. */
  public static Component createSpacer() {
    return Box.createGlue();
  }

  /** An empty component the given number of pixels wide on each side. */
  public static JComponent createSpacer(final int border) {
    // The border is the same on both sides, so a border of 4 gives a spacer 8 pixels wide in
    // either orientation and no height of its own.
    final JPanel spacer = new JPanel(new BorderLayout());
    spacer.setOpaque(false);
    spacer.setBorder(BorderFactory.createEmptyBorder(0, border, 0, border));
    return spacer;
  }

  /** Supplies components that take no room at all. */
  public static Supplier<JComponent> createEmptySupplier() {
    return new Supplier<JComponent>() {
      @Override
      public JComponent get() {
        // A new rigid area on each call, since one component cannot sit in two containers; the
        // cast holds because Box.createRigidArea returns a Box.Filler, which is a JComponent.
        return (JComponent) Box.createRigidArea(new Dimension(0, 0));
      }
    };
  }

  /** A row of the OK and Cancel buttons at the trailing edge, in the platform's order. */
  public static JPanel createButtonBar(final JButton okButton, final JButton cancelButton, final Editor editor) {
    // Sized first so both buttons already share one size when the bar is laid out.
    alignButtons(okButton, cancelButton);
    // TRAILING puts the buttons at the right edge in left-to-right orientation and at the left
    // edge in right-to-left.
    final JPanel bar = configure(new JPanel(new FlowLayout(FlowLayout.TRAILING)));
    // When the platform reverses buttons, Cancel comes before OK; otherwise OK comes first.
    if (Platform.usesReversedButtons(editor)) {
      bar.add(cancelButton);
      bar.add(okButton);
    } else {
      bar.add(okButton);
      bar.add(cancelButton);
    }
    return bar;
  }

  /** Gives both buttons the size of the larger one. */
  public static void alignButtons(final JButton first, final JButton second) {
    final Dimension a = first.getPreferredSize();
    final Dimension b = second.getPreferredSize();
    // Width and height are maximised separately: OK at 60 by 25 and Cancel at 80 by 23 both become
    // 80 by 25.
    final Dimension size = new Dimension(Math.max(a.width, b.width), Math.max(a.height, b.height));
    first.setPreferredSize(size);
    second.setPreferredSize(size);
  }

  // Dialogs and windows

  /** A modal dialog owned by the window of the given component. */
  public static JDialog createDialog(final Component parent) {
    // A window passed in owns the dialog itself; otherwise its ancestor window does, which is null
    // when the component sits in no window, and JDialog then makes an unowned dialog.
    final Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    final JDialog dialog = new JDialog(owner);
    // While it shows, input to the application's other windows is blocked.
    dialog.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
    dialog.setLayout(new BorderLayout());
    // configure sets the orientation of the dialog alone; styleDialog is what carries it to the
    // content added later.
    configure(dialog);
    return dialog;
  }

  /** Lays out the whole dialog in the default orientation. */
  public static void styleDialog(final Window dialog) {
    // applyComponentOrientation walks the whole component tree, so call it once the content is in;
    // components added afterwards keep their own orientation.
    dialog.applyComponentOrientation(defaultOrientation());
  }

  public static void prepareDialog(final Window dialog) {
    styleDialog(dialog);
  }

  public static void initializeDialog(final Window dialog) {
    styleDialog(dialog);
  }

  public static void applyDialogStyle(final Window dialog) {
    styleDialog(dialog);
  }

  public static void setUpComponent(final Window dialog) {
    styleDialog(dialog);
  }

  /** Escape runs the listener. */
  public static void bindCancel(final JDialog dialog, final ActionListener listener) {
    // Registered on the root pane so Escape works whichever component of the dialog has focus.
    bindEscape(dialog.getRootPane(), listener);
  }

  public static void bindEscape(final JDialog dialog, final ActionListener listener) {
    // Calls bindCancel, which calls the JRootPane overload of bindEscape, so the chain ends there
    // rather than looping.
    bindCancel(dialog, listener);
  }

  public static void installCancelKey(final JDialog dialog, final ActionListener listener) {
    bindCancel(dialog, listener);
  }

  /** Escape and closing the window both run the listener. */
  public static void bindCloseAction(final JDialog dialog, final ActionListener listener) {
    // One listener serves both ways of closing; its command is "close" when the window's close
    // button is used.
    bindCancel(dialog, listener);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(final WindowEvent event) {
        // Window listeners run before JDialog applies its default close operation, which this
        // method leaves as it is.
        listener.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "close"));
      }
    });
  }

  public static void addCloseAction(final JDialog dialog, final ActionListener listener) {
    bindCloseAction(dialog, listener);
  }

  static void bindEscape(final JRootPane rootPane, final ActionListener listener) {
    // Escape with no modifier keys, fired while any component of the root pane's window has focus.
    rootPane.registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /** Centres the window over its owner, or on the screen when it has none. */
  public static void centerOnParent(final Window window) {
    // With a null owner setLocationRelativeTo centres on the screen, so an unowned window still
    // gets placed.
    window.setLocationRelativeTo(window.getOwner());
  }

  public static void centerOnScreen(final Window window) {
    window.setLocationRelativeTo(null);
  }

  public static void center(final Window window) {
    centerOnParent(window);
  }

  public static void centerDialog(final Window window) {
    centerOnParent(window);
  }

  public static void positionWindow(final Window window) {
    centerOnParent(window);
  }

  static void addAll(final Container container, final Iterable<? extends Component> components) {
    for (final Component component : components) {
      // Added in iteration order at the end of the container; a component that already has a
      // parent is moved from it.
      container.add(component);
    }
  }
}
