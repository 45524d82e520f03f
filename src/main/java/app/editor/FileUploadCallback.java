package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.List;

/**
 * Sends the cached file with PUT to the file's name resolved against the request URL.
 */
public class FileUploadCallback extends BaseHttpRequest {

    private static final Log log = LogFactory.getLog(FileUploadCallback.class);

    /**
     * Constructs an HTTP PUT request. This request puts data to a specified URL.
     * @param url The URL of the server.
     * @param cacheFile the file to upload
     * @param headerParams Any additional parameters to be provided as request
     *            headers.
     * @param formParams Any additional parameters to be provided as form
     *            parameters.
     */
    public FileUploadCallback(EditorContext context, URL url, Defaults client, File cacheFile,
                              List<NameValuePair> headerParams, List<NameValuePair> formParams) {

        super(context, url, client, cacheFile, headerParams, formParams);
    }

    @Override
    protected final void createMethod() {

        String tempFileName = cacheFile.getName();
        tempFileName = UrlResolver.resolve(url.toString(), tempFileName);
        
        PutRequest put = new PutRequest(tempFileName);
        
        // Expect-continue is requested only when the context setting is enabled.
        if (context.getConfig().isExpectContinueHeader())
            put.setExpectContinue();

        
        try {
            // A new stream is opened on every createMethod call, so each retry sends the file from
            // its start.
            put.setBody(new FileInputStream(cacheFile));
        } catch (FileNotFoundException e) {
            log.error("Failed to find file to upload.", e);
            // Returns with the method unconfigured, so download finds none on a first attempt.
            return;
        }

        addHeaderParams(put);
        addFormParams(put);

        configureMethod(put);
    }
}
