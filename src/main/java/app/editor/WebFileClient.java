/*
 * HTTP client for a form-based file store. It keeps a cookie map, sends only selected cookies on
 * each request, and stores cookies from Set-Cookie headers on successful GETs. After each response
 * body it reads, it records the body and a token cut from it. fetch performs GETs, and uploadFile
 * posts a hand-built multipart form, following a 302 to the same host with fetch. Host and port
 * must be set before any request. Failures are logged, not thrown.
 */
package app.editor;

import org.apache.commons.logging.Log;
import com.lorvoria.apache.commons.logging.LogFactory;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebFileClient
{
    private static final Log log = LogFactory.getLog(WebFileClient.class);

    /**
     * Token taken from the last response read, or empty if none was found; null before any
     * response has been read.
     */
    private String csToken;
    private String host;
    private int port;
    /**
     * The map passed to the constructor is used directly, so the caller sees the cookies that
     * fetch adds.
     */
    private Map<String, String> cookies;
    /**
     * Body of the last response read, with its lines joined by newlines; null before any read.
     * WebFileUploader reads this field directly.
     */
    String lastResponse;

    public WebFileClient()
    {
        cookies = new HashMap<String, String>();
    }

    public WebFileClient(Map<String, String> cookies)
    {
        this.cookies = cookies;
    }

    public final void setHost(String string)
    {
        host = string;
    }

    public final void setPort(int i)
    {
        port = i;
    }

    public final String getCsToken()
    {
        return csToken;
    }

    public final String getLastResponse()
    {
        return lastResponse;
    }

    /**
     * Posts a multipart form with the file in slot 1 and empty parts for slots 2 to 8, then reads
     * the response headers and body. On a 302 with a Location header, it fetches the target, so
     * lastResponse and csToken then describe the redirected page. An IOException is logged, and
     * the redirect check still runs with whatever status and location were read before the
     * failure.
     */
    public final void uploadFile(String urlPath, InputStream stream, String filename, String filedesc)
    {
        int responseCode = 0;
        String location = null;

        try {

            String urlStr = "http://" + host + ':' + port + urlPath;
            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Cookie", buildCookieHeader());
            conn.setRequestProperty("Host", host);
            // Automatic redirects are off so the 302 status and its Location header can be read
            // here and handled below.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The delimiter lines written below must stay in step with this boundary value.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=-----------------7d481f60643");

            DataOutputStream stream1 = new DataOutputStream(conn.getOutputStream());

            try {
                   // Slot 1's metadata goes before its file part: UploadName1 is sent empty and
                   // the description goes in UploadDescription1.
                   writeFormField(stream1, "UploadLanguage", "ENGLISH");
                   writeFormField(stream1, "UploadCharset", "ISO8859_1");
                   writeFormField(stream1, "UploadOverwrite1", "SAVE_VERSION");
                   writeFormField(stream1, "UploadName1", "");
                   writeFormField(stream1, "UploadDescription1", filedesc);
                   stream1.writeBytes("-------------------7d481f60643" + "\r\n");
                   stream1.writeBytes("Content-Disposition: form-data; name=\"UploadFile1\"; filename=\"" + filename + '"' + "\r\n");
                   // The file part declares text/plain whatever its contents; the blank line that
                   // follows ends the part headers.
                   stream1.writeBytes("Content-Type: text/plain" + "\r\n");
                   stream1.writeBytes("\r\n");

                    byte bytebuf[];
                    // Copies the caller's stream in 1 MiB chunks until read returns 0 or -1.
                    int countbuf = 0x100000;
                    bytebuf = new byte[countbuf];
                    for(int bytebufLength = stream.read(bytebuf, 0, countbuf); bytebufLength > 0; bytebufLength = stream.read(bytebuf, 0, countbuf))
                    {
                        stream1.write(bytebuf, 0, bytebufLength);
                        countbuf = bytebuf.length;
                    }

                // The caller's stream is closed here once all its bytes have been sent.
                stream.close();
                // CRLF ends the file content before the next delimiter line.
                stream1.writeBytes("\r\n");
                writeFormField(stream1, "Fake_UploadName1", "");
                writeFormField(stream1, "Fake_UploadDescription1", "");

                // Slots 2 through 8, seven in all, are sent as empty file parts with empty names
                // and descriptions.
                for(int i = 2; i < 9; i++)
                {
                    writeFormField(stream1, "UploadOverwrite" + i, "SAVE_VERSION");
                    writeFormField(stream1, "UploadName" + i, "");
                    writeFormField(stream1, "UploadDescription" + i, "");
                    stream1.writeBytes("-------------------7d481f60643" + "\r\n");
                    stream1.writeBytes("Content-Disposition: form-data; name=\"UploadFile" + i + "\"; filename=\"\"" + "\r\n");
                    stream1.writeBytes("Content-Type: application/octet-stream" + "\r\n");
                    stream1.writeBytes("\r\n");
                    stream1.writeBytes("\r\n");
                    writeFormField(stream1, "Fake_UploadName" + i, "");
                    writeFormField(stream1, "Fake_UploadDescription" + i, "");
                }

                writeFormField(stream1, "Fake_UploadLanguage", "ENGLISH");
                writeFormField(stream1, "Fake_UploadCharset", "ISO8859_1");
                stream1.writeBytes("-------------------7d481f60643" + "\r\n");
                stream1.flush();
            } finally {
                stream1.close();
            }

            // getResponseCode sends the request and reads the status. Header scanning starts at
            // index 1 because index 0 is the status line.
            responseCode = conn.getResponseCode();

			int i=1;
            boolean done = false;
			while(!done)
			{
				String headerName = conn.getHeaderFieldKey(i);
				String headerValue = conn.getHeaderField(i);
                // A null key marks the end of the headers.
                if (headerName == null) {
                    done = true;
                } else {
                    if (log.isDebugEnabled())
                    {
                        // cookie values are session secrets and stay out of the log
                        log.debug(headerName + '=' + ("Set-Cookie".equals(headerName) ? "****" : headerValue));
                    }
                    // If several Location headers arrive, the last one is kept.
                    if ("Location".equals(headerName)) {
                        location = headerValue;
                    }
                }
				i++;
			}

            // Reads the body so lastResponse and csToken reflect this post. An error status makes
            // getInputStream throw, and that exception is logged below.
            readResponse(conn);

            conn.disconnect();


        } catch (IOException e) {
            log.error("Put failed", e);
        }

        if(responseCode == 302 && location != null) {
             int hostIndex = location.indexOf(host);
             if (location.startsWith("/")) {
                 fetch(location);
             } else if (hostIndex >= 0) {
                 String absoluteUrl = location.substring(hostIndex);
                 String redirectUrl = absoluteUrl.substring(absoluteUrl.indexOf('/'));
                 fetch(redirectUrl);
             } else {
                 log.warn("Redirect not followed: " + location);
             }
        }

    }

    /**
     * Writes one simple form part: the delimiter, a Content-Disposition naming s, a blank line,
     * then s1 and CRLF. writeBytes keeps only the low byte of each char, so names and values must
     * be single-byte text.
     */
    private static void writeFormField(DataOutputStream dataStream, String s, String s1)
            throws IOException
    {
        dataStream.writeBytes("-------------------7d481f60643" + "\r\n");
        dataStream.writeBytes("Content-Disposition: form-data; name=\"" + s + '"' + "\r\n\r\n");
        dataStream.writeBytes(s1 + "\r\n");
    }

    /**
     * GETs parseUrl, which must start with '/', against the stored host and port, sending the
     * selected cookies. Only a 2xx response has its cookies captured and its body read. Other
     * codes, including redirects, are not followed and leave lastResponse and csToken unchanged.
     */
    public final void fetch(String parseUrl)
    {
        try {
            log.debug("Get URL: " + parseUrl);
            String urlStr = "http://" + host + ':' + port + parseUrl;
            URL url = new URL(urlStr);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", buildCookieHeader());
            conn.setRequestProperty("Host", host);
            conn.setInstanceFollowRedirects(false);

            conn.connect();
            int responseCode = conn.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                int i=1;
                boolean done = false;
                while(!done)
                {
                    String headerName = conn.getHeaderFieldKey(i);
                    String headerValue = conn.getHeaderField(i);
                    // Here the scan ends on a null value, whereas uploadFile stops on a null key.
                    if (headerValue == null) {
                        done = true;
                    }else {
                        if (log.isDebugEnabled()){
                            // cookie values are session secrets and stay out of the log
                            log.debug(headerName + '=' + ("Set-Cookie".equals(headerName) ? "****" : headerValue));
                        }
                        if ("Set-Cookie".equals(headerName))
                        {
                            // The name is the text before the first '='. The value ends three
                            // characters before "ath=" when that text follows, otherwise at the
                            // next ';', otherwise at the end of the header. For example,
                            // "JSESSIONID=abc; Path=/" finds "ath=" at 17, so the value ends at 14
                            // and is "abc"; "a=b" gives "b".
                            int seperator = headerValue.indexOf('=');
                            String name = headerValue.substring(0, seperator);
                            int endValue = headerValue.indexOf("ath=", seperator);
                            int valueEnd = endValue >= 0 ? endValue - 3 : headerValue.indexOf(';', seperator);
                            String value = headerValue.substring(seperator + 1, valueEnd >= 0 ? valueEnd : headerValue.length());
                            // A later cookie with the same name replaces the stored value.
                            cookies.put(name, value);
                        }
                    }
                    i++;
                }
                readResponse(conn);
                conn.disconnect();
            }
        } catch (IOException e) {
            log.error("Get failed", e);
        }
    }

    /**
     * Reads the whole body in the platform default charset and appends a newline after every line,
     * including the last. It then takes csToken from the text after "$CS=" up to the first '?' or,
     * if there is none, the first '>'. For example, "x$CS=ab12?event" gives "ab12". A body without
     * "$CS=" sets csToken to an empty string.
     */
    private void readResponse(HttpURLConnection conn) throws IOException {
        BufferedReader streamReader;
        streamReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String response;
        try {
            StringBuilder responseBuilder = new StringBuilder();

            String line;

            while((line = streamReader.readLine()) != null) {
                responseBuilder.append(line).append('\n');
            }

            response = responseBuilder.toString();
        } finally {
            streamReader.close();
        }

        if (log.isDebugEnabled()){
            log.debug(response);
        }

        String sCS = response;
        String sCSToken = "";
        if(sCS.contains("$CS=")) {
            sCSToken = sCS.substring(sCS.indexOf("$CS="));
        }

        if(!sCSToken.isEmpty())
        {
            if(sCSToken.indexOf('?') >= 0) {
                sCSToken = sCSToken.substring(4, sCSToken.indexOf('?'));
            } else if(sCSToken.indexOf('>') >= 0) {
                sCSToken = sCSToken.substring(4, sCSToken.indexOf('>'));
            }
        }

         csToken = sCSToken;

         lastResponse = response;
    }

    /**
     * Joins only the cookies named orasso or JSESSIONID, or APP- or OHS- followed by host, '-' and
     * port, as "k=v; k2=v2", then drops the trailing "; ". For example, host "h" and port 80
     * accept "APP-h-80". Order follows the map's iteration, and an empty string is returned when
     * nothing matches.
     */
    private String buildCookieHeader()
    {
        StringBuilder cookieBuilder = new StringBuilder();
        for(Iterator<Map.Entry<String, String>> it = cookies.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, String> cookieEntry = it.next();
            String key = cookieEntry.getKey();
            String value = cookieEntry.getValue();
            if("orasso".equals(key) || "JSESSIONID".equals(key) || key.equals("APP-" + host + '-' + port) || key.equals("OHS-" + host + '-' + port)) {
                cookieBuilder.append(key).append('=').append(value).append("; ");
            }
        }

        return cookieBuilder.length() == 0 ? "" : cookieBuilder.substring(0, cookieBuilder.length() - 2);
    }

    /**
     * Returns the text between the first double quote after "action=" and the next '?'. For
     * example, "<form action=\"/files/x?y\">" gives "/files/x". It returns null when no such
     * quoted part exists. If "action=" is missing, the search starts at the beginning of page.
     */
    public static String parseActionUrl(String page)
    {
        String urlName = null;
        int actionStart = page.indexOf("action=");
        int httpStart = page.indexOf('"', actionStart);
        int httpEnd = page.indexOf('?', httpStart + 1);
        if(httpStart > 0 && httpEnd > httpStart)
            urlName = page.substring(httpStart + 1, httpEnd);
        return urlName;
    }
}
