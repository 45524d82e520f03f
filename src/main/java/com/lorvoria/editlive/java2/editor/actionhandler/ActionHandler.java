package com.lorvoria.editlive.java2.editor.actionhandler;

import app.editor.AboutDebugProvider;
import app.editor.Action2;
import app.editor.ActionProvider;
import app.editor.ActionWrapper;
import app.editor.AlignIndentMenu;
import app.editor.AttachmentsAction;
import app.editor.CheckerMenu;
import app.editor.EditActions;
import app.editor.Editor;
import app.editor.EditorEventSource;
import app.editor.FileActions;
import app.editor.FontActionProvider2;
import app.editor.FormActionProvider;
import app.editor.FullScreenAction;
import app.editor.Function;
import app.editor.HelpMenu;
import app.editor.ImageActionProvider;
import app.editor.ListMenu;
import app.editor.MediaActionProvider;
import app.editor.MenuActionHandler;
import app.editor.MenuContent;
import app.editor.MenuContext;
import app.editor.MenuEntry;
import app.editor.PageWidth;
import app.editor.PluginManager;
import app.editor.SectionActions;
import app.editor.SeparatedMenuAdder;
import app.editor.Supplier;
import app.editor.TableActionProvider;
import app.editor.TextEvents;
import app.editor.TextFormatMenuActions;
import app.editor.TextStyleActions;
import app.editor.ToolsMenu;
import app.editor.TrackChangesMenu;

import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.config.ConfigItem;
import com.lorvoria.editlive.java2.config.EditorConfig;
import com.lorvoria.editlive.java2.editor.lists.Maybe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.text.html.HTML;

/**
 * The editor's actions: it asks its modules for the item of each name the config lists under
 * menubar (menus), toolbars (toolbars) and shortcutMenu (the context menu), in config order, a
 * separator element starting a new group. Item names are matched without case.
 */
public final class ActionHandler extends ActionHandlerSupport {
  private final List<MenuActionHandler> menuHandlers;
  private final List<ActionProvider> providers;
  private final List<MenuContent> modules;
  private final MenuContext menuContext;
  /**
   * Copy-on-write, so actions registered while cleanup walks the list do not break the loop.
   */
  private final List<LorvoriaAction> registered = new CopyOnWriteArrayList<LorvoriaAction>();
  /**
   * Volatile: written by event listeners and applyConfig, and read whenever menus and toolbars are
   * built.
   */
  private volatile PageWidth pageWidth = PageWidth.none();
  private volatile ConfigItem root;

  private ActionHandler(final EditorContext context, final EditorEventSource eventSource, final Editor editor,
      final EditorConfig config) {
    super(context, eventSource, editor, config);
    root = config.getRootItem();
    addListener(new EventListener() {
      @Override
      public void raiseEvent(final TextEvent event) {
        // An event without a string leaves the last page width in place.
        if (event.getActionCommand() == TextEvents.PAGE_WIDTH_CHANGED && event.getExtraString() != null) {
          pageWidth = PageWidth.decode(event.getExtraString());
        } else if (event.getActionCommand() == 6) {
          cleanup();
        }
      }
    });
    // Entries are resolved through this handler, so each module can reach the items of all the
    // others.
    menuContext = MenuContext.create(new Function<String, Maybe<MenuEntry>>() {
      @Override
      public Maybe<MenuEntry> apply(final String name) {
        return lookupEntry(name);
      }
    });
    // The order of these lists and of the modules is the lookup order: the first that knows a name
    // wins.
    menuHandlers = Arrays.asList(new EditActions(this, editor), new FileActions(this, editor),
        new TextStyleActions(this, editor), new TextFormatMenuActions(this, editor), new SectionActions(this, editor));
    providers = Arrays.asList(new TableActionProvider(this, editor), new MediaActionProvider(this, editor),
        new ImageActionProvider(this, editor), new FontActionProvider2(this, editor),
        new AboutDebugProvider(this, editor), new FormActionProvider(this, editor));
    modules = Arrays.<MenuContent>asList(new AlignIndentMenu(this, menuContext),
        new ListMenu(this, menuContext, selectionFilterDisabled),
        new ToolsMenu(this, menuContext, context.eventBroadcaster, new Supplier<PageWidth>() {
          @Override
          public PageWidth get() {
            return pageWidth;
          }
        }), new HelpMenu(this, menuContext), new CheckerMenu(this, menuContext),
        new TrackChangesMenu(this, menuContext));
  }

  public static ActionHandler create(final EditorContext context, final EditorEventSource eventSource,
      final Editor editor, final EditorConfig config) {
    return new ActionHandler(context, eventSource, editor, config);
  }

  public EditorContext getContext() {
    return context;
  }

  public EditorContext getEditorContext() {
    return context;
  }

  /** Keeps the action, so it is told (property "cleanup") when the editor is disposed. */
  public void registerAction(final LorvoriaAction action) {
    registered.add(action);
  }

  public void registerListener(final EventListener listener) {
    addListener(listener);
  }

  /** Reads the menus, toolbars and context menu from this config from now on. */
  public void applyConfig(final ConfigItem item) {
    root = item;
  }

  @Override
  public Maybe<Action2> lookup(final String name) {
    // The English locale keeps case folding off the default locale; "AlignLeft" becomes
    // "alignleft" everywhere.
    final String key = name.toLowerCase(Locale.ENGLISH);
    final Action2 builtIn = builtIn(key);
    if (builtIn != null) {
      return Maybe.of(builtIn);
    }
    for (final MenuActionHandler handler : menuHandlers) {
      // A Maybe yields at most one item, so the loop returns the first one found.
      for (final Action2 item : handler.forMenu(key)) {
        return Maybe.of(item);
      }
    }
    for (final ActionProvider provider : providers) {
      for (final Action2 item : provider.createAction(key)) {
        return Maybe.of(item);
      }
    }
    for (final MenuContent module : modules) {
      for (final MenuEntry entry : menuContext.forMenu(module, key)) {
        return Maybe.of(entry.getItem());
      }
    }
    // Plug-ins are asked last, so they cannot take over a name the editor knows.
    return pluginItem(key);
  }

  /** A plug-in's item of that name, asked of the bean's plug-in manager (none outside a bean). */
  private Maybe<Action2> pluginItem(final String key) {
    if (context.hostComponent instanceof ELJBean) {
      final PluginManager plugins = ((ELJBean) context.hostComponent).getPluginManager();
      if (plugins != null) {
        for (final Action2 item : plugins.forPluginMenu(key)) {
          return Maybe.of(item);
        }
      }
    }
    return Maybe.empty();
  }

  private Action2 builtIn(final String key) {
    // "alignleft" gives "left"; plain "align" gives "" and falls through.
    if (key.startsWith("align") && Arrays.asList("left", "center", "right", "justify").contains(key.substring(5))) {
      return createAlignItem(key.substring(5));
    } else if ("indent".equals(key) || "outdent".equals(key)) {
      return createIndentItem("indent".equals(key));
    } else if ("fullscreen".equals(key) && context.hostComponent instanceof JComponent) {
      return ActionWrapper.createActionItem(new FullScreenAction((JComponent) context.hostComponent));
    } else if ("attachments".equals(key)) {
      return ActionWrapper.createActionItem(new AttachmentsAction(context));
    }
    return null;
  }

  /** The entry of a name: a menu module's own, or the item alone. */
  private Maybe<MenuEntry> lookupEntry(final String name) {
    final String key = name.toLowerCase(Locale.ENGLISH);
    // A module's entry wins because it may carry its own groups; any other item gets an entry with
    // no groups.
    for (final MenuContent module : modules) {
      for (final MenuEntry entry : menuContext.forMenu(module, key)) {
        return Maybe.of(entry);
      }
    }
    for (final Action2 item : lookup(key)) {
      return Maybe.of(MenuEntry.create(item, Collections.<List<Action2>>emptyList()));
    }
    return Maybe.empty();
  }

  private static Action2 submenu(final LorvoriaAction action, final List<List<Action2>> groups) {
    // Each request builds a new popup from the same groups.
    return ActionWrapper.createPopupItemFor(action, new Supplier<JPopupMenu>() {
      @Override
      public JPopupMenu get() {
        final JPopupMenu popup = new JPopupMenu();
        SeparatedMenuAdder.addSeparatedMenus(popup, groups);
        return popup;
      }
    });
  }

  /**
   * Each toolbar under toolbars, as its groups of items; a toolbar named after an HTML tag is the
   * inline toolbar plug-ins show at that tag (ToolbarRegistry), not a row of the editor's own.
   */
  public List<List<List<Action2>>> getToolbarItems() {
    final List<List<List<Action2>>> toolbars = new ArrayList<List<List<Action2>>>();
    // A config with no toolbars element gives an empty list.
    final ConfigItem container = root.getFirstChildItem("toolbars");
    if (container != null) {
      for (final ConfigItem toolbar : container.getAllChildItems()) {
        final String name = toolbar.getSetting("name");
        // A toolbar with no name is kept; one named "TD" is skipped and one named "formatting" is
        // kept.
        if (name == null || HTML.getTag(name.toLowerCase(Locale.ENGLISH)) == null) {
          toolbars.add(readGroups(toolbar));
        }
      }
    }
    return toolbars;
  }

  /** Each menu under menubar: its name (the label, or a lorvoria_…menu key) and its groups. */
  public List<MenuEntry> getMenuItems() {
    final List<MenuEntry> menus = new ArrayList<MenuEntry>();
    final ConfigItem container = root.getFirstChildItem("menubar");
    if (container != null) {
      for (final ConfigItem menu : container.getAllChildItems()) {
        menus.add(MenuEntry.create(ActionWrapper.createActionItem(new LorvoriaAction(menu.getSetting("name"))),
            readGroups(menu)));
      }
    }
    return menus;
  }

  /** The groups of the context menu. */
  public List<List<Action2>> getMenuGroups() {
    final ConfigItem container = root.getFirstChildItem("shortcutMenu");
    return container == null ? Collections.<List<Action2>>emptyList() : readGroups(container);
  }

  /**
   * The items of the children, split into groups at each separator. A child with children of its
   * own is a submenu, unless a module knows its name; names nothing knows are left out.
   */
  private List<List<Action2>> readGroups(final ConfigItem container) {
    final List<List<Action2>> groups = new ArrayList<List<Action2>>();
    List<Action2> group = new ArrayList<Action2>();
    for (final ConfigItem child : container.getAllChildItems()) {
      final String name = child.getSetting("name");
      // Any element whose name contains "separator", in any case, splits; leading or repeated
      // separators make no empty group.
      if (child.getName().toLowerCase(Locale.ENGLISH).contains("separator")) {
        if (!group.isEmpty()) {
          groups.add(group);
          group = new ArrayList<Action2>();
        }
      } else if (name != null) {
        // A name something knows is taken as an item even when the child has children of its own.
        final Maybe<Action2> item = lookup(name);
        for (final Action2 found : item) {
          group.add(found);
        }
        // A child whose own groups come out empty adds nothing.
        if (!item.iterator().hasNext() && !child.getAllChildItems().isEmpty()) {
          final List<List<Action2>> inner = readGroups(child);
          if (!inner.isEmpty()) {
            group.add(submenu(new LorvoriaAction(name), inner));
          }
        }
      }
    }
    if (!group.isEmpty()) {
      groups.add(group);
    }
    return groups;
  }

  /** Tells the registered actions the editor is gone, so their components let go of them. */
  private void cleanup() {
    // The actions are told first and the list is emptied after, so a repeated event 6 tells only
    // actions registered since.
    for (final LorvoriaAction action : registered) {
      action.putValue("cleanup", Boolean.TRUE);
    }
    registered.clear();
  }
}
