package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.actionhandler.LorvoriaAction;
import com.lorvoria.editlive.java2.editor.actionhandler.TextEventListeners;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

/** Action configuration for the combo drop-downs that offer textual font changes, i.e. style,
 * font face and font size. Actions are read from the font configuration, or from the toolbar
 * combo boxes when the font configuration has none.*/
public class FontActionProvider
{
    private static final Log log = LogFactory.getLog( FontActionProvider.class );

    private final EditorConfig configItem;

    /** Type of font handled: 0 for styles, 1 for font faces, 2 for font sizes.*/
    private final int type;

    /** Value of the explicit attribute on the styles configuration. */
    private boolean explicit;

    private LorvoriaAction[] actions;

    /** Receives the events fired by the actions. */
    private final EventListener editor;

    /** Records the display text of configured styles. */
    private final LabelFormatter styleStore;

    private final EditorContext editorContext;

    /**
     * Context and editor must not be null. Type must be 0, 1 or 2, or loading the actions throws
     * IllegalStateException.
     */
    public FontActionProvider( EditorContext context, int type, EventListener editor )
    {
        Preconditions.checkNotNull( context ); Preconditions.checkNotNull( editor );

        this.editorContext = context;
        this.type = type; this.editor = editor;

        this.configItem = context.getConfig();
        this.styleStore = context.getLabelFormatter();

        // Explicit is true only when the attribute text is exactly "true". A missing node or
        // attribute leaves it false.
        final Node stylesNode = configItem.getNode( "wysiwygEditor.styles" );
        if ( stylesNode != null ) {
            final Node namedItem = stylesNode.getAttributes().getNamedItem( "explicit" );
            if ( namedItem != null ) {
                explicit = "true".equals( namedItem.getNodeValue() );
            }
        }

        loadActions();
    }

    public final int getType()
    {
        return type;
    }

    /** Obtains actions from the configuration so that they are listed in the GUI. */
    private void loadActions()
    {
        final String base;
        switch (type) {
            case 0:
                base = "wysiwygEditor.styles";
                break;
            case 1:
                base = "wysiwygEditor.fonts.faces";
                break;
            case 2:
                base = "wysiwygEditor.fonts.sizes";
                break;
            default:
                throw new IllegalStateException( "Invalid type for font config reader." );
        }

        final List items;

        // Configured items win. The toolbar combo boxes are searched only when the list at the
        // base path is null or empty.
        if ((items = configItem.getItemMaps( base )) != null && !items.isEmpty()) {
            actions = new LorvoriaAction[items.size()];
            int index = 0;

            for ( final Iterator i = items.iterator(); i.hasNext(); ) {
                final Map row;
                final String name;
                // Each row supplies the configured name and optional text. The name becomes the
                // action value and the chosen text becomes its label.
                final String value = pickDisplayText( name = (String) (row = (Map) i.next()).get( "name" ), (String) row.get( "text" ) );
                recordStyle( name, value );
                actions[index++] = createAction( name, value );
            }

        }
        else {
            loadFromToolbars();
        }

        // No matching combo box leaves actions null. An empty array keeps getActionCount and
        // getAction usable.
        if ( actions == null ) {
            actions = new LorvoriaAction[0];
        }
    }

    /** If there is nothing in the text value and not style text then use the name value. Config text is preferred. */
    private String pickDisplayText( final String name, final String value )
    {
        // Styles keep their text as is, even null or empty. For faces and sizes, name "Arial" with
        // text "" gives "Arial".
        return type == 0 || value != null && !value.isEmpty() ? value : name;
    }

    private void loadFromToolbars()
    {
        // Combo box names in the toolbar configuration.
        final String buttonName;
        switch ( type ) {
            case 0:
                buttonName = "style";
                break;
            case 1:
                buttonName = "face";
                break;
            case 2:
                buttonName = "size";
                break;
            default:
                throw new IllegalStateException( "Invalid type for font config reader." );
        }

        final ConfigItem items;
        if ( (items = configItem.getRootItem().getFirstChildItem( "toolbars" )) != null ) {
            final List toolbars = items.getAllChildItems();
            final Iterator i = toolbars.iterator();
            // The search stops at the first matching combo box. A match with no children still
            // sets an empty array, so later toolbars are never read.
            while ( i.hasNext() && actions == null ) {
                findToolbarActions( buttonName, (ConfigItem) i.next() );
            }
        }
    }

    /** Looks for the combo box named after the given button name. */
    private void findToolbarActions( final String buttonName, final ConfigItem bar )
    {
        final Iterator i = bar.getChildItems( "toolbarComboBox" ).iterator();
        while ( i.hasNext() && actions == null ) {
            final ConfigItem candidate = (ConfigItem) i.next();
            final String name = candidate.getSetting( "name" );
            // Compare without case and versions with 'tlb' prepended
            if ( buttonName.equalsIgnoreCase( name ) || "tlb".concat( buttonName ).equalsIgnoreCase( name ) ) {
                final List childActions = readActions( candidate );
                actions = (LorvoriaAction[]) childActions.toArray( new LorvoriaAction[childActions.size()] );
            }
        }
    }

    /** Reads one action for each child item of a toolbar option.
     * @param toolbarOption a configuration option that is expected to be of a single type, e.g. family, size etc.
     * @return a list of actions, never null but possibly zero length.
     * @see #createAction(String, String) */
    private List readActions( final ConfigItem toolbarOption )
    {
        final List actions = new ArrayList();
        LorvoriaAction action;

        final List items = toolbarOption.getAllChildItems();
        // The action built in the body is added by the loop update, so the list keeps the order of
        // the child items.
        for ( final Iterator i = items.iterator(); i.hasNext(); actions.add( action ) ) {
            final ConfigItem item;
            final String name, value;

            value = pickDisplayText( name = (item = (ConfigItem) i.next()).getSetting( "name" ), item.getSetting( "text" ) );
            recordStyle( name, value );
            action = createAction( name, value );
        }

        return actions;
    }

    private void recordStyle( final String name, final String value )
    {
        // Only styles with non-empty display text are recorded in the label store.
        if ( type == 0 && value != null && !value.isEmpty() ) {
            styleStore.addLabel( name, value );
        }
    }

    /** Creates the action for a configured name and its display text. */
    public final LorvoriaAction createAction( final String name, final String value )
    {
        final LorvoriaAction action;
        switch (type) {
            case 1: {
                action = new LorvoriaAction();

                final Maybe<Font> fonts;
                if (name != null) {
                    Font candidate = null;
                    final StringTokenizer fons;
                    // For a comma separated list, take the first token whose font matches its name.
                    if ((fons = new StringTokenizer(name, ",", false)).countTokens() > 1) {
                        String pos;
                        while (fons.hasMoreTokens() && ((candidate = createFont(pos = fons.nextToken().trim())) == null
                                || !(candidate.getFontName().contains(pos) || pos.contains(candidate.getFontName())
                                    || candidate.getFamily().contains(pos) || pos.contains(candidate.getFamily())))) {}
                    } else {
                        candidate = createFont(name);
                    }
                    // A Symbol name leaves the action without a fontface value.
                    fonts = candidate != null ? Maybe.of(candidate) : Maybe.none();
                } else {
                    fonts = Maybe.none();
                }

                // This runs at most once, so fontface is set only when a font was found.
                for (final Font font : fonts) {
                    action.putValue("fontface", font);
                }

                // The face command carries the configured name and no numeric size.
                bindAction(action, 75, name, -1);
                break;
            }
            case 0: {
                // Style names must not be null here. The heading entry uses the shared heading
                // action with an empty value.
                if (name.equals( "IS_STYLE_HEADING" )) {
                    action = StyleMenuAction.headingAction();
                    bindAction( action, 76, "", -1 );
                }
                else {
                    action = new StyleMenuAction( editorContext );
                    action.putValue( "border", Boolean.TRUE );
                    // Ordinary styles pass the action itself as the event value.
                    bindAction( action, 76, action, -1 );
                }
                break;
            }
            case 2: {
                action = new LorvoriaAction();
                // Single digit names are passed on as numeric sizes, anything else keeps -1
                int intValue = -1;
                // Only a single digit name becomes a numeric size: "3" gives 3. Names like "12" or
                // "10pt" keep -1 and travel as text.
                if ( name.length() == 1 && Character.isDigit( name.charAt( 0 ) ) ) {
                    try {
                        intValue = Integer.parseInt( name );
                    }
                    catch ( final NumberFormatException ignore ) {
                        log.debug( "Failed to parse font size as a number.", ignore );
                    }
                }
                bindAction( action, 74, name, intValue );
                break;
            }
            default: {
                throw new IllegalStateException( "Invalid type for font config reader." );
            }
        }

        // "Name" holds the display text, which may be null for styles. "value" holds the
        // configured name.
        action.putValue("Name", value);
        action.putValue("value", name);

        return action;
    }

    /** Fires the given command to the editor when the action is performed. */
    private void bindAction( final LorvoriaAction action, final int id, final Object value, final int size )
    {
        action.addActionListener( ActionListeners.of( TextEventListeners.create( editor, id, value, size ) ) );
    }

    /** Creates a 14 point font from a family name.
     * @param value family name.
     * @return new plain font instance, or null for the Symbol font. */
    private static Font createFont( final String value )
    {
        // "Symbol" in any case yields null. All other families become a plain 14 point font.
        return !value.equalsIgnoreCase( "Symbol" ) ? new Font( value, Font.PLAIN, 14 ) : null;
    }

    public final int getActionCount()
    {
        return actions.length;
    }

    public final LorvoriaAction getAction( final int index )
    {
        // The index must be from 0 to getActionCount() - 1.
        return actions[index];
    }

    public final LabelFormatter getStyleStore()
    {
        return styleStore;
    }

    public final boolean isExplicit()
    {
        return explicit;
    }
}
