/*
 * Maps an HTTP or WebDAV status code to its standard reason phrase through a single switch; a code
 * with no case gets the empty string, never null.
 */
package app.editor;

/** The reason phrases of HTTP and WebDAV status codes. */
public final class HttpStatusText {

  private HttpStatusText() {
  }

  /** The phrase for the code, e.g. "Not Found" for 404; "" for a code without one. */
  public static String textOf(final int code) {
    // Only the codes listed have a phrase; for example 418 or 299 falls through to the default.
    switch (code) {
      case 100: return "Continue";
      case 200: return "OK";
      case 201: return "Created";
      case 202: return "Accepted";
      case 204: return "No Content";
      case 206: return "Partial Content";
      // 207, 422, 423, 424 and 507 are the WebDAV codes; the rest are plain HTTP.
      case 207: return "Multi-Status";
      case 301: return "Moved Permanently";
      case 302: return "Found";
      case 303: return "See Other";
      case 304: return "Not Modified";
      case 307: return "Temporary Redirect";
      case 308: return "Permanent Redirect";
      case 400: return "Bad Request";
      case 401: return "Unauthorized";
      case 403: return "Forbidden";
      case 404: return "Not Found";
      case 405: return "Method Not Allowed";
      case 407: return "Proxy Authentication Required";
      case 408: return "Request Timeout";
      case 409: return "Conflict";
      case 410: return "Gone";
      case 411: return "Length Required";
      case 412: return "Precondition Failed";
      case 413: return "Payload Too Large";
      case 415: return "Unsupported Media Type";
      case 422: return "Unprocessable Entity";
      case 423: return "Locked";
      case 424: return "Failed Dependency";
      case 500: return "Internal Server Error";
      case 501: return "Not Implemented";
      case 502: return "Bad Gateway";
      case 503: return "Service Unavailable";
      case 504: return "Gateway Timeout";
      case 507: return "Insufficient Storage";
      // Returning "" rather than null lets a caller append the result to a status line without a
      // check.
      default: return "";
    }
  }
}
