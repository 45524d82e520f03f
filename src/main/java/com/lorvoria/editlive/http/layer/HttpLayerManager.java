/*
 * Holds the process-wide HttpLayer choice, which defaults to ORACLE, and calls
 * HttpClientManager.initialize after each change.
 */
package com.lorvoria.editlive.http.layer;

import app.editor.HttpClientManager;

public final class HttpLayerManager {
  
  private HttpLayerManager() {}
  
  private static HttpLayer manager = HttpLayer.ORACLE;

  /**
   * Set the current implementation to use.
   */
  public static void setManager(HttpLayer manager) {
    HttpLayerManager.manager = manager;
    HttpClientManager.initialize();
  }
  
  public static HttpLayer getManager() {
    return manager;
  }
  
}
