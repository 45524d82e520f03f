/*
 * A toolbar toggle button driven by a LorvoriaAction. setAction attaches an ActionPropertySync
 * listener that copies the action's name and selection onto the button, and a model change
 * listener resets the shown selection to the action's own isSelected. In hover mode, one static
 * mouse listener shared by all hover-enabled buttons switches the border on entry and exit, and
 * records the pointer state in a client property that setSelected reads. getPreferredSize and
 * computeButtonSize work out the size from the icon, the style's padding and the kind of toolbar.
 */
package app.editor;

import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Toolbar toggle button bound to an LorvoriaAction. It keeps its text, tooltip and selection in step
 * with the action, and when hover is enabled it paints its border only on hover or selection.
 */
public class ActionButton extends ToolTipToggleButton {

	/**
	 * Icon area assumed when the button has no icon, so computeButtonSize still has a 16 by 16
	 * base to pad.
	 */
	private static Dimension defaultIconSize = new Dimension(16, 16);
	/**
	 * Maps an icon to its reported width and height; computeButtonSize falls back to
	 * defaultIconSize when there is no icon.
	 */
	private static Function<Icon, Dimension> iconSizeMapper = new Function<Icon, Dimension>(){
        @Override
		public final Dimension apply(Icon icon) {
            return new Dimension(((Icon)icon).getIconWidth(), ((Icon)icon).getIconHeight());
        }
	};
    /**
     * One listener per button; setAction moves it from the old action to the new one, so a
     * replaced action no longer drives this button.
     */
    private PropertyChangeListener actionListener = new ActionPropertySync();

    private final UIOptions buttonStyle;
	private boolean hoverEnabled;
	/**
	 * Toolbar context handed to Platform to tell flat and compact toolbars apart when sizing.
	 */
	private final Editor layoutHint;

	static {
		new QuadFunction<Editor, LorvoriaAction, Boolean, UIOptions, JComponent>() {

			@Override
			public JComponent apply(Editor layoutHint, LorvoriaAction action, Boolean hoverEnabled, UIOptions buttonStyle) {
				return new ActionButton(action, buttonStyle, layoutHint, hoverEnabled.booleanValue());
			}
		};
	}

    /**
     * Reacts to the action's property events: selected toggles the button, Name updates text and
     * tooltip, and allowtext re-applies the current name so setText shows or hides it under the
     * new setting.
     */
    final class ActionPropertySync implements PropertyChangeListener 
    {
        
        private ActionButton button = ActionButton.this;

        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            String name = evt.getPropertyName();
            if(name.equals("selected"))
            {
                // Only Boolean.TRUE selects; a null or non-Boolean value deselects.
                button.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
            } else
            {
                if(name.equals("Name"))
                    applyName((String)evt.getNewValue());
                else
                if(name.equals("allowtext"))
                    applyName((String)button.getAction().getValue("Name"));
            }
        }

        private void applyName(String name) {
            button.setToolTipText(name);
            button.setText(name);
        }
    }

    /**
     * A selected button keeps its border when the pointer leaves. The hover flag is stored either
     * way, so setSelected knows whether the pointer is over the button.
     */
    private static MouseListener hoverListener = new MouseAdapter() {

        public final void mouseExited(MouseEvent evt) {
            setHover(evt, false);
        }

        public final void mouseEntered(MouseEvent evt) {
            setHover(evt, true);
        }

        private static void setHover(MouseEvent event, boolean hover) {
            Object src = event.getSource();
            if(src instanceof ActionButton)
            {
                ActionButton button = (ActionButton)src;
                if(!button.isSelected())
                    button.setBorderPainted(hover);
                button.putClientProperty(hoverKey, hover);
            }
        }
    };
    /**
     * Client property key holding the Boolean hover state; a private identity object, so it cannot
     * clash with string keys.
     */
    static final Object hoverKey = new Object();

    /**
     * Taken from the action's AcceleratorKey value in setAction; null when the action has none.
     */
    private KeyStroke acceleratorKey;

    public ActionButton(LorvoriaAction action, UIOptions buttonStyle, Editor layoutHint)
    {
        this(action, buttonStyle, layoutHint, true);
    }

    public ActionButton(LorvoriaAction action, UIOptions buttonStyle, Editor layoutHint, boolean hoverEnabled)
    {
        // These two fields are assigned before setAction because setAction reaches setSelected and
        // setBorderPainted, which both read them through isHoverEnabled.
        this.hoverEnabled = hoverEnabled;
        this.buttonStyle = buttonStyle;
        // Flat toolbars and the Lorvoria look start without a border; hover mode below also hides
        // it until the pointer enters.
        if(buttonStyle.useLorvoriaLookAndFeel || Platform.isFlatToolbar(layoutHint))
            setBorderPainted(false);
        setAction(action);
        if(isHoverEnabled())
        {
            setBorderPainted(false);
            // Marks the pointer as outside, which lets later setSelected calls control the border.
            putClientProperty(hoverKey, Boolean.FALSE);
            addMouseListener(hoverListener);
        }
        if(buttonStyle.useLorvoriaLookAndFeel)
            setUI(SegmentedButtonUI.getInstance());
        setName((String)action.getValue("Name"));
        // Any model change, including a click that flips the toggle, is overwritten with the
        // action's isSelected, so the shown state follows the action rather than the click.
        getModel().addChangeListener(new ChangeListener() {

            @Override
            public final void stateChanged(ChangeEvent changeEvent)
            {
                boolean sel = ((LorvoriaAction)getAction()).isSelected();
                setSelected(sel);
            }
        });
        this.layoutHint = layoutHint;
        // Like the toolbar that holds it, the button never takes the focus, so the typing goes on
        // into the document after a click.
        setFocusable(false);
    }

    /**
     * True only when hover was requested and the style allows overriding the toolbar border;
     * setSelected and setBorderPainted both depend on it.
     */
    private boolean isHoverEnabled()
    {
        if(!hoverEnabled || !buttonStyle.overrideToolbarButtonBorder)
            return false;
        else
            return true;
    }

    /**
     * Example with overrideToolbarButtonDimension 4 by 3 and a 16 by 16 icon: an icon-only button
     * on a flat toolbar is 24 by 22 from computeButtonSize. A text button with a natural width of
     * 60 on a normal toolbar becomes 60 + 8 = 68 wide and 22 high.
     */
    public Dimension getPreferredSize()
    {
        Dimension preferredSize = super.getPreferredSize();
        Editor layoutHint = this.layoutHint;
        Dimension size = preferredSize;
        ActionButton actionButton = this;
        int padding = 0;

        Object allowText = getAction().getValue("allowtext");

        if(!Boolean.TRUE.equals(allowText))
        {
            // Icon-only buttons on flat toolbars, in the Lorvoria look, or without an icon are sized
            // from the icon plus padding. Compact toolbars trim 6 px from the natural width.
            if(Platform.isFlatToolbar(layoutHint) || 
                actionButton.buttonStyle.useLorvoriaLookAndFeel || 
                    actionButton.getIcon() == null)
                return actionButton.computeButtonSize();
            if(Platform.isCompactToolbar(layoutHint))
                return new Dimension(size.width - 6, size.height);
            else
                return size;
        }
        else
        {
            // Compact toolbars skip the side padding; the height still comes from the icon-based
            // size, so text buttons share the icon buttons' height.
            if(!Platform.isCompactToolbar(layoutHint))
                padding = actionButton.buttonStyle.overrideToolbarButtonDimension.width << 1;
            return new Dimension(size.width + padding, actionButton.computeButtonSize().height);
        }

    }

    /**
     * Width is the icon width plus twice the style's horizontal padding; height is the icon height
     * plus twice the vertical padding.
     */
    private Dimension computeButtonSize()
    {
        Dimension iconSize = (Dimension) Optional.ofNullable(getIcon()).map(iconSizeMapper).orElse(defaultIconSize);
        Dimension d = buttonStyle.overrideToolbarButtonDimension;
        byte oweHack = 0;
        if(buttonStyle.useLorvoriaLookAndFeel)
        {
            // First and middle buttons of a segmented group are one pixel narrower
            Optional<SegmentPosition> posOpt = Optionals.castOptional(getClientProperty("JButton.segmentPosition"), String.class).flatMap(Enums.parser(SegmentPosition.class));
            // The segment position arrives as a String client property and is parsed to the enum;
            // a missing value matches neither FIRST nor MIDDLE.
            boolean bare0 = posOpt.equals(Optional.of(SegmentPosition.FIRST));
            boolean bare1 = posOpt.equals(Optional.of(SegmentPosition.MIDDLE));
            oweHack = (byte)(!bare0 && !bare1 ? 0 : -1);
        }
        // Example: a 20 by 20 icon, padding 3 by 2 and segment FIRST give 20 + 6 - 1 = 25 wide and
        // 20 + 4 = 24 high.
        return new Dimension(iconSize.width + (d.width << 1) + oweHack, iconSize.height + (d.height << 1));
    }

    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        // While the pointer is over the button, the hover listener controls the border; otherwise
        // the border shows exactly when the button is selected.
        if(isHoverEnabled() && Boolean.FALSE.equals(getClientProperty(hoverKey)))
            setBorderPainted(selected);
    }

    public final void setBorderPainted(boolean paint)
    {
        // In hover mode a disabled button gets no border, whatever is requested.
        super.setBorderPainted(isHoverEnabled() ? (paint && isEnabled()) : paint);
    }

    public final void setAction(Action action)
    {
        // Detach from the previous action first, or its events would keep updating this button.
        if(getAction() != null)
            getAction().removePropertyChangeListener(actionListener);
        
        // Text is cleared before super.setAction so the action's name never shows on icon-only
        // buttons. Any action passed in must be an LorvoriaAction.
        if(!((LorvoriaAction) action).allowsText())
        {
            putClientProperty("hideActionText", Boolean.TRUE);
            super.setText(null);
        }

        super.setAction(action);

        action.addPropertyChangeListener(actionListener);
        // Replaces any mnemonic that super.setAction took from the action.
        setMnemonic(-1);
        // Kept for getRegisteredKeyStrokes and getConditionForKeyStroke.
        acceleratorKey = (KeyStroke)action.getValue("AcceleratorKey");
    }

	protected void configurePropertiesFromAction(Action action) {
		super.configurePropertiesFromAction(action);
		// Re-applies the action's SmallIcon when it has one.
		Icon icon = (Icon) action.getValue("SmallIcon");
		if (icon != null)
			setIcon(icon);
		// The tooltip shows the action name even when the button text is hidden.
		setToolTipText((String) action.getValue("Name"));
		if (action instanceof LorvoriaAction)
			setSelected(  ((LorvoriaAction)action).isSelected() );
	}

    /**
     * Needs an action to be set; text is dropped whenever the action disallows it, including text
     * set during super.setAction.
     */
    public void setText(String text)
    {
        super.setText(((LorvoriaAction)getAction()).allowsText() ? text : null);
    }

    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
    }

	/**
	 * Reports only the action's accelerator, as a new array on each call; the array is empty when
	 * there is none.
	 */
	public KeyStroke[] getRegisteredKeyStrokes() {
		if (acceleratorKey == null) {
			return new KeyStroke[0];
		} else {
			return new KeyStroke[] { acceleratorKey };
		}
	}

	public int getConditionForKeyStroke(KeyStroke aKeyStroke) {
		// 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so the accelerator counts as active anywhere in
		// the window; other strokes get the inherited answer.
		if (aKeyStroke.equals(acceleratorKey))
			return 2;
		else
			return super.getConditionForKeyStroke(aKeyStroke);
	}

}
