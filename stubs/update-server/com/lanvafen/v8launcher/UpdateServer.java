// Stand-in for the update server that utils.AppConfig.getUpgradeUrl() names: it answers
// GET /api/ilaucherclient/upgrade/ from the release in a properties file (release.properties
// beside this file by default), saying whether the asked version_code is the latest; without a
// release file it drops the connection unanswered. Runs on 127.0.0.1:80; the JVM's hosts file
// points the code's host name there.
package com.lanvafen.v8launcher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateServer {
  public static final Path DEFAULT_RELEASE = Paths.get("stubs/update-server/release.properties");
  /** The query of each request, oldest first. */
  public static List<String> requests;

  /**
   * Starts the server once per JVM (Robolectric may load this class more than once, so the
   * server's state is kept in the system properties) and makes it serve the given release file.
   */
  @SuppressWarnings("unchecked")
  public static synchronized void start(Path releaseFile) throws IOException {
    Object[] shared = (Object[]) System.getProperties().get(UpdateServer.class.getName());
    if (shared == null) {
      AtomicReference<Path> release = new AtomicReference<>();
      List<String> asked = Collections.synchronizedList(new ArrayList<>());
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
      server.createContext("/api/ilaucherclient/upgrade/", exchange -> answer(exchange, release.get(), asked));
      server.start();
      shared = new Object[] {release, asked};
      System.getProperties().put(UpdateServer.class.getName(), shared);
    }
    ((AtomicReference<Path>) shared[0]).set(releaseFile);
    requests = (List<String>) shared[1];
    requests.clear();
  }

  private static void answer(HttpExchange exchange, Path release, List<String> asked) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    asked.add(query);
    byte[] body;
    int status = 200;
    try {
      Properties props = new Properties();
      try (Reader in = Files.newBufferedReader(release, StandardCharsets.UTF_8)) {
        props.load(in);
      }
      int latest = Integer.parseInt(props.getProperty("version_code"));
      JSONObject data = new JSONObject();
      data.put("is_latest", askedVersion(query) >= latest);
      data.put("version_code", latest);
      data.put("version_name", props.getProperty("version_name"));
      data.put("apk", props.getProperty("apk"));
      data.put("upgrade_info", props.getProperty("upgrade_info"));
      body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    } catch (JSONException | RuntimeException e) {
      status = 400;
      body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static int askedVersion(String query) {
    for (String pair : query == null ? new String[0] : query.split("&")) {
      if (pair.startsWith("version_code=")) {
        return Integer.parseInt(pair.substring("version_code=".length()));
      }
    }
    throw new IllegalArgumentException("version_code is missing");
  }
}
