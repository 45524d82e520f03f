/*
 * Registers an https protocol handler backed by SslSocketFactory with ProtocolRegistry on a
 * runtime whose Java specification version is 1.4 or newer. A missing or unparsable version, an
 * older runtime and missing JSSE classes are logged at debug level and leave https unregistered.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

public class JsseSupport {
    private static final Log log = LogFactory.getLog(JsseSupport.class);

    private JsseSupport() {
    }

    /**
     * Checks the current runtime version and registers the https protocol
     * when the runtime supports it.
     */
    public static void installHttps() {
        try {
            String version = System.getProperty("java.specification.version");
            if (version == null) {
                log.debug("Could not detect java specification version.");
                return;
            }
            // Runtimes 9 and later report only the major number, such as "11".
            if (version.indexOf('.') == -1) {
                version = version + ".0";
            }
            // Example: for "1.8" major is "1" and minor is the text after the first dot, "8"; "11"
            // has already become "11.0", giving "11" and "0".
            String major = version.substring(0, version.indexOf('.'));
            String minor = version.indexOf('.', version.indexOf('.')) == -1 ? version
                    .substring(version.indexOf('.') + 1, version.indexOf('.',
                            version.indexOf('.')))
                     :
                    version.substring(version.indexOf('.') + 1);
            // Rejects major versions below 1 and versions 1.0 to 1.3: "1.3" stops here, while
            // "1.4" and "11.0" go on. A non-numeric part throws NumberFormatException, which the
            // outer catch logs.
            if (Integer.parseInt(major) <= 0
                    || (Integer.parseInt(major) == 1 && Integer.parseInt(minor) < 4)) {
                log.debug("Java 1.3 does not support HTTPS connections.");
                return;
            }
            try {
                ProtocolRegistry.register("https", new ProtocolRegistry("https",

                    new SslSocketFactory()));
            } catch (NoClassDefFoundError e) {
                // NoClassDefFoundError is an Error, not an Exception, so it needs its own catch.
                log.debug("JSSE is not available, https connections will fail.", e);
            }
        } catch (Exception e) {
            log
                    .debug("JSSE is not available prior to 1.4, https connections will fail.",e);
        }

    }

}
