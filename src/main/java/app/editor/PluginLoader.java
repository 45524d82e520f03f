package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.ELJBean;
import com.lorvoria.editlive.plugins.SafeLoadingPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;

/** Makes a plugin: its class from the loader, built with the bean (the plugin hands itself to the bean). */
public final class PluginLoader {
  private static final Log log = LogFactory.getLog(PluginLoader.class);

  private PluginLoader() {
  }

  /**
   * The effect loads the class and builds the plugin: at once when immediate (the bean starts it
   * with the editor), else on the event thread (waiting for it), where a plugin made after the
   * editor runs is also started at once, so a lazy one hears the item that loaded it. A failure is
   * thrown to the caller.
   */
  public static SideEffect create(final ELJBean bean, final Optional<URL> baseUrl, final NonEmptyString className,
      final Optional<String> jarUrl, final ClassLoader classLoader, final boolean immediate) {
    return new SideEffect() {
      @Override
      public void runEffect() {
        final Class<?> type;
        try {
          // The true argument runs the class's static initialisers here, on the caller's thread,
          // before the build step.
          type = Class.forName(className.toString(), true, classLoader);
        } catch (final ClassNotFoundException e) {
          // An absent jar reads as "the editor" and an absent base URL prints as null.
          throw new IllegalStateException("Plugin class " + className + " not found in " + jarUrl.orElseValue("the editor") + " (base " + baseUrl.orElseValue(null) + ")", e);
        }
        final SideEffect build = new SideEffect() {
          @Override
          public void runEffect() {
            try {
              // getConstructor finds only a public constructor taking exactly an ELJBean.
              final Object plugin = type.getConstructor(ELJBean.class).newInstance(bean);
              log.debug("Loaded plugin " + plugin.getClass().getName());
              // Only a lazily loaded SafeLoadingPlugin is preloaded and started here; the bean
              // starts immediate ones with the editor.
              if (!immediate && plugin instanceof SafeLoadingPlugin) {
                ((SafeLoadingPlugin) plugin).preLoad();
                ((SafeLoadingPlugin) plugin).start();
              }
            } catch (final InvocationTargetException e) {
              // The cause is unwrapped so the caller sees the plugin's own exception, not the
              // reflection wrapper.
              throw new IllegalStateException("Plugin " + className + " failed to start", e.getCause());
            } catch (final ReflectiveOperationException e) {
              throw new IllegalStateException("Plugin " + className + " has no public constructor taking the bean", e);
            }
          }
        };
        if (immediate) {
          build.runEffect();
        } else {
          try {
            // Builds on the event thread and blocks this thread until the build ends.
            SwingTasks.invokeAndWait(build);
          } catch (final InterruptedException e) {
            // The interrupt flag is restored for the caller to see, and nothing is thrown.
            Thread.currentThread().interrupt();
          } catch (final InvocationTargetException e) {
            // The build's own IllegalStateException arrives wrapped, so the cause is taken out.
            throw new IllegalStateException("Plugin " + className + " failed to load", e.getCause());
          }
        }
      }
    };
  }
}
