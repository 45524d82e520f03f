/*
 * Holds reflective handles to non-public JDK and platform members, looked up once in static
 * initialisers and then reused. CssReflection converts Swing style-constant keys and values to CSS
 * through internal CSS methods, preferring the private key map when it can be read.
 * ComboBoxCheckMark turns off the Aqua combo box check mark on macOS. BufferStrategyHolder exposes
 * Component's bufferStrategy field when it exists.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.java2.editor.DialogConstants;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.ListCellRenderer;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;

/**
 * Cache multiple reflection calls for improved performance
 *
 */
public class ReflectionCache {
    private static final Log log = LogFactory.getLog(ReflectionCache.class);

    private ReflectionCache() {
        // Only static methods
    }

    public static final class CssReflection {
        /**
         * Reads the static map held by CSS. A failed access yields null, and mapOr supplies null
         * when the field is absent; either case sends toCssKey down the reflective method path.
         */
        private static final Hashtable styleConstantMap = Reflections.findField(CSS.class, "styleConstantToCssMap")
                .mapOr(new Function<Field, Hashtable>() {
                    @Override
                    public Hashtable apply(Field from) {
                        try {
                            from.setAccessible(true);
                            return (Hashtable) from.get(null);
                        } catch (IllegalAccessException e) {
                            log.debug("Unable to find CSS$styleConstantsToCSSKey field, performance will be impacted", e);
                            return null;
                        }
                    }
                }, null);

        /**
         * Both methods are looked up with orThrow instead of a fallback value, so unlike the map
         * they have no null path.
         */
        private static final Method keyToCssMethod = Reflections.findMethod(CSS.class, "styleConstantsKeyToCSSKey", StyleConstants.class).orThrow("Unable to reflect CSS.styleConstantsKeyToCSSKey");
        private static final Method valueToCssMethod = Reflections.findMethod(CSS.class, "styleConstantsValueToCSSValue", StyleConstants.class, Object.class).orThrow("Unable to reflect CSS.styleConstantsValueToCSSValue");

        /**
         * Each CssReflection instance creates its own CSS object, which serves as the receiver for
         * the reflective calls.
         */
        private final CSS cssInstance = new CSS();

        /**
         * CSS html conversion method. This version is optimized for
         * performance.
         */
        public final Object toCssKey(Object key) {
            // When the map was readable, a direct lookup replaces one reflective invoke per key.
            if (null == styleConstantMap) {
                return Reflection.invoke(cssInstance, keyToCssMethod, key);
            }
            return styleConstantMap.get(key);
        }

        /**
         * CSS html conversion method for values.
         */
        public final Object toCssValue(Object key, Object value) {
            return Reflection.invoke(cssInstance, valueToCssMethod, key, value);
        }
    }

    public static final class ComboBoxCheckMark {
        private static final Optional<Method> checkMarkMethods;

        static {
            Optional<Method> checkMarks = Optional.empty();
            // The Aqua renderer class is only looked for on macOS; elsewhere the Optional stays
            // empty and suppressCheckedItemDraw does nothing.
            if (Platform.isPlatform(DialogConstants.MAC)) {
                try {
                    Method method = Class.forName("com.apple.laf.AquaComboBoxRendererInternal").getDeclaredMethod("setDrawCheckedItem", boolean.class);
                    method.setAccessible(true);
                    checkMarks = Optional.of(method);
                } catch (Exception e) {
                    log.debug("Unable to find setDrawCheckedItem, combobox check marks may render as boxes", e);
                }
            }
            checkMarkMethods = checkMarks;
        }

        public static void suppressCheckedItemDraw(ListCellRenderer renderer) {
            // Iterating the Optional runs the call at most once, and only when the method was
            // found. Invocation failures are logged at debug level and otherwise ignored.
            for (Method method : checkMarkMethods) {
                try {
                    method.invoke(renderer, false);
                } catch (Exception e) {
                    log.debug("Unable to call setDrawCheckedItem, combobox check marks may render as boxes", e);
                }
            }
        }
    }

    public static final class BufferStrategyHolder {
        private BufferStrategyHolder() {
        }

        /**
         * Empty when Component has no such field, so callers must handle the absent case.
         */
        public static final Optional<Field> bufferStrategyField = Reflections.findField(Component.class, "bufferStrategy");
    }
}
