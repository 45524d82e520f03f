/*
 * Converts lists of comments to and from JSON. parseComments reads an array of objects with
 * author, text and time keys, URL-decodes author and text as UTF-8 and parses time as an XML date.
 * toDataAttributes goes the other way: it encodes author and text the same way and stores the JSON
 * text as the HTML DATA attribute.
 */
package com.lorvoria.editlive.plugins.commenting;

import com.lorvoria.date.DateUtils;

import app.editor.CharsetConstants;
import app.editor.JsonObject;
import app.editor.JsonConverter;
import app.editor.NodeList;
import app.editor.UrlResolver;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public final class CommentSerializer {
  /**
   * The same charset is used to encode and decode, so author and text survive a round trip.
   */
  public static final Charset charset = CharsetConstants.UTF8;
  /**
   * The Java literal becomes the regex \\/, which matches a backslash followed by a slash, so
   * "a\/b" becomes "a/b".
   */
  private static final Pattern escapedSlashPattern = Pattern.compile("\\\\/");

  public static List<CommentEntry> parseComments(final String commentsJson) {
    final NodeList nodeList = JsonConverter.parseJson(commentsJson, "Unable to parse comments attribute into JSON. No comments will be displayed.");
    List<CommentEntry> comments = new ArrayList<CommentEntry>();
    // Each array element is cast to JsonObject, and the comments keep the order they have in the
    // JSON.
    for (JsonObject entryObject : (Iterable<JsonObject>) nodeList) {
      final String encodedAuthor = (String) entryObject.get("author");
      final String author = UrlResolver.decode(encodedAuthor, charset);
      final String encodedText = (String) entryObject.get("text");
      final String text = UrlResolver.decode(encodedText, charset);
      final String encodedTime = (String) entryObject.get("time");
      final Date time = DateUtils.parseXMLDate(encodedTime);
      comments.add(new CommentEntry(author, time, text));
    }
    return comments;
  }

  private static NodeList serializeComments(final List<CommentEntry> comments) {
    final NodeList nodeList = new NodeList();
    for (CommentEntry comment : comments) {
      final JsonObject node2 = new JsonObject();
      node2.put("author", UrlResolver.encode(comment.getAuthor(), charset));
      node2.put("time", comment.getTime());
      node2.put("text", UrlResolver.encode(comment.getText(), charset));
      nodeList.add(node2);
    }
    return nodeList;
  }

  public static AttributeSet toDataAttributes(List<CommentEntry> comments) {
    SimpleAttributeSet attr = new SimpleAttributeSet();
    // turn escaped slashes ("\/") in the serialized JSON back into plain slashes
    attr.addAttribute(HTML.Attribute.DATA, escapedSlashPattern.matcher(serializeComments(comments).toJson()).replaceAll("/"));

    return attr;
  }
}
