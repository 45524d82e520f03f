package com.lorvoria.editlive.plugins;

import app.editor.EditorFactory;
import app.editor.VersionChecker;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.view.LorvoriaEditorPane;

/**
 * A plug-in that hands itself to the bean when made; the bean runs its two steps, and a step that
 * fails is logged and disables the plug-in instead of stopping the editor.
 */
public abstract class SafeLoadingPlugin {
  private static final Log log = LogFactory.getLog(SafeLoadingPlugin.class);

  private final ELJBean bean;
  private final String name;
  /**
   * Volatile because isEnabled reads it without the lock.
   */
  private volatile boolean enabled;
  /** Each step runs once: the bean and the plug-in loader may both ask. */
  private boolean preLoaded;
  private boolean started;

  /** A plug-in that needs a newer editor than this one stays disabled and is never started. */
  protected SafeLoadingPlugin(final ELJBean bean, final String version, final String name) {
    this.bean = bean;
    this.name = name;
    // Without a bean the plug-in stays disabled and is never handed to the bean.
    this.enabled = bean != null && new VersionChecker(EditorFactory.create()).isVersionRightForPlugin(version, name);
    if (enabled) {
      // The bean gets this before any subclass constructor runs, so subclass fields are still
      // unset if it calls back at once.
      bean.addPlugin(this);
    }
  }

  public final ELJBean getBean() {
    return bean;
  }

  /** The design pane of the editor, or null before the editor is built. */
  public final LorvoriaEditorPane getEditorPane() {
    return bean == null ? null : bean.getEditorPane();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  /** Work that must be done before the document is read, such as registering view annotations. */
  protected void performPreLoadingCompleteTasks() {
  }

  /** Work that needs the running editor: actions, listeners, filters. */
  protected void editorInitialized() {
  }

  /** Called by the bean before the document is read; a second call does nothing. */
  public final synchronized void preLoad() {
    if (!preLoaded) {
      // Set before the step runs, so a failed step is never retried.
      preLoaded = true;
      runSafely(true);
    }
  }

  /** Called by the bean once the editor runs; a second call does nothing. */
  public final synchronized void start() {
    if (!started) {
      started = true;
      runSafely(false);
    }
  }

  private void runSafely(final boolean preLoad) {
    // A plug-in disabled by a failed preLoad also skips start.
    if (!enabled) {
      return;
    }
    try {
      if (preLoad) {
        performPreLoadingCompleteTasks();
      } else {
        editorInitialized();
      }
    } catch (RuntimeException | LinkageError e) {
      log.error("Plugin " + name + " failed to start and is disabled", e);
      // Disabled, so later steps are skipped.
      enabled = false;
    }
  }
}
