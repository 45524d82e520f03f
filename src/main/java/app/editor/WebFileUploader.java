/*
 * Drives a WebFileClient through a fixed sequence of pages to upload one file into a folder. It
 * fetches the start page and stops if a sign-on form appears, changes to the root and then the
 * target folder, opens the upload page, posts the file to the form action found there, and checks
 * the resulting page. Each URL embeds the token from the previous response, so the steps must run
 * in this order. upload returns 1 on success, -2 for a sign-on form, and -3 with errorMessage set
 * on failure.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.InputStream;
import java.util.Map;

public class WebFileUploader
{
    private WebFileClient client;
    private static final Log log = LogFactory.getLog(WebFileUploader.class);
    public String errorMessage;

    /**
     * The cookie map is passed to the client unchanged, so cookies gathered during the upload land
     * in the caller's map.
     */
    public WebFileUploader(Map<String, String> cookies, String host, int port)
    {
        log.debug("Upload File.  Hostname: " + host + "  Port: " + port);
        client = new WebFileClient(cookies);
        client.setHost(host);
        client.setPort(port);
    }

    public final int upload(InputStream iStream, String sFilename, String sFolder, String sDescription)
    {
        log.debug("Send filename: " + sFilename + "   sFolder: " + sFolder + "  Description: " + sDescription);

        // Change to default folder
        client.fetch("/files/app/");

        if(client.getLastResponse().indexOf("SsoServerForm") >= 0)
        {
            return -2;
        }
        else
        {
        	
        	// Change to the selected folder
            client.fetch("/files/app/FileBrowsePage$PP=$|files$|page$|FileBrowse$CS=" + client.getCsToken() + "?event=ChangeDir&FBP=/");
            client.fetch("/files/app/FileBrowsePage$PP=$|files$|page$|FileBrowse$CS=" + client.getCsToken() + "?event=ChangeDir&FBP=" + sFolder);

           // Prepare to upload a file....
            client.fetch("/files/app/UploadFile$PP=$|files$|page$|FileBrowse$CS=" + client.getCsToken() + "?event=UploadFileBegin");

            // The file is posted to the upload page's form action. The client follows a 302 reply,
            // so the checks below read the page it leads to.
            client.uploadFile(WebFileClient.parseActionUrl(client.lastResponse) + "?event=DoFileUpload", iStream, sFilename, sDescription);

            // Check for successful upload....
            if(client.lastResponse.indexOf("Upload Files Error") >= 0)
            {
               errorMessage = "Upload Files Error";
                return -3;
            }
            else
            {
                // Only the part after the last '/' is searched for, so "dir/report.txt" becomes
                // "report.txt"; finding it anywhere in the page counts as success.
                int last = sFilename.lastIndexOf('/');
                sFilename = sFilename.substring(last + 1);

                if(client.lastResponse.indexOf(sFilename) >= 0)
                    return 1;
                else
                {
                    errorMessage = "Could not file: " + sFilename + " in the folder";
                    return -3;
                }
            }


        }

    }
}
