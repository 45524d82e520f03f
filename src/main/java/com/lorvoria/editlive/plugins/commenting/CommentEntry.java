/*
 * A value for one comment; CommentManager gathers entries in a LinkedHashSet, so equals and
 * hashCode decide which comments repeated across runs count only once.
 */
package com.lorvoria.editlive.plugins.commenting;

import java.util.Date;
import java.util.Objects;

/** One comment: who wrote it, when, and its text. */
public final class CommentEntry {
  private final String author;
  private final Date time;
  private final String text;

  public CommentEntry(final String author, final Date time, final String text) {
    this.author = author;
    this.time = time;
    this.text = text;
  }

  public String getAuthor() {
    return author;
  }

  public Date getTime() {
    return time;
  }

  public String getText() {
    return text;
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof CommentEntry)) {
      return false;
    }
    final CommentEntry entry = (CommentEntry) other;
    // Any field may be null; entries match only when author, time and text all match, so equal
    // text written at another moment stays separate.
    return Objects.equals(author, entry.author) && Objects.equals(time, entry.time) && Objects.equals(text, entry.text);
  }

  @Override
  public int hashCode() {
    return Objects.hash(author, time, text);
  }

  @Override
  public String toString() {
    return author + " (" + time + "): " + text;
  }
}
