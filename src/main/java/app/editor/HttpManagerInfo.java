/*
 * HttpManager extended with getters for the last response's status, charset and headers, plus an
 * XML-string fetch.
 */
package app.editor;

import com.lorvoria.editlive.http.manager.HttpManager;

import java.net.URL;

public interface HttpManagerInfo extends HttpManager {

    public String getResponseStatus();

    public String getCharset();

    public String getResponseHeader(String name);

    public String getXMLString(URL url);
}
