/*
 * Each getter returns one kind of manager: the basic HttpManager for raw requests, or a text,
 * image, input-stream or jar manager that returns content already loaded as that type.
 */
package com.lorvoria.editlive.http.manager;

import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;

/** Hands out the HTTP managers plugins load through. */
public interface HttpManagerFactory {

  HttpManager getBasicManager();

  HttpTextManager getTextManager();

  HttpImageManager getImageManager();

  HttpInputStreamManager getInputStreamManager();

  HttpJarManager getJarManager();
}
