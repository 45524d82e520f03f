/*
 * Wraps the attributes of one track element in a HashSet of its own, so duplicates collapse and
 * order plays no part in equality or hashing. It renders either as a space-separated attribute
 * string or as a list of HTML name and value pairs.
 */
package app.editor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class TrackSet {
  private final HashSet<Attribute> tracks;

  private TrackSet(HashSet<Attribute> hashSet) {
    tracks = hashSet;
  }

  public static TrackSet empty() {
    return of(Collections.<Attribute>emptySet());
  }

  public static TrackSet of(Collection<Attribute> attributes) {
    Collection<Attribute> copy = attributes;
    HashSet<Attribute> hashSet = new HashSet<>();
    // Copying means later changes to the caller's collection do not reach this set.
    hashSet.addAll(copy);
    return new TrackSet(hashSet);
  }

  @Override
  public final String toString() {
    // HashSet iteration order is unspecified, so attribute order in the output may differ from the
    // input order.
    return CollectionMapper.join(" ", Lists.mapList(MarkupWriter.attributeSerializer, (Collection)tracks));
  }

  public final List<HtmlAttribute<String, String>> toAttributes() {
    return Lists.mapList(new Function<Attribute, HtmlAttribute<String, String>>() {
      @Override
      public final HtmlAttribute<String, String> apply(Attribute item) {
        Attribute attribute = (Attribute)item;
        return HtmlAttribute.of(attribute.name, attribute.value);
      }
    }, (Collection)tracks);
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (other != null && this.getClass() == other.getClass()) {
      TrackSet otherSet = (TrackSet)other;
      return otherSet.tracks.equals(this.tracks);
    } else {
      return false;
    }
  }

  @Override
  public final int hashCode() {
    return tracks.hashCode();
  }
}
