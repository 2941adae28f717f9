package com.zendara.selfcares.host;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The stub server of stubs/server, in a JVM of its own (TLS inside Robolectric's JVM can't serve while Conscrypt
 * is its first provider). Started once when nothing listens yet (.ci/run and stubs/start start it before).
 */
public final class StubServer {
  private static Process process;

  private StubServer() {}

  public static synchronized void ensureRunning() throws Exception {
    if (listening(80) && listening(443)) return;
    File jar = new File(System.getProperty("stub.server.jar"));
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    process = new ProcessBuilder(java, "-jar", jar.getPath()).redirectErrorStream(true)
        .redirectOutput(new File(System.getProperty("stub.server.log"))).start();
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    for (int i = 0; i < 300 && !(listening(80) && listening(443)); i++) Thread.sleep(100);
    if (!listening(443)) throw new IllegalStateException("stub server did not start: see stub-server.log");
  }

  /** Back to the seeded state of the data file. */
  public static void reset() throws Exception {
    ensureRunning();
    call("POST", "/stub/reset", "{}");
  }

  /** A call to the stand-ins' own endpoints on stubs.example (an OTP read-back, the remote config, a second chat party). */
  public static String call(String method, String path, String json) throws IOException {
    HttpURLConnection c = (HttpURLConnection) new URL("http://stubs.example" + path).openConnection();
    c.setRequestMethod(method);
    if (json != null) {
      c.setDoOutput(true);
      c.setRequestProperty("Content-Type", "application/json");
      try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
    }
    try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
      return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static boolean listening(int port) {
    try (Socket s = new Socket()) {
      s.connect(new InetSocketAddress("127.0.0.1", port), 300);
      return true;
    } catch (IOException e) {
      return false;
    }
  }
}
