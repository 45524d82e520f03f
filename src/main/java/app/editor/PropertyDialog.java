package app.editor;

import java.util.Map;

/** A modal dialog that edits the attributes of one element of the document, e.g. a form field. */
public interface PropertyDialog {

  /**
   * isApproved and getProperties are meant to be read after the dialog has closed.
   */
  void setVisible(boolean visible);

  /** True when the dialog was closed with OK. */
  boolean isApproved();

  /** The attributes as edited: a null value removes that attribute. */
  Map<Object, Object> getProperties();
}
