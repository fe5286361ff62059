// Json.java - tiny JSON reader/writer used by the StandInServer, a stand-in for the
// NatureQuest app's backend (for tests and local runs). JDK only.
// Objects become LinkedHashMap, arrays ArrayList, numbers Long or Double. JSON null is read
// as Java null and map entries whose value is null are never written (the client's org.json
// parsers guard with has(), so the stand-in must omit keys rather than send null).
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
  private Json() {}

  static Object parse(String s) {
    Json.Reader r = new Json.Reader(s);
    Object v = r.value();
    r.ws();
    // The top-level value must fill the whole input apart from whitespace, so "{} x" fails here
    // with "trailing text" instead of returning the map.
    if (r.i != s.length()) throw r.err("trailing text");
    return v;
  }

  @SuppressWarnings("unchecked")
  static Map<String, Object> obj(Object o) { return (Map<String, Object>) o; }

  @SuppressWarnings("unchecked")
  static List<Object> arr(Object o) { return (List<Object>) o; }

  static String write(Object o) {
    StringBuilder sb = new StringBuilder();
    write(o, sb);
    return sb.toString();
  }

  private static void write(Object o, StringBuilder sb) {
    if (o == null) {
      sb.append("null");
    } else if (o instanceof Map) {
      sb.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
        if (e.getValue() == null) continue;
        if (!first) sb.append(',');
        first = false;
        str(String.valueOf(e.getKey()), sb);
        sb.append(':');
        write(e.getValue(), sb);
      }
      sb.append('}');
    } else if (o instanceof List) {
      sb.append('[');
      boolean first = true;
      for (Object v : (List<?>) o) {
        if (!first) sb.append(',');
        first = false;
        write(v, sb);
      }
      sb.append(']');
    } else if (o instanceof Number || o instanceof Boolean) {
      sb.append(o);
    } else {
      str(o.toString(), sb);
    }
  }

  private static void str(String s, StringBuilder sb) {
    sb.append('"');
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
          else sb.append(c);
      }
    }
    sb.append('"');
  }

  private static final class Reader {
    final String s;
    int i;

    Reader(String s) { this.s = s; }

    IllegalArgumentException err(String m) {
      return new IllegalArgumentException("JSON: " + m + " at " + i);
    }

    void ws() {
      while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    Object value() {
      ws();
      if (i >= s.length()) throw err("unexpected end");
      char c = s.charAt(i);
      if (c == '{') {
        Map<String, Object> m = new LinkedHashMap<>();
        i++;
        ws();
        if (s.charAt(i) == '}') { i++; return m; }
        while (true) {
          ws();
          String k = string();
          ws();
          expect(':');
          m.put(k, value());
          ws();
          if (s.charAt(i) == ',') { i++; continue; }
          expect('}');
          return m;
        }
      }
      if (c == '[') {
        List<Object> l = new ArrayList<>();
        i++;
        ws();
        if (s.charAt(i) == ']') { i++; return l; }
        while (true) {
          l.add(value());
          ws();
          if (s.charAt(i) == ',') { i++; continue; }
          expect(']');
          return l;
        }
      }
      if (c == '"') return string();
      if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
      if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
      if (s.startsWith("null", i)) { i += 4; return null; }
      int st = i;
      while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
      String n = s.substring(st, i);
      if (n.isEmpty()) throw err("unexpected character");
      // A number becomes a Double only if its text has a '.', 'e' or 'E', and a Long otherwise, so
      // "12" reads as Long 12 and "1.5e3" as Double 1500.0; callers must cast to match.
      if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.valueOf(n);
      return Long.valueOf(n);
    }

    void expect(char c) {
      if (i >= s.length() || s.charAt(i) != c) throw err("expected " + c);
      i++;
    }

    String string() {
      expect('"');
      StringBuilder sb = new StringBuilder();
      while (true) {
        if (i >= s.length()) throw err("unterminated string");
        char c = s.charAt(i++);
        if (c == '"') return sb.toString();
        if (c != '\\') { sb.append(c); continue; }
        char e = s.charAt(i++);
        switch (e) {
          case 'n': sb.append('\n'); break;
          case 'r': sb.append('\r'); break;
          case 't': sb.append('\t'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
          default: sb.append(e);
        }
      }
    }
  }
}
