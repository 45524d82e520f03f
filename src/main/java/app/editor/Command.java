package app.editor;

/** A payload handed to the editor to apply, such as the bounds of a toolbar laid over it. */
public final class Command {
  private final Object payload;

  private Command(final Object payload) {
    // The payload is stored as given and may be null. Readers have to cast it.
    this.payload = payload;
  }

  public static Command of(final Object payload) {
    return new Command(payload);
  }

  public Object getPayload() {
    return payload;
  }
}
