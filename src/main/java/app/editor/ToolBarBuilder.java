/*
 * Builds the editor's toolbar panel. It creates either a floating panel with wrap layout and a
 * border, which reports its bounds as Commands, or a column-layout panel that may get a fixed grey
 * background. A listener is attached that swaps "first" and "last" segment positions when the
 * panel's direction flips. The panel is then filled: each outer list becomes one wrapping row of
 * grouped components, and every ActionButton inside takes the panel's background.
 */
package app.editor;

import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.config.ToolbarDisplay;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ToolBarBuilder {
	/**
	 * Used only for non-floating toolbars, and only with the custom look and feel when running on
	 * macOS or when a transparent background is not wanted.
	 */
	public static final Color OSX_TOOLBAR_BACKGROUND_COLOR = new Color(0xe2e2e2);

	public static JPanel buildToolBar(
			List<List<List<Action2>>> allActions,
			final EditorConfig editorConfig,
			final Editor editor,
			final Consumer<Command> boundsConsumer,
			boolean useTransparentBackground) {
		JPanel tb;
		ToolbarDisplay display = editorConfig.getToolbarDisplay();
		UIOptions options = UIOptionsFactory.optionsFor(editorConfig.getRootItem(), editor);
		if(display == ToolbarDisplay.floating) {
			// The wrap layout insets are 3 top, 5 left, 1 bottom and 5 right.
			LayoutPanel floatingToolbar = LayoutPanel.create(WrapLayoutStrategy.of(ImmutableInsets.of(3, 5, 1, 5)));
			ComponentFactory.makeComponentUnfocusable((Component) floatingToolbar);
			floatingToolbar.setBorder(BorderFactory.createLineBorder(ToolbarStyle.borderColor));
			floatingToolbar.setBackground(ToolbarStyle.backgroundColor);
			// Each bounds change of the floating panel is wrapped in a Command and passed on to
			// the caller's consumer.
			floatingToolbar.addBoundsListener(new Consumer<IntRect>() {
				@Override
				public void consume(final IntRect bounds) {
					boundsConsumer.consume(Command.of(bounds));
				}
			});
			tb = floatingToolbar;
		} else {
			tb = new JPanel();
			ComponentFactory.makeComponentUnfocusable((Component) tb);
			// A column layout with zero insets stacks the rows. Spacing comes only from the empty
			// border.
			tb.setLayout(LayoutStrategyManager.of(ColumnLayoutStrategy.of(ImmutableInsets.of(0, 0, 0, 0))));
			tb.setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 2));
			// On macOS, the grey background is used even when a transparent background was asked
			// for. Elsewhere it is used only when transparency is off.
			if (options.useCustomLookAndFeel && (Platform.isMacOs(editor) || !useTransparentBackground)) {
				tb.setBackground(OSX_TOOLBAR_BACKGROUND_COLOR);
				tb.setOpaque(true);
			}
		}
		// Sets the default cursor on the toolbar panel.
		tb.setCursor(Cursor.getDefaultCursor());
		tb.addPropertyChangeListener(new PropertyChangeListener() /* swaps first and last segment positions when the orientation flips */ {
			private JPanel panel;

			{
				// Keeps the panel that the listener walks when the orientation changes.
				this.panel = tb;
			}

			@Override
			public final void propertyChange(PropertyChangeEvent evt) {
				if ("componentOrientation".equalsIgnoreCase(evt.getPropertyName())) {
					// Only a change in the left-to-right flag triggers a swap. A change between
					// two orientations with the same direction leaves positions alone.
					boolean differentLtrs = ((ComponentOrientation) evt.getOldValue()).isLeftToRight() != ((ComponentOrientation) evt.getNewValue()).isLeftToRight();
					if (differentLtrs) {
						// Only direct JPanel children of the toolbar and their direct children are
						// visited. These are the rows that populate adds.
						for (Component component : panel.getComponents()) {
							if (component instanceof JPanel) {
								for (Component componentToOrientate : ((Container) component).getComponents()) {
									if (componentToOrientate instanceof JComponent) {
										JComponent jComponentToOrientate = (JComponent) componentToOrientate;
										Object segmentPosition = jComponentToOrientate.getClientProperty("JButton.segmentPosition");
										// Example: a group marked first, middle, last becomes
										// last, middle, first. Any other value, including
										// "middle", is left unchanged.
										if ("first".equals(segmentPosition)) {
											jComponentToOrientate.putClientProperty("JButton.segmentPosition", "last");
										} else if ("last".equals(segmentPosition)) {
											jComponentToOrientate.putClientProperty("JButton.segmentPosition", "first");
										}
									}
								}
							}
						}
					}
				}
			}
		});
		tb.setName("etoolbar");
		// Runs after the background is set, because populate reads the panel's background once and
		// copies it onto the buttons.
		populate(tb, allActions, options, editor);
		return tb;
	}

	public static JComponent createToolBar(boolean opaque) {
		// The container is created with the given opacity and then set non-opaque, so the rows do
		// not paint a background of their own.
		JComponent toolbar = ComponentFactory.createToolBarContainer(opaque);
		toolbar.setLayout(LayoutStrategyManager.of(WrapLayout.create()));
		ComponentFactory.makeComponentUnfocusable(toolbar);
		toolbar.setName("toolbar");
		toolbar.setBorder(BorderFactory.createEmptyBorder());
		toolbar.setOpaque(false);
		return toolbar;
	}

	private static void populate(JPanel toolbarPanel, List<List<List<Action2>>> allActions /*groups and actions*/, UIOptions options, Editor editor) {
		// Read once. Later background changes on the panel do not reach buttons that have already
		// been added.
		Color panelBackground = toolbarPanel.getBackground();
		// Each outer list becomes one row. Its inner lists are the action groups that buildGroups
		// turns into components, using capsule segments styled for the current locale.
		for (List<List<Action2>> actionGroupList : allActions) {
			List<JComponent> actionsList = ComponentGrouper.buildGroups(
					actionGroupList,
					true,
					options,
					CapsuleStyleScheme.forCurrentLocale(),
					SegmentStyle.SEGMENTED_CAPSULE,
					GroupDefaults.create(),
					editor);
			// The look-and-feel flag is passed as the row's opacity argument.
			JComponent toolbar = createToolBar(options.useCustomLookAndFeel);
			for (Component component : actionsList) {
				applyBackground(panelBackground, component);
				toolbar.add(component);
			}
			toolbarPanel.add(toolbar);
		}
		// Components are added to a panel that may already be laid out, so it is revalidated and
		// repainted to show them.
		toolbarPanel.revalidate();
		toolbarPanel.repaint();
	}

	/**
	 * Traverses the component hierarchy and applies the given background to
	 * every ActionButton found.
	 */
	private static void applyBackground(Color panelBackground, Component component) {
		// The recursion stops at an ActionButton, whose own children are not visited. Components
		// that are not containers are skipped.
		if (component instanceof ActionButton) {
			component.setBackground(panelBackground);
		} else if (component instanceof Container) {
			for (Component childComponent : ((Container) component).getComponents()) {
				applyBackground(panelBackground, childComponent);
			}
		}
	}
}
