package app.editor;

/**
 * An Error rather than an Exception, so it escapes ordinary catch (Exception) blocks.
 */
public final class ResourceError extends Error {
  
  /**
   * Create a resource error without an existing exception cause
   */
  public ResourceError() {
    super();
  }
  
  /**
   * Create a resource error that repackages the existing exception.
   * @param cause The cause of the resource error.
   */
  public ResourceError(final Throwable cause) {
    super(cause);
  }
 }
