package app.editor;

/** A name with a value, either of which may be null; headers and cookies build on it. */
public class NameValuePair {

  private final String name;
  private final String value;

  public NameValuePair(final String name, final String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so a pair never equals one of a subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final NameValuePair that = (NameValuePair) o;
    // A null name or value equals only null.
    return (name == null ? that.name == null : name.equals(that.name))
        && (value == null ? that.value == null : value.equals(that.value));
  }

  @Override
  public int hashCode() {
    // Uses both fields, nulls as 0, in line with equals.
    return 31 * (name == null ? 0 : name.hashCode()) + (value == null ? 0 : value.hashCode());
  }
}
