package app.editor;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.StyleSheet;

import com.lorvoria.editlive.java2.editor.KeyboardSettings;

/** Helpers that size, fill, style and place Swing components. */
public final class ComponentUtils {
  public static final Function<Component, Dimension> PREFERRED_SIZE = new Function<Component, Dimension>() {
    @Override
    public Dimension apply(final Component component) {
      return component.getPreferredSize();
    }
  };

  public static final Function<Component, Dimension> MINIMUM_SIZE = new Function<Component, Dimension>() {
    @Override
    public Dimension apply(final Component component) {
      return component.getMinimumSize();
    }
  };

  /** Orders sizes by area, then by width. */
  public static final BiFunction<Dimension, Dimension, Ordering> SIZE_ORDER = new BiFunction<Dimension, Dimension, Ordering>() {
    @Override
    public Ordering apply(final Dimension a, final Dimension b) {
      // Areas are computed in long, because the int product of two large sides overflows. Equal
      // areas fall back to width: 10×20 comes before 20×10.
      final long areaA = (long) a.width * a.height;
      final long areaB = (long) b.width * b.height;
      final long difference = areaA != areaB ? areaA - areaB : a.width - b.width;
      return difference < 0 ? Ordering.LT : difference > 0 ? Ordering.GT : Ordering.EQ;
    }
  };

  private ComponentUtils() {
  }

  /** Fixes the preferred, minimum and maximum size of the component. */
  public static void applySize(final JComponent component, final Dimension size) {
    // All three are set, so layouts that honour the minimum and maximum sizes cannot stretch or
    // shrink it.
    component.setPreferredSize(size);
    component.setMinimumSize(size);
    component.setMaximumSize(size);
  }

  public static void addAll(final Container container, final List<? extends Component> components) {
    ComponentFactory.addAll(container, components);
  }

  /** Replaces the contents of the container with the components. */
  public static void populate(final Container container, final List<? extends Component> components) {
    // Neither lays out again nor repaints. The caller must revalidate if the container is shown.
    container.removeAll();
    addAll(container, components);
  }

  public static void showDialog(final Container container, final List<? extends Component> components) {
    populate(container, components);
  }

  /** The window that holds the component, or the component itself when it is a window. */
  public static Window showDialog(final Component component) {
    return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
  }

  /** Sets the chooser to a colour given as CSS or HTML text. */
  public static void showDialog(final JColorChooser chooser, final String color, final StyleSheet styleSheet) {
    // Text that is not a colour yields null, and the chooser then keeps its current colour.
    final Color value = styleSheet.stringToColor(color);
    if (value != null) {
      chooser.setColor(value);
    }
  }

  /** The task that adds the components to the container, then lays it out again. */
  public static SideEffect addMenusTask(final Container container, final List<? extends Component> components) {
    return new SideEffect() {
      @Override
      public void runEffect() {
        addAll(container, components);
        // Revalidate so the new components are laid out, and repaint so they are drawn.
        container.revalidate();
        container.repaint();
      }
    };
  }

  public static int indexOf(final Container container, final Component component) {
    final Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      // Matches by identity. -1 when the component is not a direct child.
      if (components[i] == component) {
        return i;
      }
    }
    return -1;
  }

  public static void remove(final Container container, final Iterable<? extends Component> components) {
    for (final Component component : components) {
      container.remove(component);
    }
  }

  public static void centerOnScreen(final Window window) {
    ComponentFactory.centerOnScreen(window);
  }

  public static void configure(final Component component) {
    ComponentFactory.configure(component);
  }

  public static void install(final Component component) {
    ComponentFactory.configure(component);
  }

  public static void styleComponent(final Component component) {
    ComponentFactory.configure(component);
  }

  /** Gives a text component room around its text. */
  public static void styleComponent(final JTextComponent component) {
    component.setMargin(new Insets(4, 4, 4, 4));
  }

  public static void styleField(final JTextComponent field) {
    ComponentFactory.configure(field);
  }

  /** A code editor: a fixed-width font and room around the text. */
  public static void applyTheme(final JTextComponent editor) {
    // Keeps the size of the current font and changes only the family.
    editor.setFont(new Font(Font.MONOSPACED, Font.PLAIN, editor.getFont().getSize()));
    styleComponent(editor);
  }

  /** Code reads left to right whatever the language of the messages. */
  public static void applyBehaviour(final JTextComponent editor) {
    // Sets only the editor itself, not any component inside it.
    editor.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
  }

  public static void styleDialog(final Window dialog) {
    ComponentFactory.styleDialog(dialog);
  }

  /** Styles every button in the container and the containers inside it. */
  public static void styleButtons(final Container container) {
    for (final Component component : container.getComponents()) {
      if (component instanceof AbstractButton) {
        ComponentFactory.configure(component);
      }
      // A button is itself a Container, so the walk also descends into buttons.
      if (component instanceof Container) {
        styleButtons((Container) component);
      }
    }
  }

  /** Gives a top-level window the product icon and the default orientation. */
  public static void applyWindowDefaults(final Frame frame) {
    final ImageIcon icon = ProductIcons.getProductIcon();
    frame.setIconImages(Collections.singletonList(icon.getImage()));
    // Walks the frame's whole tree, so call this after the contents are added.
    frame.applyComponentOrientation(ComponentFactory.defaultOrientation());
  }

  /** The modifier of menu shortcuts: Command on a Mac, Ctrl elsewhere. */
  public static int modifierMask(final KeyboardSettings settings) {
    return settings.shortcutMask;
  }
}
