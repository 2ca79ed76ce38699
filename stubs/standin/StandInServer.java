/*
 * Stand-in server for local runs and tests, not part of the library. It plays two outside servers
 * over plain HTTP and over HTTPS (key and certificate for localhost in stubs/localhost.p12):
 * - a SiteMinder form login, a sign-in service, kept plain: POST /login.fcc?TARGET=... with USER and
 *   PASSWORD of a known account answers 302 to TARGET with a new FORMCRED cookie; a later request
 *   carrying that FORMCRED gets a new SMSESSION cookie;
 * - the duplicate-check servlet: POST /memsvc/dupcheck with uid and email answers header
 *   check_result 1 (no such uid), 2 (uid and email match) or 3 (uid matches, email does not), or
 *   check_error when either is missing.
 * Every other request gets a short page naming the request. Accounts come from stubs/accounts.txt,
 * one "userID email password" per line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
  public static final String LOGIN_PATH = "/login.fcc";
  public static final String DUPCHECK_PATH = "/memsvc/dupcheck";
  public static final String KEYSTORE = "stubs/localhost.p12";
  public static final String KEYSTORE_PASSWORD = "changeit";
  public static final String ACCOUNTS = "stubs/accounts.txt";

  private final List<String[]> accounts = new ArrayList<>();
  private final Set<String> formCreds = ConcurrentHashMap.newKeySet();
  private final SecureRandom random = new SecureRandom();
  private HttpServer http;
  private HttpsServer https;

  /** Starts both listeners; a port of 0 takes a free one. */
  public static StandInServer start(int httpPort, int httpsPort) throws Exception {
    StandInServer server = new StandInServer();
    for (String line : Files.readAllLines(Paths.get(ACCOUNTS))) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length == 3 && !line.startsWith("#")) {
        server.accounts.add(fields);
      }
    }
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(KEYSTORE)) {
      keys.load(in, KEYSTORE_PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(kmf.getKeyManagers(), null, null);

    server.http = HttpServer.create(new InetSocketAddress(httpPort), 50);
    server.https = HttpsServer.create(new InetSocketAddress(httpsPort), 50);
    server.https.setHttpsConfigurator(new HttpsConfigurator(tls));
    for (HttpServer s : new HttpServer[] {server.http, server.https}) {
      s.createContext("/", server::handle);
      s.start();
    }
    return server;
  }

  public int httpPort() {
    return http.getAddress().getPort();
  }

  public int httpsPort() {
    return https.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
    https.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String method = ex.getRequestMethod();
      String path = ex.getRequestURI().getPath();
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      Map<String, String> form = parse(body);
      if (method.equals("POST") && path.equals(DUPCHECK_PATH)) {
        dupCheck(ex, form.get("uid"), form.get("email"));
      } else if (method.equals("POST") && path.equals(LOGIN_PATH)) {
        login(ex, form.get("USER"), form.get("PASSWORD"));
      } else {
        String cred = cookie(ex, "FORMCRED");
        if (cred != null && formCreds.remove(cred)) {
          ex.getResponseHeaders().add("Set-Cookie", "SMSESSION=" + token() + "; path=/");
        }
        respond(ex, 200, method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body) + "\n");
      }
    } finally {
      ex.close();
    }
  }

  private void login(HttpExchange ex, String user, String password) throws IOException {
    for (String[] account : accounts) {
      if (account[0].equals(user) && account[2].equals(password)) {
        String cred = token();
        formCreds.add(cred);
        String target = parse(ex.getRequestURI().getRawQuery()).get("TARGET");
        ex.getResponseHeaders().add("Location", target == null ? "/" : target);
        ex.getResponseHeaders().add("Set-Cookie", "FORMCRED=" + cred + "; path=/");
        ex.sendResponseHeaders(302, -1);
        return;
      }
    }
    respond(ex, 200, "Login failed: unknown user or wrong password\n");
  }

  private void dupCheck(HttpExchange ex, String uid, String email) throws IOException {
    if (uid == null || uid.isEmpty() || email == null || email.isEmpty()) {
      ex.getResponseHeaders().add("check_error", "uid and email are required");
    } else {
      int result = 1;
      for (String[] account : accounts) {
        if (account[0].equals(uid)) {
          result = account[1].equalsIgnoreCase(email) ? 2 : 3;
        }
      }
      ex.getResponseHeaders().add("check_result", String.valueOf(result));
    }
    ex.sendResponseHeaders(200, -1);
  }

  private static void respond(HttpExchange ex, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
    if (ex.getRequestMethod().equals("HEAD")) {
      ex.sendResponseHeaders(status, -1);
      return;
    }
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static String cookie(HttpExchange ex, String name) {
    for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
      for (String pair : header.split(";")) {
        String[] nv = pair.trim().split("=", 2);
        if (nv.length == 2 && nv[0].equals(name)) {
          return nv[1];
        }
      }
    }
    return null;
  }

  private static Map<String, String> parse(String encoded) {
    Map<String, String> params = new HashMap<>();
    if (encoded != null) {
      for (String pair : encoded.split("&")) {
        String[] nv = pair.split("=", 2);
        if (!nv[0].isEmpty()) {
          params.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                     nv.length == 2 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : "");
        }
      }
    }
    return params;
  }

  private String token() {
    return new BigInteger(128, random).toString(16);
  }

  /** java standin.StandInServer [httpPort httpsPort], from the project root; defaults 18080 and 18443. */
  public static void main(String[] args) throws Exception {
    int httpPort = args.length > 1 ? Integer.parseInt(args[0]) : 18080;
    int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 18443;
    StandInServer server = start(httpPort, httpsPort);
    System.out.println("stand-in listening on http://localhost:" + server.httpPort()
                       + "/ and https://localhost:" + server.httpsPort() + "/");
  }
}
