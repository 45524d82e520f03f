package com.lorvoria.editlive.applets;

import app.editor.AppletRegistry;
import app.editor.BackgroundModeListener;
import app.editor.ConfigParam;
import app.editor.TextEventBroadcaster;
import app.editor.HeightMonitor;
import app.editor.JsCallKey;
import app.editor.RegisteredAction;
import app.editor.SafeExecution;
import app.editor.SettingsSource;
import app.editor.SideEffect;
import app.editor.Supplier;
import app.editor.SwingTasks;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.common.CrashListener;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;
import com.lorvoria.editlive.java2.editor.EditorHolder;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.script.Invocable;
import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * The editor as a browser page loads it: it reads its parameters (ConfigParam), builds the bean
 * and calls the page's JavaScript functions that the parameters name. The page is the applet's
 * context; its functions are reached through javax.script.Invocable.
 */
public class EditorApplet extends JApplet implements RegisteredAction, CrashListener {
  private static final Log log = LogFactory.getLog(EditorApplet.class);

  private final ELJBean bean = new ELJBean();

  /** The parameters the page gives the applet. */
  private final SettingsSource parameters = new SettingsSource() {
    // An unset parameter comes back as null, but unlike parameter() an empty value is returned as
    // it is.
    public String get(final ConfigParam param) {
      return getParameter(param.getValue());
    }

    public void recordAccess(final ConfigParam param) {
      log.debug("Parameter read: " + param.getValue());
    }
  };

  /** The view last shown (event 96), to tell the page of a switch. */
  private volatile Object shownMode;

  /**
   * Values the editor sends to the page (event 338): a function call, or text for jsCallback; and
   * each switch of the view (event 96) to switchModeCallback, with the mode now shown.
   */
  private final EventListener pageEvents = new EventListener() {
    public void raiseEvent(final TextEvent event) {
      // The first mode seen is only recorded. After that, the page is told only of a switch to a
      // different mode, never of a repeat of the same mode.
      if (event.getActionCommand() == 96 && event.getExtraObject() != null) {
        if (shownMode != null && !shownMode.equals(event.getExtraObject())) {
          callOptional(ConfigParam.switchModeCallback, String.valueOf(event.getExtraObject()));
        }
        shownMode = event.getExtraObject();
      }
      // Every other event, including event 96, ends here.
      if (event.getActionCommand() != 338) {
        return;
      }
      if (event.getExtraObject() instanceof JSFunctionCall) {
        final JSFunctionCall call = (JSFunctionCall) event.getExtraObject();
        // The arguments go out in a new list of their own rather than as the call's unmodifiable
        // list.
        callJavaScript(call.getName(), new ArrayList<Object>(call.getArgs()));
      } else if (parameter(ConfigParam.jsCallback) != null) {
        callJavaScript(parameter(ConfigParam.jsCallback), Collections.<Object>singletonList(event.getExtraString()));
      }
    }
  };

  /**
   * Where an error that no code of the editor catches ends, on the event thread or another (the
   * toolkit decodes images on threads of its own): printed as the thread group prints it, and an
   * OutOfMemoryError goes on through SafeExecution, whose handler runs each applet's crash action.
   */
  private static final Thread.UncaughtExceptionHandler UNCAUGHT = new Thread.UncaughtExceptionHandler() {
    public void uncaughtException(final Thread thread, final Throwable error) {
      System.err.print("Exception in thread \"" + thread.getName() + "\" ");
      error.printStackTrace();
      // Only an OutOfMemoryError is rethrown inside SafeExecution, so only it reaches the crash
      // actions; other errors stop once printed.
      SafeExecution.runActionSafely(new SideEffect() {
        public void runEffect() {
          if (error instanceof OutOfMemoryError) {
            throw (OutOfMemoryError) error;
          }
        }
      });
    }
  };

  /** Whether the component that last had the keyboard focus is part of the editor. */
  private boolean focusInside;

  /**
   * Tells the page (focusCallback) each time the keyboard focus comes into the editor from outside
   * it (the focus passes through no owner between two components; that is not leaving).
   */
  private final PropertyChangeListener focusEvents = new PropertyChangeListener() {
    public void propertyChange(final PropertyChangeEvent event) {
      final Component gained = (Component) event.getNewValue();
      if (gained != null) {
        // The bean itself counts as inside, as well as every component within it.
        final boolean inside = SwingUtilities.isDescendingFrom(gained, bean);
        if (inside && !focusInside) {
          callOptional(ConfigParam.focusCallback, null);
        }
        focusInside = inside;
      }
    }
  };

  @Override
  public void init() {
    if (parameter(ConfigParam.NAME) != null) {
      setName(parameter(ConfigParam.NAME));
    }
    AppletRegistry.register(this);
    // This handler is the default for every thread of the JVM, not only this applet's; each init
    // sets it again.
    Thread.setDefaultUncaughtExceptionHandler(UNCAUGHT);
    try {
      // build runs on the Swing thread and init waits for it, so the bean's state is settled by
      // the time the calls below are made.
      SwingTasks.invokeAndWait(new SideEffect() {
        public void runEffect() {
          build();
        }
      });
    } catch (Exception e) {
      // A failure of build may arrive wrapped; its cause, when it has one, is what gets logged and
      // passed to onInitFailed.
      final Throwable cause = e.getCause() == null ? e : e.getCause();
      log.error("The editor could not be started", cause);
      callOptional(ConfigParam.onInitFailed, String.valueOf(cause));
      return;
    }
    // build can end normally and still leave the bean with an error; that message goes to
    // onInitFailed instead of onInitComplete.
    final String error = bean.getErrorMessage();
    if (error == null) {
      // Without onInitCompleteParams the argument is null, so onInitComplete is called with no
      // argument.
      callOptional(ConfigParam.onInitComplete, parameter(ConfigParam.onInitCompleteParams));
    } else {
      callOptional(ConfigParam.onInitFailed, error);
    }
  }

  private void build() {
    getContentPane().add(bean);
    // Registered before init: plug-ins loaded during it already send their scripts to the page.
    bean.addPageListener(pageEvents);
    try {
      bean.init(parameter(ConfigParam.rawConfigurationFile), parameter(ConfigParam.setXML), parameters,
          getDocumentBase(), getCodeBase());
    } catch (Exception e) {
      // Wrapped so that the failure leaves the Swing task and reaches the catch in init.
      throw new IllegalStateException(e);
    }
    // The page's background mode: "setBackgroundMode|id|colour|extra" is answered with a snapshot.
    bean.addPageListener(BackgroundModeListener.createBackgroundModeListener(new Supplier<Component>() {
      public Component get() {
        return bean;
      }
    }, new Supplier<TextEventBroadcaster>() {
      public TextEventBroadcaster get() {
        return bean.getEventBroadcaster();
      }
    }));
    // The listener is added only when the page names a focusCallback. destroy removes it either
    // way, which does nothing if it was never added.
    if (parameter(ConfigParam.focusCallback) != null) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", focusEvents);
    }
    final String heightCallback = parameter(ConfigParam.heightCallback);
    if (heightCallback != null) {
      final EditorHolder holder = new EditorHolder(bean.getContext().getEditorPane());
      HeightMonitor.createHeightMonitorAction(heightCallback, this, holder, bean.getContext()).runEffect();
    }
  }

  @Override
  public void stop() {
    callOptional(ConfigParam.appletStoppedCallback, null);
  }

  /** Unloads the editor (event 6) and leaves the registry. */
  @Override
  public void destroy() {
    // Before init has built the editor, or after it failed, there is no context and no unload
    // event is sent.
    if (bean.getContext() != null) {
      bean.getEventBroadcaster().broadcastSimpleEvent(6);
    }
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener("permanentFocusOwner", focusEvents);
    AppletRegistry.unregister(this);
  }

  /**
   * Called by the page's JavaScript: raises the event of that name (TextEvent.RAISE_EVENT) on the
   * Swing thread, e.g. "setBackgroundMode|id|colour|extra".
   */
  public void raiseEvent(final String name) {
    // Calls from the page that come before the editor exists are dropped.
    if (bean.getContext() != null) {
      bean.getEventBroadcaster().broadcastEventOnSwingThread(new TextEvent(this, TextEvent.RAISE_EVENT, name, 0));
    }
  }

  public ELJBean getBean() {
    return bean;
  }

  /** The parameter's value, or null when the page gives none (or gives it empty). */
  private String parameter(final ConfigParam param) {
    final String value = getParameter(param.getValue());
    // An empty value counts as absent, e.g. a parameter given as "" gives null.
    return value == null || value.isEmpty() ? null : value;
  }

  /** Calls the page function the parameter names, if it names one; a null argument is left out. */
  private void callOptional(final ConfigParam function, final String argument) {
    final String name = parameter(function);
    if (name != null) {
      // A null argument becomes an empty list, so the function is called with no arguments at all
      // rather than with null.
      callJavaScript(name, argument == null ? Collections.<Object>emptyList() : Collections.<Object>singletonList(argument));
    }
  }

  /** Calls the function of the page's JavaScript; the result, or null when the page cannot run it. */
  public Object callJavaScript(final String function, final List<Object> args) {
    final AppletContext page = getAppletContext();
    // The context must implement Invocable; otherwise nothing is called and the result is null.
    if (!(page instanceof Invocable)) {
      log.warn("The page runs no JavaScript; not called: " + function + args);
      return null;
    }
    try {
      return ((Invocable) page).invokeFunction(function, args.toArray());
    } catch (Exception e) {
      log.warn("The page's function " + function + " failed", e);
      return null;
    }
  }

  /** The crash action of the parameters: the page function crashActionFunction names. */
  public SideEffect getAction() {
    return new SideEffect() {
      public void runEffect() {
        if (bean.getContext() == null) {
          return;
        }
        // Every crash action in the settings is logged and called in turn; when the editor has no
        // context, nothing runs.
        for (final JsCallKey crash : bean.getContext().getSettings().getCrashAction()) {
          log.error("The editor crashed: " + crash.name);
          callJavaScript(crash.call.getName(), new ArrayList<Object>(crash.call.getArgs()));
        }
      }
    };
  }

  public void crashed() {
    getAction().runEffect();
  }
}
