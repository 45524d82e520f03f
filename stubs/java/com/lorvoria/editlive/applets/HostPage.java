/*
 * Each script call, showDocument and showStatus becomes one printed line; setStream keeps streams
 * by key for getStream.
 */
package com.lorvoria.editlive.applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.script.Invocable;

/**
 * Stand-in for the browser page that hosts the applet: its AppletContext, and its JavaScript
 * functions, which here print each call (function name and arguments) instead of running script.
 */
public final class HostPage implements AppletContext, Invocable {
  private final PrintStream out;
  private final Map<String, InputStream> streams = new HashMap<String, InputStream>();

  public HostPage(final PrintStream out) {
    this.out = out;
  }

  public Object invokeFunction(final String name, final Object... args) {
    out.println("page: " + name + Arrays.deepToString(args));
    return null;
  }

  public Object invokeMethod(final Object thiz, final String name, final Object... args) {
    return invokeFunction(thiz + "." + name, args);
  }

  public <T> T getInterface(final Class<T> type) {
    return null;
  }

  public <T> T getInterface(final Object thiz, final Class<T> type) {
    return null;
  }

  public AudioClip getAudioClip(final URL url) {
    return Applet.newAudioClip(url);
  }

  public Image getImage(final URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(final String name) {
    // Always null here, and getApplets is always empty, whereas a browser's context finds the
    // page's applets by name.
    return null;
  }

  public Enumeration<Applet> getApplets() {
    return Collections.emptyEnumeration();
  }

  public void showDocument(final URL url) {
    out.println("page: showDocument " + url);
  }

  public void showDocument(final URL url, final String target) {
    out.println("page: showDocument " + url + " in " + target);
  }

  public void showStatus(final String status) {
    out.println("page: status " + status);
  }

  public void setStream(final String key, final InputStream stream) {
    streams.put(key, stream);
  }

  public InputStream getStream(final String key) {
    return streams.get(key);
  }

  public Iterator<String> getStreamKeys() {
    return streams.keySet().iterator();
  }
}
