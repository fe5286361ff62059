// StandInServer.java - a stand-in for the NatureQuest app's backend, for tests and local runs.
// Written from what the app's client code sends and parses. It answers from its own state
// (accounts, tokens, synced data, ratings) and from the data folder (stubs/server-data).
// It is an HTTP proxy on 127.0.0.1: requests carry the full URL (absolute form) and are
// served by path, whatever the host; CONNECT is answered and the tunnel is served over TLS
// with a certificate it makes itself (keytool), so https URLs (OSM map tiles, https API
// hosts) work too. JDK only.
package standin;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.net.ssl.*;

public final class StandInServer {
  static final String HOST = "http://app.questservice.example";
  private static final String PASS = "changeit";
  private static Path tlsDir;
  private static SSLContext serverTls;

  private final ServerSocket server;
  private final Path data, www;
  private volatile String version;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "standin");
    t.setDaemon(true);
    return t;
  });
  private final Set<Socket> open = ConcurrentHashMap.newKeySet();
  private final Map<String, Boolean> overTls = new ConcurrentHashMap<>(); // path -> its last request came over TLS
  private final SecureRandom random = new SecureRandom();

  // state
  private final Map<String, Map<String, Object>> users = new LinkedHashMap<>(); // by lower-case e-mail
  private final Map<String, String> tokens = new HashMap<>();                  // token -> e-mail
  private final Map<String, String> activations = new HashMap<>();            // code -> e-mail
  private final Map<String, String> links = new HashMap<>();                  // e-mail -> link
  private final Map<String, List<Object>> badges = new HashMap<>(), cards = new HashMap<>();
  private final Map<Integer, List<Integer>> ratings = new HashMap<>();
  private final Map<Integer, Integer> previewDownloads = new HashMap<>();
  // data
  private final Map<Integer, Mission> missions = new TreeMap<>();
  private final List<Object> startingPoints, cardList;

  static final class Mission {
    int id;
    String name, lang, code, previewCode;
    boolean published;
    Map<String, Object> json;
  }

  private StandInServer(int port, Path dataDir, String currentVersion) throws IOException {
    data = dataDir.toAbsolutePath().normalize();
    www = data.resolve("www");
    version = currentVersion;
    startingPoints = Json.arr(readJson("starting_points.json"));
    cardList = Json.arr(readJson("cards.json"));
    try (Stream<Path> files = Files.list(data.resolve("missions"))) {
      for (Path f : files.sorted().collect(Collectors.toList())) {
        if (f.toString().endsWith(".json")) loadMission(f);
      }
    }
    if (Files.exists(data.resolve("users.json"))) {
      for (Object o : Json.arr(readJson("users.json"))) {
        Map<String, Object> u = Json.obj(o);
        addUser((String) u.get("name"), (String) u.get("email"), (String) u.get("password"),
            Boolean.TRUE.equals(u.get("active")));
      }
    }
    server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    Thread t = new Thread(this::acceptLoop, "standin-accept");
    t.setDaemon(true);
    t.start();
  }

  /** Starts the stand-in on 127.0.0.1 (port 0 = any free port). */
  public static StandInServer start(int port, Path dataDir, String currentVersion) throws IOException {
    return new StandInServer(port, dataDir, currentVersion);
  }

  public int port() { return server.getLocalPort(); }

  public void setCurrentVersion(String v) { version = v; }

  public void stop() {
    try { server.close(); } catch (IOException ignored) { }
    for (Socket s : open) { try { s.close(); } catch (IOException ignored) { } }
    pool.shutdownNow();
  }

  /** Routes all http and https traffic of this JVM through the stand-in and trusts its certificate. */
  public void useAsProxy() {
    String p = String.valueOf(port());
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", p);
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", p);
    System.setProperty("http.nonProxyHosts", "");
    Path trust = trustStore();
    System.setProperty("javax.net.ssl.trustStore", trust.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", PASS);
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    try { // the default SSL context may already exist; make it trust us as well
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(trust)) { ks.load(in, PASS.toCharArray()); }
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init(ks);
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(null, tmf.getTrustManagers(), null);
      SSLContext.setDefault(ctx);
      HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** The trust store (PKCS12, password "changeit") holding the stand-in's certificate. */
  public Path trustStore() { tls(); return tlsDir.resolve("trust.p12"); }

  /** The stand-in's certificate (PEM), e.g. to install on a device. */
  public Path certificate() { tls(); return tlsDir.resolve("standin.pem"); }

  /** Whether the last request for that path came over TLS (https), or null if none came. */
  public Boolean lastOverTls(String path) { return overTls.get(path); }

  /** The activation link written to the log for that e-mail, or null. */
  public synchronized String activationLink(String email) {
    return email == null ? null : links.get(email.trim().toLowerCase(Locale.ROOT));
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    Path dir = Paths.get(args.length > 1 ? args[1] : "stubs/server-data");
    StandInServer s = start(port, dir, args.length > 2 ? args[2] : "1.0");
    int p = s.port();
    System.out.println("Stand-in server (an HTTP proxy) on 127.0.0.1:" + p + ", data " + dir.toAbsolutePath()
        + "\n  emulator: emulator -avd <name> -http-proxy http://127.0.0.1:" + p
        + "\n  device:   adb reverse tcp:" + p + " tcp:" + p + ", then Wi-Fi proxy 127.0.0.1:" + p
        + "\n  curl:     curl -x http://127.0.0.1:" + p + " " + HOST + "/api/force_update"
        + "\n  https (the app's API, map tiles) needs its certificate " + s.certificate() + " (install it on the device)");
    Thread.currentThread().join();
  }

  // ------------------------------------------------------------------ data

  private Object readJson(String rel) throws IOException {
    return Json.parse(new String(Files.readAllBytes(data.resolve(rel)), StandardCharsets.UTF_8));
  }

  /** A mission file holds both languages: "ids" {en,si}; any {"en":..,"si":..} object is a translated text. */
  private void loadMission(Path f) throws IOException {
    Map<String, Object> src = Json.obj(Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
    String name = f.getFileName().toString().replace(".json", "");
    for (Map.Entry<String, Object> e : Json.obj(src.get("ids")).entrySet()) {
      Mission m = new Mission();
      m.id = ((Number) e.getValue()).intValue();
      m.lang = e.getKey();
      m.name = name;
      Map<String, Object> j = Json.obj(localize(src, m.lang));
      j.remove("ids");
      m.previewCode = (String) j.remove("preview_code");
      m.code = (String) j.getOrDefault("unique_id", "");
      Map<String, Object> out = new LinkedHashMap<>();
      out.put("id", (long) m.id);
      out.put("lang", m.lang);
      out.put("unique_id", m.code);
      out.put("private", m.code.isEmpty() ? 0L : 1L);
      out.putAll(j);
      String stamp = (String) out.getOrDefault("updated_at", "2024-05-01 10:00:00");
      out.putIfAbsent("created_at", stamp);
      out.putIfAbsent("updated_at", stamp);
      if (out.containsKey("description")) out.putIfAbsent("desc", out.get("description"));
      List<Object> points = Json.arr(out.getOrDefault("points", new ArrayList<>()));
      for (int i = 0; i < points.size(); i++) {
        Map<String, Object> p = Json.obj(points.get(i));
        long sid = m.id * 100L + i + 1;
        Map<String, Object> q = new LinkedHashMap<>();
        q.put("id", sid);
        q.put("mission_id", String.valueOf(m.id));
        q.putAll(p);
        q.putIfAbsent("created_at", stamp);
        q.putIfAbsent("updated_at", stamp);
        List<Object> photos = Json.arr(q.getOrDefault("photos", new ArrayList<>()));
        for (int k = 0; k < photos.size(); k++) {
          Json.obj(Json.obj(photos.get(k)).get("photo")).putIfAbsent("photo_id", sid * 10 + k + 1);
        }
        List<Object> games = Json.arr(q.getOrDefault("challenge", new ArrayList<>()));
        for (int k = 0; k < games.size(); k++) {
          Map<String, Object> g = new LinkedHashMap<>();
          g.put("id", sid * 10 + k + 1);
          g.put("sortorder", (long) k + 1);
          g.putAll(Json.obj(games.get(k)));
          g.putIfAbsent("created_at", stamp);
          g.putIfAbsent("updated_at", stamp);
          games.set(k, g);
        }
        points.set(i, q);
      }
      m.json = out;
      Object pub = out.get("published_at");
      m.published = pub != null && !pub.toString().isEmpty() && m.code.isEmpty() && m.previewCode == null;
      missions.put(m.id, m);
    }
  }

  private static Object localize(Object o, String lang) {
    if (o instanceof Map) {
      Map<String, Object> m = Json.obj(o);
      if (m.size() == 2 && m.containsKey("en") && m.containsKey("si")) return localize(m.get(lang), lang);
      Map<String, Object> r = new LinkedHashMap<>();
      m.forEach((k, v) -> r.put(k, localize(v, lang)));
      return r;
    }
    if (o instanceof List) {
      List<Object> r = new ArrayList<>();
      for (Object v : Json.arr(o)) r.add(localize(v, lang));
      return r;
    }
    return o;
  }

  private synchronized void addUser(String name, String email, String password, boolean active) {
    Map<String, Object> u = map("name", name, "email", email, "password", password, "active", active);
    String key = email.toLowerCase(Locale.ROOT);
    users.put(key, u);
    if (!active) {
      String code = newToken(16);
      activations.put(code, key);
      String link = HOST + "/api/auth/activate/" + code;
      links.put(key, link);
      System.out.println("[stand-in] activation link for " + email + ": " + link);
    }
  }

  private String newToken(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(String.format("%02x", x));
    return sb.toString();
  }

  // ------------------------------------------------------------------ network

  private void acceptLoop() {
    while (!server.isClosed()) {
      try {
        Socket s = server.accept();
        open.add(s);
        pool.execute(() -> {
          try { serve(s); } catch (Exception ignored) { } finally {
            open.remove(s);
            try { s.close(); } catch (IOException ignored) { }
          }
        });
      } catch (Exception e) {
        if (server.isClosed()) return;
      }
    }
  }

  static final class Req {
    String method, path, query = "", host = "";
    Map<String, String> headers = new HashMap<>();
    byte[] body = new byte[0];
    boolean tls;

    String header(String n) { return headers.getOrDefault(n, ""); }

    String text() { return new String(body, StandardCharsets.UTF_8); }
  }

  static final class Resp {
    int status = 200;
    String type = "application/json";
    byte[] body = new byte[0];
    Map<String, String> headers = new LinkedHashMap<>();

    Resp(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
  }

  private void serve(Socket raw) throws Exception {
    raw.setSoTimeout(120_000);
    Socket s = raw;
    InputStream in = new BufferedInputStream(s.getInputStream());
    OutputStream out = s.getOutputStream();
    boolean tls = false;
    while (true) {
      String line = readLine(in);
      if (line == null) return;
      if (line.isEmpty()) continue;
      String[] parts = line.split(" ");
      if (parts.length < 3) return;
      Req r = new Req();
      r.method = parts[0].toUpperCase(Locale.ROOT);
      r.tls = tls;
      String h;
      while ((h = readLine(in)) != null && !h.isEmpty()) {
        int c = h.indexOf(':');
        if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
      }
      if (r.method.equals("CONNECT")) {
        if (tls) return;
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        String host = parts[1].replaceAll(":\\d+$", "");
        SSLSocket ssl = (SSLSocket) tls().getSocketFactory().createSocket(raw, host, raw.getPort(), true);
        ssl.setUseClientMode(false);
        ssl.startHandshake();
        s = ssl;
        in = new BufferedInputStream(ssl.getInputStream());
        out = ssl.getOutputStream();
        tls = true;
        continue;
      }
      String target = parts[1];
      r.host = r.header("host");
      if (target.startsWith("http://") || target.startsWith("https://")) {
        URI u = URI.create(target);
        r.host = u.getHost();
        target = u.getRawPath() + (u.getRawQuery() != null ? "?" + u.getRawQuery() : "");
      }
      int q = target.indexOf('?');
      r.path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
      if (q >= 0) r.query = target.substring(q + 1);
      overTls.put(r.path, tls);
      r.body = readBody(in, r);
      Resp resp;
      try {
        resp = handle(r);
      } catch (Exception e) {
        e.printStackTrace();
        resp = json(500, map("status", 4, "message", "server error: " + e));
      }
      boolean close = "close".equalsIgnoreCase(r.header("connection")) || parts[2].equals("HTTP/1.0");
      StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(resp.status).append(' ')
          .append(reason(resp.status)).append("\r\n");
      sb.append("Content-Type: ").append(resp.type).append("\r\n");
      sb.append("Content-Length: ").append(resp.body.length).append("\r\n");
      resp.headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append("\r\n"));
      sb.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
      out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
      if (!r.method.equals("HEAD")) out.write(resp.body);
      out.flush();
      System.out.println("[stand-in] " + r.method + " " + (r.tls ? "https://" : "http://") + r.host
          + r.path + (r.query.isEmpty() ? "" : "?" + r.query) + " -> " + resp.status);
      if (close) return;
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1) {
      if (c == '\n') break;
      if (c != '\r') b.write(c);
    }
    if (c == -1 && b.size() == 0) return null;
    return b.toString("UTF-8");
  }

  private static byte[] readBody(InputStream in, Req r) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    if (r.header("transfer-encoding").toLowerCase(Locale.ROOT).contains("chunked")) {
      while (true) {
        String size = readLine(in);
        int n = Integer.parseInt(size.split(";")[0].trim(), 16);
        if (n == 0) {
          while (!readLine(in).isEmpty()) { } // trailers
          break;
        }
        b.write(in.readNBytes(n));
        readLine(in);
      }
    } else if (!r.header("content-length").isEmpty()) {
      b.write(in.readNBytes(Integer.parseInt(r.header("content-length"))));
    }
    return b.toByteArray();
  }

  private static String reason(int s) {
    return s == 200 ? "OK" : s == 302 ? "Found" : s == 401 ? "Unauthorized" : s == 404 ? "Not Found"
        : s == 422 ? "Unprocessable Entity" : s < 500 ? "Bad Request" : "Server Error";
  }

  // ------------------------------------------------------------------ TLS

  static synchronized SSLContext tls() {
    if (serverTls != null) return serverTls;
    try {
      Path dir = Paths.get(System.getProperty("standin.tlsDir",
          System.getProperty("java.io.tmpdir") + "/standin-tls-v2-" + System.getProperty("user.name")));
      if (!Files.exists(dir.resolve("trust.p12"))) {
        Path tmp = Files.createTempDirectory("standin-tls");
        String kt = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        String ks = tmp.resolve("server.p12").toString(), pem = tmp.resolve("standin.pem").toString();
        run(kt, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1",
            "-dname", "CN=NatureQuest stand-in server", "-validity", "3650",
            "-ext", "SAN=dns:a.tile.openstreetmap.org,dns:b.tile.openstreetmap.org,"
                + "dns:c.tile.openstreetmap.org,dns:tile.openstreetmap.org,"
                + "dns:app.questservice.example,dns:www.questservice.example,"
                + "dns:localhost,ip:127.0.0.1",
            "-keystore", ks, "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);
        run(kt, "-exportcert", "-rfc", "-alias", "standin", "-keystore", ks, "-storetype", "PKCS12",
            "-storepass", PASS, "-file", pem);
        run(kt, "-importcert", "-noprompt", "-alias", "standin", "-file", pem,
            "-keystore", tmp.resolve("trust.p12").toString(), "-storetype", "PKCS12", "-storepass", PASS);
        Files.createDirectories(dir.getParent());
        try {
          Files.move(tmp, dir, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException raced) { // another JVM made it first, or the directory exists
          if (!Files.exists(dir.resolve("trust.p12"))) dir = tmp;
        }
      }
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(dir.resolve("server.p12"))) { ks.load(in, PASS.toCharArray()); }
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(ks, PASS.toCharArray());
      SSLContext ctx = SSLContext.getInstance("TLS");
      ctx.init(kmf.getKeyManagers(), null, null);
      tlsDir = dir;
      serverTls = ctx;
      return ctx;
    } catch (Exception e) {
      throw new IllegalStateException("stand-in TLS setup failed", e);
    }
  }

  private static void run(String... cmd) throws IOException, InterruptedException {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + ": " + out);
  }

  // ------------------------------------------------------------------ responses

  static Map<String, Object> map(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Resp json(int status, Object o) {
    return new Resp(status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
  }

  static Resp html(int status, String title, String body) {
    String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
        + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>"
        + esc(title) + "</h1>\n" + body + "\n</body></html>";
    return new Resp(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
  }

  static String esc(Object o) {
    return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static Map<String, String> form(Req r) throws UnsupportedEncodingException {
    Map<String, String> f = new HashMap<>();
    String t = r.text().trim();
    if (t.startsWith("{")) { // JSON body (convenient for curl); the app sends forms
      Json.obj(Json.parse(t)).forEach((k, v) -> f.put(k, v instanceof String ? (String) v : Json.write(v)));
      return f;
    }
    for (String kv : (t + "&" + r.query).split("&")) {
      if (kv.isEmpty()) continue;
      int e = kv.indexOf('=');
      String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8");
      f.putIfAbsent(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
    }
    return f;
  }

  private static Integer intOf(String s) {
    try { return Integer.valueOf(s.trim()); } catch (Exception e) { return null; }
  }

  // ------------------------------------------------------------------ routing

  Resp handle(Req r) throws Exception {
    String p = r.path;
    String[] seg = p.substring(1).split("/");
    String last = seg[seg.length - 1];
    if (p.matches("/\\d+/\\d+/\\d+\\.png")) return tile(seg);
    if (p.startsWith("/api/auth/activate/")) return activate(last);
    switch (p) {
      case "/api/force_update": return json(200, map("android", version));
      case "/api/auth/signup": return signup(form(r));
      case "/api/auth/login": return login(form(r));
      case "/api/auth/logout": return logout(r);
      case "/api/delete_user": return deleteUser(r);
      case "/api/password/create": return forgotten(form(r));
      case "/api/data": return r.method.equals("POST") ? putData(r) : getData(r);
      case "/api/winning_cards": return json(200, cardList);
      case "/api/rate_mission": return rate(form(r));
      case "/api/starting_points": return json(200, startingPoints);
      case "/api/missions": return missionList(null);
      default:
    }
    if (p.startsWith("/api/missions/")) return missionList(last);
    if (p.startsWith("/api/rate_mission_info/")) return rateInfo(intOf(last));
    if (p.startsWith("/api/mission/")) return missionJson(intOf(last), false);
    if (p.startsWith("/api/preview/mission/")) return missionJson(intOf(last), true);
    if (p.startsWith("/api/preview/downloaded/")) return previewDownloaded(intOf(last));
    if (p.matches("/zip/\\d+\\.zip")) return missionZip(intOf(last.replace(".zip", "")), false);
    if (p.matches("/preview/zip/\\d+\\.zip")) return missionZip(intOf(last.replace(".zip", "")), true);
    if (p.endsWith("/wrong_preview_code")) {
      return html(200, "Wrong code", "<p id=\"wrong_preview_code\">You entered a wrong preview code.</p>");
    }
    if (p.equals("/front/missions") || p.startsWith("/front/missions/")) return frontList(r, seg.length > 2 ? last : null);
    if (p.startsWith("/front/mission/")) return frontMission(intOf(last));
    if (p.startsWith("/front/mission_unique/")) return frontCode(last, false);
    if (p.startsWith("/front/preview/code/")) return frontCode(last, true);
    return file(p);
  }

  // ----- accounts

  private synchronized Resp signup(Map<String, String> f) {
    String name = f.getOrDefault("name", "").trim(), email = f.getOrDefault("email", "").trim();
    String pw = f.getOrDefault("password", "");
    if (users.containsKey(email.toLowerCase(Locale.ROOT))) {
      return json(422, map("status", 1, "message", "The email has already been taken."));
    }
    if (name.isEmpty() || !email.contains("@") || pw.length() < 6
        || !pw.equals(f.getOrDefault("password_confirmation", pw))) {
      return json(400, map("status", 2, "message", "name, email, password (6+) and a matching confirmation are required"));
    }
    addUser(name, email, pw, false);
    return json(200, map("status", 0, "message", "Registered. Check your e-mail to activate the account."));
  }

  private synchronized Resp activate(String code) {
    String email = activations.remove(code);
    if (email == null || !users.containsKey(email)) return html(404, "Unknown activation link", "<p>This link is not valid.</p>");
    users.get(email).put("active", true);
    links.remove(email);
    return html(200, "Account activated", "<p>The account " + esc(email) + " is active. You can log in in the app.</p>");
  }

  private synchronized Resp login(Map<String, String> f) {
    Map<String, Object> u = users.get(f.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT));
    if (u == null || !u.get("password").equals(f.getOrDefault("password", ""))) {
      return json(401, map("status", 2, "message", "Unauthorized"));
    }
    if (!Boolean.TRUE.equals(u.get("active"))) {
      return json(200, map("status", 1, "message", "The account is not activated yet."));
    }
    String token = newToken(24);
    tokens.put(token, ((String) u.get("email")).toLowerCase(Locale.ROOT));
    return json(200, map("status", 0, "access_token", token, "token_type", "Bearer", "username", u.get("name")));
  }

  /** The e-mail of the request's token (Authorization: Bearer), or null. */
  private synchronized String user(Req r) {
    String h = r.header("authorization");
    if (h.startsWith("Bearer ")) {
      String e = tokens.get(h.substring(7).trim());
      if (e != null && users.containsKey(e)) return e;
    }
    return null;
  }

  private static Resp unauthorized() { return json(401, map("status", 2, "message", "Unauthenticated.")); }

  private synchronized Resp logout(Req r) {
    if (user(r) == null) return unauthorized();
    tokens.remove(r.header("authorization").substring(7).trim());
    return json(200, map("status", 0, "message", "Successfully logged out"));
  }

  private synchronized Resp deleteUser(Req r) {
    String e = user(r);
    if (e == null) return unauthorized();
    users.remove(e);
    tokens.values().removeIf(e::equals);
    badges.remove(e);
    cards.remove(e);
    links.remove(e);
    return json(200, map("status", 0, "message", "User deleted"));
  }

  private synchronized Resp forgotten(Map<String, String> f) {
    String e = f.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
    if (!users.containsKey(e)) return json(200, map("status", 12, "message", "No user with this e-mail."));
    System.out.println("[stand-in] password reset mail for " + e);
    return json(200, map("status", 11, "message", "We have e-mailed your password reset link."));
  }

  // ----- sync and ratings

  private synchronized Resp putData(Req r) throws Exception {
    String e = user(r);
    if (e == null) return unauthorized();
    String d = form(r).get("data");
    if (d == null) return json(400, map("status", 2, "message", "form field data is required"));
    Map<String, Object> in = Json.obj(Json.parse(d));
    merge(badges.computeIfAbsent(e, k -> new ArrayList<>()), in.get("badges"), "mission_id");
    merge(cards.computeIfAbsent(e, k -> new ArrayList<>()), in.get("cards"), "card_id");
    return json(200, map("status", 0, "badges", badges.get(e).size(), "cards", cards.get(e).size()));
  }

  /** Adds items; an item with the same timestamp and id as a stored one replaces it. */
  private static void merge(List<Object> stored, Object incoming, String idKey) {
    if (!(incoming instanceof List)) return;
    for (Object o : Json.arr(incoming)) {
      Map<String, Object> item = Json.obj(o);
      if (!item.containsKey("timestamp")) continue;
      stored.removeIf(s -> String.valueOf(Json.obj(s).get("timestamp")).equals(String.valueOf(item.get("timestamp")))
          && String.valueOf(Json.obj(s).get(idKey)).equals(String.valueOf(item.get(idKey))));
      stored.add(item);
    }
  }

  private synchronized Resp getData(Req r) {
    String e = user(r);
    if (e == null) return unauthorized();
    return json(200, map("badges", withWins(badges.get(e), "mission_id"), "cards", withWins(cards.get(e), "card_id")));
  }

  private static List<Object> withWins(List<Object> items, String idKey) {
    List<Object> out = new ArrayList<>();
    if (items == null) return out;
    for (Object o : items) {
      Map<String, Object> m = new LinkedHashMap<>(Json.obj(o));
      long n = items.stream().filter(x -> String.valueOf(Json.obj(x).get(idKey)).equals(String.valueOf(m.get(idKey)))).count();
      m.putIfAbsent("number_of_win", n);
      out.add(m);
    }
    return out;
  }

  private synchronized Resp rate(Map<String, String> f) {
    Integer id = intOf(f.getOrDefault("mission_id", "")), stars = intOf(f.getOrDefault("number_of_stars", ""));
    if (id == null || !missions.containsKey(id)) return json(404, map("status", 2, "message", "unknown mission"));
    if (stars == null || stars < 1 || stars > 5) return json(422, map("status", 2, "message", "number_of_stars must be 1..5"));
    ratings.computeIfAbsent(id, k -> new ArrayList<>()).add(stars);
    return json(200, map("status", 0, "mission_id", id, "number_of_ratings", ratings.get(id).size()));
  }

  private synchronized Resp rateInfo(Integer id) {
    if (id == null || !missions.containsKey(id)) return json(404, map("status", 2, "message", "unknown mission"));
    List<Integer> l = ratings.getOrDefault(id, Collections.emptyList());
    double avg = l.isEmpty() ? 0.0 : l.stream().mapToInt(Integer::intValue).average().getAsDouble();
    return json(200, map("mission_id", id, "average", Math.round(avg * 100) / 100.0, "number_of_ratings", l.size()));
  }

  // ----- missions

  private Resp missionList(String lang) {
    List<Object> l = new ArrayList<>();
    for (Mission m : missions.values()) {
      if (m.published && (lang == null || m.lang.equals(lang))) l.add(m.json);
    }
    if (lang != null && !lang.equals("en") && !lang.equals("si")) return json(404, map("status", 2, "message", "language is en or si"));
    return json(200, l);
  }

  /** Preview endpoints serve any mission; the normal ones all but preview missions. */
  private Mission mission(Integer id, boolean preview) {
    Mission m = id == null ? null : missions.get(id);
    return m == null || (!preview && m.previewCode != null) ? null : m;
  }

  private Resp missionJson(Integer id, boolean preview) {
    Mission m = mission(id, preview);
    return m == null ? json(404, map("status", 2, "message", "no such mission")) : json(200, m.json);
  }

  private synchronized Resp previewDownloaded(Integer id) {
    Mission m = mission(id, true);
    if (m == null) return json(404, map("status", 2, "message", "no such mission"));
    previewDownloads.merge(id, 1, Integer::sum);
    return json(200, map("status", 0, "mission_id", id, "downloads", previewDownloads.get(id)));
  }

  /** Zip of the mission's asset folder (www/uploads/missions/NAME) and every other file the JSON names, under app/. */
  private Resp missionZip(Integer id, boolean preview) throws IOException {
    Mission m = mission(id, preview);
    if (m == null) return json(404, map("status", 2, "message", "no such mission"));
    TreeSet<String> files = new TreeSet<>();
    Path folder = www.resolve("uploads/missions/" + m.name);
    if (Files.isDirectory(folder)) {
      try (Stream<Path> w = Files.walk(folder)) {
        w.filter(Files::isRegularFile).forEach(f -> files.add(www.relativize(f).toString().replace('\\', '/')));
      }
    }
    collectPaths(m.json, files);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(b)) {
      Set<String> dirs = new HashSet<>();
      for (String f : files) {
        String entry = "app/" + f;
        for (int i = entry.indexOf('/'); i > 0; i = entry.indexOf('/', i + 1)) {
          if (dirs.add(entry.substring(0, i + 1))) { z.putNextEntry(new ZipEntry(entry.substring(0, i + 1))); z.closeEntry(); }
        }
        z.putNextEntry(new ZipEntry(entry));
        z.write(Files.readAllBytes(www.resolve(f)));
        z.closeEntry();
      }
    }
    return new Resp(200, "application/zip", b.toByteArray());
  }

  private void collectPaths(Object o, Set<String> out) {
    if (o instanceof Map) Json.obj(o).values().forEach(v -> collectPaths(v, out));
    else if (o instanceof List) Json.arr(o).forEach(v -> collectPaths(v, out));
    else if (o instanceof String && ((String) o).startsWith("/")) {
      Path f = www.resolve(((String) o).substring(1)).normalize();
      if (f.startsWith(www) && Files.isRegularFile(f)) out.add(www.relativize(f).toString().replace('\\', '/'));
    }
  }

  // ----- web pages for DownloadWebViewActivity

  private double[] startCoords(Mission m) {
    List<Object> pts = Json.arr(m.json.get("points"));
    if ("out".equals(m.json.get("type")) && !pts.isEmpty()) {
      Map<String, Object> p = Json.obj(pts.get(0));
      return new double[] {((Number) p.get("latitude")).doubleValue(), ((Number) p.get("longitude")).doubleValue()};
    }
    Object sp = m.json.get("start_point_id");
    for (Object o : startingPoints) {
      Map<String, Object> s = Json.obj(o);
      if (String.valueOf(s.get("id")).equals(String.valueOf(sp))) {
        return new double[] {Double.parseDouble(String.valueOf(s.get("latitude")).replace(',', '.')),
            Double.parseDouble(String.valueOf(s.get("longitude")).replace(',', '.'))};
      }
    }
    return null;
  }

  private Resp frontList(Req r, String lang) throws IOException {
    Req qr = new Req();
    qr.query = r.query;
    Map<String, String> q = form(qr);
    Set<String> downloaded = new HashSet<>(Arrays.asList(q.getOrDefault("dl", "").split("-")));
    Double lat = null, lon = null;
    try { lat = Double.valueOf(q.get("lat")); lon = Double.valueOf(q.get("long")); } catch (Exception ignored) { }
    List<Mission> l = missions.values().stream().filter(m -> m.published && (lang == null || m.lang.equals(lang)))
        .collect(Collectors.toList());
    Map<Mission, Double> km = new HashMap<>();
    for (Mission m : l) {
      double[] c = startCoords(m);
      if (lat != null && c != null) {
        double dy = (c[0] - lat) * 111.2, dx = (c[1] - lon) * 111.2 * Math.cos(Math.toRadians(lat));
        km.put(m, Math.sqrt(dx * dx + dy * dy));
      }
    }
    l.sort(Comparator.comparing(m -> km.getOrDefault(m, 0.0)));
    StringBuilder sb = new StringBuilder("<ul id=\"missions\">\n");
    for (Mission m : l) {
      sb.append("<li>").append(link(m, false, "/front/mission/" + m.id));
      if (km.containsKey(m)) sb.append(String.format(Locale.ROOT, " <span class=\"distance\">%.1f km</span>", km.get(m)));
      if (downloaded.contains(String.valueOf(m.id))) sb.append(" <span class=\"downloaded\">(downloaded)</span>");
      sb.append("</li>\n");
    }
    sb.append("</ul>");
    return html(200, "si".equals(lang) ? "Misije" : "Missions", sb.toString());
  }

  /** A download link as DownloadWebViewActivity parses it: ?id=N first, &preview=true last. */
  private static String link(Mission m, boolean preview, String page) {
    String href = page + "?id=" + m.id + (preview ? "&preview=true" : "");
    return "<a class=\"download\" href=\"" + esc(href) + "\">" + esc(m.json.get("name")) + " [" + m.lang + "]</a>";
  }

  private Resp frontMission(Integer id) {
    Mission m = mission(id, false);
    if (m == null) return html(404, "No such mission", "<p>There is no mission " + esc(id) + ".</p>");
    return html(200, String.valueOf(m.json.get("name")), missionBody(m, false, "/front/mission/" + m.id));
  }

  private static String missionBody(Mission m, boolean preview, String page) {
    Map<String, Object> j = m.json;
    return "<img src=\"" + esc(j.get("photo")) + "\" width=\"160\"><p>" + esc(j.get("location")) + " &middot; "
        + esc(j.get("distance")) + " km &middot; " + esc(j.get("duration")) + "</p><p>" + esc(j.get("description"))
        + "</p><p>" + Json.arr(j.get("points")).size() + " points</p><p>" + link(m, preview, page) + "</p>";
  }

  private Resp frontCode(String code, boolean preview) {
    String page = (preview ? "/front/preview/code/" : "/front/mission_unique/") + code;
    List<Mission> l = missions.values().stream()
        .filter(m -> code.equalsIgnoreCase(preview ? String.valueOf(m.previewCode) : m.code)).collect(Collectors.toList());
    if (l.isEmpty()) {
      if (preview) {
        Resp r = html(302, "Wrong code", "<p><a href=\"/front/wrong_preview_code\">Wrong preview code</a></p>");
        r.headers.put("Location", HOST + "/front/wrong_preview_code");
        return r;
      }
      return html(404, "Wrong code", "<p>No mission has the code " + esc(code) + ".</p>");
    }
    StringBuilder sb = new StringBuilder();
    for (Mission m : l) sb.append("<div class=\"mission\">").append(missionBody(m, preview, page)).append("</div>\n");
    return html(200, preview ? "Preview" : "Secret mission", sb.toString());
  }

  // ----- files and tiles

  private Resp file(String p) throws IOException {
    Path f = www.resolve(p.substring(1)).normalize();
    if (!f.startsWith(www) || !Files.isRegularFile(f)) return json(404, map("status", 2, "message", "not found: " + p));
    String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
    String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg" : n.endsWith(".wav") ? "audio/wav"
        : n.endsWith(".pdf") ? "application/pdf" : n.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
    return new Resp(200, type, Files.readAllBytes(f));
  }

  /**
   * Real OpenStreetMap tile servers return a rendered map image. Here each tile is a flat 256 by
   * 256 PNG whose colour comes only from the three path numbers, with a grey line on its top and
   * left edges.
   */
  private static Resp tile(String[] zxy) throws IOException {
    int h = (Integer.parseInt(zxy[0]) * 73 + Integer.parseInt(zxy[1]) * 151 + Integer.parseInt(zxy[2].replace(".png", "")) * 199);
    int fill = 0xFF000000 | (120 + h % 100) << 16 | (170 + h * 7 % 80) << 8 | (110 + h * 13 % 90);
    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 256; y++) {
      for (int x = 0; x < 256; x++) img.setRGB(x, y, x == 0 || y == 0 ? 0xFF606060 : fill);
    }
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    javax.imageio.ImageIO.write(img, "png", b);
    return new Resp(200, "image/png", b.toByteArray());
  }
}
