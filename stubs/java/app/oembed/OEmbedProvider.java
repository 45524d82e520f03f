/*
 * Runs one HTTP server in which a single root handler passes each exchange to answer, which
 * dispatches by path. For /oembed, describe builds the field map and json or xml writes it. For
 * /thumbnail and /photo, picture draws a PNG. For /player, answer returns a short page. The
 * handler closes the exchange in a finally, whether answer returns or throws.
 */
package app.oembed;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for an oEmbed provider, the outside service a media site runs (e.g. a video site's
 * {@code /oembed} endpoint) that tells how to embed a page of it. It answers on loopback, from the
 * address it is asked about: an image address (.png, .jpg, .gif) is a photo, one whose path holds
 * "watch", "video" or ".mp4" a video, one holding "status" or "post" rich content, any other a
 * link; the title is the address's last path segment, the provider its host. It serves the
 * thumbnails, photos and player pages it names too. Format json (default) or xml, as the format
 * parameter or the endpoint's ".xml"/".json" suffix says; maxwidth and maxheight are honoured.
 * Point the editor at it in its config:
 * {@code <mediaSettings><multimedia><services><service endpoint="http://127.0.0.1:PORT/oembed" scheme="*"/>}.
 * Run: {@code java app.oembed.OEmbedProvider [port]} (8789 when none is given).
 */
public final class OEmbedProvider {
  private final HttpServer server;

  private OEmbedProvider(final HttpServer server) {
    this.server = server;
  }

  /** Starts answering on 127.0.0.1 at the port (0: any free port). */
  public static OEmbedProvider start(final int port) throws IOException {
    // Binds only the loopback address, unlike a public provider; every address this server names
    // in a response also points back to this port.
    final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    final OEmbedProvider provider = new OEmbedProvider(server);
    server.createContext("/", exchange -> {
      try {
        provider.answer(exchange);
      } finally {
        exchange.close();
      }
    });
    server.start();
    return provider;
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  /** The endpoint address to configure. */
  public String getEndpoint() {
    return "http://127.0.0.1:" + getPort() + "/oembed";
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(final String[] args) throws IOException {
    final OEmbedProvider provider = start(args.length > 0 ? Integer.parseInt(args[0]) : 8789);
    System.out.println("oEmbed provider stand-in at " + provider.getEndpoint());
  }

  private void answer(final HttpExchange exchange) throws IOException {
    final String path = exchange.getRequestURI().getPath();
    final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
    final String url = query.get("url");
    if (path.startsWith("/oembed")) {
      final String format = query.containsKey("format") ? query.get("format") : path.endsWith(".xml") ? "xml" : "json";
      if (!"json".equals(format) && !"xml".equals(format)) {
        send(exchange, 501, "text/plain", "Format not supported".getBytes(StandardCharsets.UTF_8));
        return;
      }
      final URI page = parse(url);
      // An address is answered whenever it parses and has a host; the 404 that oEmbed gives for a
      // page the provider cannot describe is sent here only when url is missing, cannot be parsed
      // or has no host.
      if (page == null || page.getHost() == null) {
        send(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
        return;
      }
      final Map<String, Object> fields = describe(page, url, intOr(query.get("maxwidth"), 0), intOr(query.get("maxheight"), 0));
      if ("json".equals(format)) {
        send(exchange, 200, "application/json; charset=utf-8", json(fields).getBytes(StandardCharsets.UTF_8));
      } else {
        send(exchange, 200, "text/xml; charset=utf-8", xml(fields).getBytes(StandardCharsets.UTF_8));
      }
    } else if (path.startsWith("/thumbnail") || path.startsWith("/photo")) {
      send(exchange, 200, "image/png", picture(url, intOr(query.get("w"), 480), intOr(query.get("h"), 360)));
    } else if (path.startsWith("/player")) {
      send(exchange, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><title>Player</title><p>Playing "
          + escape(String.valueOf(url)) + "</p>").getBytes(StandardCharsets.UTF_8));
    } else {
      send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }
  }

  /** The oEmbed fields for the page, in the order they are written. */
  private Map<String, Object> describe(final URI page, final String url, final int maxWidth, final int maxHeight) {
    final String lower = page.getPath() == null ? "" : page.getPath().toLowerCase(Locale.ENGLISH);
    final String type = lower.matches(".*\\.(png|jpe?g|gif)$") ? "photo"
        : lower.contains("watch") || lower.contains("video") || lower.endsWith(".mp4") ? "video"
        : lower.contains("status") || lower.contains("post") ? "rich" : "link";
    final String[] segments = lower.isEmpty() ? new String[0] : page.getPath().split("/");
    final String title = segments.length == 0 || segments[segments.length - 1].isEmpty() ? page.getHost()
        : segments[segments.length - 1];
    int width = "photo".equals(type) ? 400 : "rich".equals(type) ? 500 : 640;
    int height = "photo".equals(type) ? 300 : "rich".equals(type) ? 200 : 360;
    if (maxWidth > 0 && width > maxWidth) {
      height = height * maxWidth / width;
      width = maxWidth;
    }
    if (maxHeight > 0 && height > maxHeight) {
      width = width * maxHeight / height;
      height = maxHeight;
    }
    final String base = "http://127.0.0.1:" + getPort();
    final String encoded = URLEncoder.encode(url, StandardCharsets.UTF_8);
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    fields.put("version", "1.0");
    fields.put("type", type);
    fields.put("title", title);
    fields.put("provider_name", page.getHost());
    fields.put("provider_url", page.getScheme() + "://" + page.getHost() + "/");
    // cache_age is a fixed 3600 seconds for every page here, while a real provider may suggest its
    // own or leave this optional field out.
    fields.put("cache_age", Integer.valueOf(3600));
    if ("photo".equals(type)) {
      fields.put("url", base + "/photo.png?w=" + width + "&h=" + height + "&url=" + encoded);
    }
    if ("video".equals(type)) {
      fields.put("html", "<iframe width=\"" + width + "\" height=\"" + height + "\" src=\"//127.0.0.1:" + getPort()
          + "/player?url=" + encoded + "\" frameborder=\"0\" allowfullscreen></iframe>");
    }
    if ("rich".equals(type)) {
      fields.put("html", "<blockquote><p>" + escape(title) + "</p>&mdash; " + escape(page.getHost()) + "</blockquote>");
    }
    if (!"link".equals(type)) {
      fields.put("width", Integer.valueOf(width));
      fields.put("height", Integer.valueOf(height));
    }
    if (!"photo".equals(type)) {
      fields.put("thumbnail_url", base + "/thumbnail.png?w=480&h=360&url=" + encoded);
      fields.put("thumbnail_width", Integer.valueOf(480));
      fields.put("thumbnail_height", Integer.valueOf(360));
    }
    return fields;
  }

  /** A picture naming the address: a gradient with the address's host and path written on it. */
  private static byte[] picture(final String url, final int width, final int height) throws IOException {
    final BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
    final Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setPaint(new GradientPaint(0, 0, new Color(40, 70, 120), width, height, new Color(120, 160, 200)));
    g.fillRect(0, 0, width, height);
    g.setColor(Color.WHITE);
    g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, height / 12)));
    final URI page = parse(url);
    g.drawString(page == null || page.getHost() == null ? String.valueOf(url) : page.getHost(), 10, height / 2);
    g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(9, height / 18)));
    g.drawString(page == null || page.getPath() == null ? "" : page.getPath(), 10, height / 2 + height / 10);
    g.dispose();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  private static String json(final Map<String, Object> fields) {
    final StringBuilder out = new StringBuilder("{");
    for (final Map.Entry<String, Object> field : fields.entrySet()) {
      out.append(out.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":");
      if (field.getValue() instanceof Integer) {
        out.append(field.getValue());
      } else {
        out.append('"').append(field.getValue().toString().replace("\\", "\\\\").replace("\"", "\\\"")
            .replace("/", "\\/")).append('"');
      }
    }
    return out.append('}').toString();
  }

  private static String xml(final Map<String, Object> fields) {
    final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\n<oembed>\n");
    for (final Map.Entry<String, Object> field : fields.entrySet()) {
      out.append("  <").append(field.getKey()).append('>').append(escape(field.getValue().toString()))
          .append("</").append(field.getKey()).append(">\n");
    }
    return out.append("</oembed>\n").toString();
  }

  private static void send(final HttpExchange exchange, final int status, final String type, final byte[] body)
      throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static Map<String, String> query(final String raw) {
    final Map<String, String> map = new LinkedHashMap<String, String>();
    if (raw != null) {
      for (final String pair : raw.split("&")) {
        final int eq = pair.indexOf('=');
        if (eq > 0) {
          map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
              URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    return map;
  }

  private static URI parse(final String url) {
    try {
      return url == null ? null : new URI(url.trim());
    } catch (java.net.URISyntaxException e) {
      return null;
    }
  }

  private static int intOr(final String text, final int fallback) {
    try {
      return text == null ? fallback : Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return fallback;
    }
  }

  private static String escape(final String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
