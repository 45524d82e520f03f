/*
 * Sets the global HTTP layer: "apache" in any letter case selects HTTPCLIENT, and any other value,
 * null included, selects ORACLE.
 */
package app.editor;

import com.lorvoria.editlive.http.layer.HttpLayer;
import com.lorvoria.editlive.http.layer.HttpLayerManager;

/**
 * Selects the HTTP layer implementation.
 */
public final class HttpLayerConfig {
    public static void setHttpLayer(final String layer) {
        final HttpLayer httpLayer = "apache".equalsIgnoreCase(layer) ? HttpLayer.HTTPCLIENT : HttpLayer.ORACLE;
        HttpLayerManager.setManager(httpLayer);
    }
}
