package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoria.editlive.applet.JSFunctionCall;
import com.lorvoria.editlive.common.EventListener;
import com.lorvoria.editlive.common.TextEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.junit.Test;

/** The rules under the callbacks to the page: the background snapshot and the crash action. */
public class PageCallbacksTest {

  @Test
  public void theSnapshotListenerAnswersOnlyItsOwnRequestAndMarksItHandled() {
    final JPanel editor = new JPanel();
    editor.setSize(40, 30);
    final List<TextEvent> replies = new ArrayList<TextEvent>();
    final EditorEventBroadcaster broadcaster = new EditorEventBroadcaster();
    broadcaster.addListener(new EventListener() {
      public void raiseEvent(final TextEvent event) {
        replies.add(event);
      }
    });
    final EventListener listener = BackgroundModeListener.createBackgroundModeListener(new Supplier<java.awt.Component>() {
      public java.awt.Component get() {
        return editor;
      }
    }, new Supplier<EventBroadcaster2>() {
      public EventBroadcaster2 get() {
        return broadcaster;
      }
    });
    final TextEvent other = new TextEvent(this, TextEvent.RAISE_EVENT, "Spelling", 0);
    listener.raiseEvent(other);
    assertFalse(other.isHandled());
    assertTrue(replies.isEmpty());

    final TextEvent request = new TextEvent(this, TextEvent.RAISE_EVENT, "setBackgroundMode|ed2|#000000|a,b", 0);
    listener.raiseEvent(request);
    assertTrue(request.isHandled());
    assertEquals(1, replies.size());
    assertEquals(338, replies.get(0).getActionCommand());
    final String[] fields = replies.get(0).getExtraString().split("\\|");
    assertEquals("ed2 #000000 40 30 a,b", fields[0] + " " + fields[1] + " " + fields[3] + " " + fields[4] + " " + fields[5]);
    assertTrue(fields[2].startsWith("iVBORw0KGgo"));
  }

  @Test
  public void aCrashActionNeedsTheFunctionAndItsText() {
    final Map<ConfigParam, String> page = new HashMap<ConfigParam, String>();
    final EditorSettings2 settings = new EditorSettings2(null, new SettingsSource() {
      public String get(final ConfigParam param) {
        return page.get(param);
      }

      public void recordAccess(final ConfigParam param) {
      }
    });
    page.put(ConfigParam.crashActionFunction, "onCrash");
    assertFalse(settings.getCrashAction().isPresent());
    page.put(ConfigParam.crashActionText, "Stopped");
    assertEquals(JsCallKey.of("Stopped", new JSFunctionCall("onCrash", Collections.<String>emptyList())),
        settings.getCrashAction().get());
    page.remove(ConfigParam.crashActionFunction);
    assertFalse(settings.getCrashAction().isPresent());
  }
}
