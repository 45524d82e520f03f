package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;
import com.lorvoria.editlive.common.EditorContext;
import com.lorvoria.editlive.http.manager.NameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.List;

/**
 * Sends a POST: a multipart upload when cacheFile is set, otherwise a url-encoded form. The
 * request goes out from the constructor.
 */
public class FormPostCallback extends BaseHttpRequest {

    private static final Log log = LogFactory.getLog(FormPostCallback.class);
    private final String fieldName;
    private String charset;

    /**
     * Constructs a multipart post request. This request posts a file to a
     * specified URL.
     *
     * @param url The URL of the server to post the file to.
     * @param cacheFile The file to post.
     * @param fieldName The form field identifying the file upload.
     * @param headerParams Any additional parameters to be provided as request
     *            headers.
     * @param formParams Any additional parameters to be provided as form
     *            parameters.
     */
    public FormPostCallback(EditorContext context, URL url, Defaults client, File cacheFile,
                            String fieldName, List<NameValuePair> headerParams, List<NameValuePair> formParams) {


        super(url, client, headerParams, formParams);

        this.fieldName = fieldName;
        this.cacheFile = cacheFile;
        this.context = context;

        // download calls createMethod, so fieldName, cacheFile and context must be set before this
        // line.
        download();
    }
    
    public FormPostCallback(EditorContext context, URL url, Defaults client, final String formParameters, List<NameValuePair> requestHeaders, List<NameValuePair> formParams) {


        super(url, client, requestHeaders, formParams);
        
        // The formParameters argument is used as the charset of the url-encoded body.
        charset = formParameters;
        this.context = context;

        download();
        fieldName = "image";

    }

    @Override
    protected final void createMethod() {

        Request multipartPost;


        if (cacheFile == null) {
            PostRequest post = new PostRequest(url.toString());
            if (charset != null) {
                post.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            }


            multipartPost = post;
        } else {
            multipartPost = new MultipartRequest(url.toString());
            try {
                ((MultipartRequest) multipartPost)
                        .addPart(new FilePart(fieldName, cacheFile) {
                            @Override
                            public String getContentType() {
                                // no explicit content type for the file part
                                return null;
                            }
                        });

            } catch (FileNotFoundException e) {
                log.error("Failed to find file to upload.", e);
                // Returns with the method unconfigured; on a first attempt download finds no
                // method and stops.
                return;
            }
        }


        addFormParams(multipartPost);

        addHeaderParams(multipartPost);
        // Redirects are left to download's own loop, which rebuilds the POST for the new URL.
        multipartPost.setFollowRedirects(false);

        configureMethod(multipartPost);
    }
}
