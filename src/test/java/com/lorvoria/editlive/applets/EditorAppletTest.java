/*
 * Starts the editor from page parameters and checks what comes back. The checks are the
 * onInitComplete call printed to the page, the document returned as the body alone, and a comment
 * kept through loading.
 */
package com.lorvoria.editlive.applets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.editor.ConfigParam;

import com.lorvoria.editlive.EditorFixture;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The start: the applet built from the page's parameters tells the page it is ready and shows the document. */
public class EditorAppletTest {

  @Test
  public void theAppletStartedWithParametersCallsOnInitCompleteAndGivesTheBodyBack() throws Exception {
    final Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(ConfigParam.setXML.getValue(), "<html><head><title>T</title></head><body><p>Hello <i>page</i></p></body></html>");
    parameters.put(ConfigParam.onInitComplete.getValue(), "pageReady");
    parameters.put(ConfigParam.onInitCompleteParams.getValue(), "editor1");
    parameters.put(ConfigParam.setReturnBodyOnly.getValue(), "true");
    try (EditorFixture editor = EditorFixture.start(parameters, null)) {
      // The page buffer records each call as "page: name[params]", so the configured function name
      // and its parameter must appear together.
      assertTrue(editor.pageCalls(), editor.pageCalls().contains("page: pageReady[editor1]"));
      // With setReturnBodyOnly set, getDocument gives only the body's contents, without the head
      // and its title.
      assertEquals("<p>Hello <i>page</i></p>", editor.bean().getDocument().trim());
    }
  }

  @Test
  public void aCommentBetweenTwoParagraphsComesBackWithTheDocument() throws Exception {
    try (EditorFixture editor = EditorFixture.start("<html><body><p>One</p><!-- note --><p>Two</p></body></html>", null)) {
      // The comment between the two paragraphs must survive parsing and writing the document back
      // out.
      assertTrue(editor.bean().getDocument(), editor.bean().getDocument().contains("<!-- note -->"));
    }
  }
}
