package app.editor;

/** A resource in a multistatus answer, named by its href. */
public interface PropertyContainer {

  /** The href the server gave for the resource. */
  String getName();

  /** The status the server gave for the resource; 0 when it gave none. */
  int getStatusCode();
}
