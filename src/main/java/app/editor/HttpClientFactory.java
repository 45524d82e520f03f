/*
 * Supplies HTTP managers of each kind the editor asks for, all built from one settings object.
 * Every getter returns a new HttpClientManager, so one class serves as the basic, text, image,
 * input-stream and jar manager. Nothing is cached, and two calls never share an instance.
 */
package app.editor;

import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.http.manager.HttpManager;
import com.lorvoria.editlive.http.manager.HttpManagerFactory;
import com.lorvoria.editlive.http.manager.image.HttpImageManager;
import com.lorvoria.editlive.http.manager.inputstream.HttpInputStreamManager;
import com.lorvoria.editlive.http.manager.jar.HttpJarManager;
import com.lorvoria.editlive.http.manager.text.HttpTextManager;

public final class HttpClientFactory implements HttpManagerFactory {

    /**
     * This is handed to each manager as it is made.
     */
    private final EditorContext settings;

    public HttpClientFactory(EditorContext settings) {
        this.settings = settings;
    }
    
    @Override
    public HttpManager getBasicManager() {
        return createBasicManager();
    }

    @Override
    public HttpTextManager getTextManager() {
        return createBasicManager();
    }

    @Override
    public HttpImageManager getImageManager() {
        return createBasicManager();
    }

    @Override
    public HttpInputStreamManager getInputStreamManager() {
        return createBasicManager();
    }

    @Override
    public HttpJarManager getJarManager() {
        return createBasicManager();
    }

    /**
     * This is called once per getter call, so callers that want to reuse a manager must keep it
     * themselves.
     */
    private HttpClientManager createBasicManager() {
        return new HttpClientManager(settings);
    }
}
