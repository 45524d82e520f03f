package com.lorvoria.editlive.custom;

/** The insert-image dialog as a plug-in panel sees it: it fills in the address and the alt text. */
public interface ImageDialog {
  void setSrcFieldText(String src);

  void setAltFieldText(String alt);
}
