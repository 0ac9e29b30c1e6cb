/*
 * STAND-IN, not part of the app. Replaces the app's HTTP account service
 * "Teach_Service" (not available) for local runs and tests.
 * Users are kept in memory only.
 *
 * Start:  java stubs/TeachService.java [host=127.0.0.1] [port=18080]
 * Tests:  TeachService s = TeachService.start("127.0.0.1", 18080); ... s.close();
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TeachService {

    /** One line per request, e.g. "LandServlet account=abcd pwd=1234". */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    private final HttpServer server;
    private final Map<String, String[]> users = new HashMap<String, String[]>(); // user -> {pwd, nickname}
    private final Set<String> signIns = new HashSet<String>(); // user|className|subject

    private TeachService(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        route("LandServlet");
        route("UserSoleServlet");
        route("EnrollServlet");
        route("SignInServlet");
        server.start();
    }

    public static TeachService start(String host, int port) throws IOException {
        return new TeachService(host, port);
    }

    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18080;
        start(host, port);
        System.out.println("TeachService stand-in on http://" + host + ":" + port + "/Teach_Service/");
    }

    private void route(final String name) {
        server.createContext("/Teach_Service/" + name, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
                StringBuilder line = new StringBuilder(name);
                for (Map.Entry<String, String> e : form.entrySet()) {
                    line.append(' ').append(e.getKey()).append('=').append(e.getValue());
                }
                System.out.println(line);
                requests.add(line.toString());
                String answer;
                synchronized (TeachService.this) {
                    answer = answer(name, form);
                }
                System.out.println("  -> " + answer);
                byte[] out = answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
    }

    private String answer(String name, Map<String, String> form) {
        if (name.equals("LandServlet")) {
            String account = form.get("account"), pwd = form.get("pwd");
            if (account == null || pwd == null) return reply(9, "参数错误", "");
            String[] u = users.get(account);
            if (u == null) return reply(3, "用户不存在", "");
            if (!u[0].equals(pwd)) return reply(2, "密码错误", "");
            return reply(1, "登录成功", u[1]);
        }
        if (name.equals("UserSoleServlet")) {
            String user = form.get("user");
            if (user == null) return reply(9, "参数错误", "");
            return users.containsKey(user) ? reply(1, "用户名已存在", "") : reply(2, "用户名可用", "");
        }
        Map<String, String> data = form.get("data") == null ? null : parseJson(form.get("data"));
        if (name.equals("EnrollServlet")) {
            if (data == null || data.get("user") == null || data.get("pwd") == null) return reply(9, "数据错误", "");
            String user = data.get("user");
            if (users.containsKey(user)) return reply(2, "用户名已存在", "");
            String nick = data.get("name") == null ? user : data.get("name");
            users.put(user, new String[] {data.get("pwd"), nick});
            return reply(1, "注册成功", "");
        }
        // SignInServlet
        if (data == null || data.get("name") == null) return reply(9, "数据错误", "");
        String user = data.get("name");
        if (!users.containsKey(user)) return reply(3, "用户不存在", "");
        String key = user + "|" + data.get("className") + "|" + data.get("subject");
        if (!signIns.add(key)) return reply(2, "已签到", "");
        return reply(1, "签到成功", "");
    }

    private static String reply(int code, String msg, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + esc(msg) + "\",\"data\":\"" + esc(data) + "\"}";
    }

    private static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    /** Parses a flat JSON object whose values are strings (or bare words); null if malformed. */
    static Map<String, String> parseJson(String s) {
        Map<String, String> m = new HashMap<String, String>();
        int[] p = {skip(s, 0)};
        if (p[0] >= s.length() || s.charAt(p[0]) != '{') return null;
        p[0] = skip(s, p[0] + 1);
        if (p[0] < s.length() && s.charAt(p[0]) == '}') return m;
        while (true) {
            String k = str(s, p);
            if (k == null) return null;
            p[0] = skip(s, p[0]);
            if (p[0] >= s.length() || s.charAt(p[0]) != ':') return null;
            p[0] = skip(s, p[0] + 1);
            String v;
            if (p[0] < s.length() && s.charAt(p[0]) == '"') {
                v = str(s, p);
                if (v == null) return null;
            } else {
                int st = p[0];
                while (p[0] < s.length() && ",} \t\r\n".indexOf(s.charAt(p[0])) < 0) p[0]++;
                v = s.substring(st, p[0]);
            }
            m.put(k, v);
            p[0] = skip(s, p[0]);
            if (p[0] >= s.length()) return null;
            char c = s.charAt(p[0]++);
            if (c == '}') return m;
            if (c != ',') return null;
            p[0] = skip(s, p[0]);
        }
    }

    private static int skip(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        return i;
    }

    private static String str(String s, int[] p) {
        if (p[0] >= s.length() || s.charAt(p[0]) != '"') return null;
        StringBuilder b = new StringBuilder();
        int i = p[0] + 1;
        while (i < s.length()) {
            char c = s.charAt(i++);
            if (c == '"') { p[0] = i; return b.toString(); }
            if (c != '\\') { b.append(c); continue; }
            if (i >= s.length()) return null;
            char e = s.charAt(i++);
            if (e == 'n') b.append('\n');
            else if (e == 't') b.append('\t');
            else if (e == 'r') b.append('\r');
            else if (e == 'b') b.append('\b');
            else if (e == 'f') b.append('\f');
            else if (e == 'u') {
                if (i + 4 > s.length()) return null;
                try { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); }
                catch (NumberFormatException x) { return null; }
                i += 4;
            } else b.append(e); // \" \\ \/
        }
        return null;
    }
}
