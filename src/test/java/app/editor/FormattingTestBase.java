package app.editor;

import com.lorvoria.editlive.EditorFixture;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.Timeout;

/** The editor of a formatting test class: started once with the config (null: the default), closed after. */
public abstract class FormattingTestBase {
  /**
   * Each test gets 60 s, so a dialog left waiting for an answer fails the test instead of hanging
   * the run.
   */
  @Rule
  public Timeout timeout = Timeout.seconds(60);

  /**
   * Static: one editor serves all tests of a class.
   */
  protected static EditorFixture editor;
  protected static FormattingUi ui;

  @BeforeClass
  public static void startEditor() throws Exception {
    start(null);
  }

  protected static void start(final String config) throws Exception {
    editor = EditorFixture.start("<html><body><p>x</p></body></html>", config);
    ui = new FormattingUi(editor);
  }

  @AfterClass
  public static void closeEditor() throws Exception {
    editor.close();
  }
}
