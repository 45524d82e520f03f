package app.editor;

/** A pair known by its name alone, as a cookie is; the base of {@link Cookie}. */
public class NameValuePair2 extends NameValuePair {

  public NameValuePair2(final String name, final String value) {
    super(name, value);
  }

  /** The value, "" when there is none. */
  public final String getValueString() {
    return getValue() == null ? "" : getValue();
  }

  @Override
  public int hashCode() {
    // Hashes the name alone. equals still compares both, so two pairs with one name and different
    // values share a hash but stay unequal.
    return getName() == null ? 0 : getName().hashCode();
  }
}
