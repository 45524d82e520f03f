/*
 * Opens a jar as a ZipFile wrapped in a Parser, either from a jar: URL or by download through
 * HttpJarManager. If the entry after "!/" ends in .jar and exists, that nested jar is extracted
 * and opened. Otherwise the outer jar is returned, and an IOException becomes a failed Parser.
 */
package app.editor;

import com.lorvoria.editlive.http.manager.jar.HttpJarManager;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

public final class JarFileLoader {

  public static Parser<ZipFile> openJar(URL documentUrl, HttpJarManager jarManager) {
    try {
      final String docUrlText = documentUrl.getFile();

      if(documentUrl.getProtocol().equalsIgnoreCase("jar")) { // From the jar itself
        // e.g. jar:file:/a.jar!/lib/b.jar has file part file:/a.jar!/lib/b.jar, giving docUrl
        // lib/b.jar.
        final String docUrl = docUrlText.substring(docUrlText.indexOf("!/") + "!/".length());
        final JarURLConnection jarURLConnection = (JarURLConnection) documentUrl.openConnection();
        final JarFile jarFile = jarURLConnection.getJarFile();

        boolean isNestedJar = docUrl.endsWith(".jar") && jarFile.getEntry(docUrl) != null;

        return isNestedJar
            ? ZipUtils.extractEntry(jarFile, docUrl).flatMapParser(ZipUtils.openZipFunction)
            : Parser.of(jarFile);

      } else { // From the web
        return Parser.ofNullableExpectOne(jarManager.getJarFile(documentUrl), "unable to download file: " + documentUrl);
      }

    } catch (IOException e) {
      return Parser.fail("Unable to automatically load files from jar: " + Throwables.describe(e));
    }
  }

}
