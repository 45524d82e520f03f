package com.lorvoria.editlive.custom;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * A plug-in panel of the insert-image dialog. Implementations have a public constructor taking
 * one Object[] (the arguments the plug-in registered with it).
 */
public interface ImageDialogComponent {
  /**
   * Gives the panel the dialog whose fields it fills in.
   */
  void setImageDialog(ImageDialog dialog);

  String getButtonText();

  /** The icon of the panel's button; asked for off the Swing thread. */
  ImageIcon getButtonImage();

  JComponent getJComponent();

  /** The attributes of the image to insert, starting from the given src and alt. */
  Map getAttributeMap(Map attributes);

  void cleanUp();
}
