package com.lorvoria.editlive.java2.editor;

import app.editor.CharsetDetector;
import app.editor.Consumer;
import app.editor.Either;
import app.editor.FileChoosers;
import app.editor.HtmlFileFilter;
import app.editor.Messages;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JOptionPane;

/** The File > Open dialog: picks a local HTML file and hands its text to a callback. */
public final class FileDialogs {
  private static final Log log = LogFactory.getLog(FileDialogs.class);

  private FileDialogs() {
  }

  /**
   * Asks for an HTML file and reads it in the charset its meta tag names (else the platform's);
   * the callback gets the file only when one was chosen and read.
   */
  public static void open(final Component parent, final Consumer<? super FileSelection> callback) {
    final File file = FileChoosers.chooseFile(parent, Messages.getMessage(1097), new HtmlFileFilter(), "open");
    // No file chosen: return without calling the callback.
    if (file == null) {
      return;
    }
    final String content;
    try {
      content = read(file);
    } catch (final IOException e) {
      log.error("Unable to open file " + file, e);
      JOptionPane.showMessageDialog(parent, Messages.getMessage(1900, file.getName()), Messages.getMessage(68),
          JOptionPane.ERROR_MESSAGE);
      // A read failure shows an error dialog and skips the callback.
      return;
    }
    callback.consume(new FileSelection(file, content));
  }

  static String read(final File file) throws IOException {
    final byte[] bytes = Files.readAllBytes(file.toPath());
    final Charset fallback = Charset.defaultCharset();
    // ISO-8859-1 maps each byte to one char, so the meta tag can be searched before the real
    // charset is known.
    final Charset charset = CharsetDetector.findMetaCharset(new String(bytes, StandardCharsets.ISO_8859_1),
        Either.<String, Charset>ofGood(fallback)).goodOption().orElseValue(fallback);
    return new String(bytes, charset);
  }
}
