// Stand-in for the school portal's getCompId.php, which can't be had here: a small working server that
// answers the app's comp_id lookup from a table of sessions given on the command line.
// Run it with the JDK's single-file launcher; it serves on 127.0.0.1:
//   java stubs/PortalStub.java PORT SESSIONID=comp_id,member_id,userType ...
// GET .../getCompId.php with a known PHPSESSID cookie gives
//   {"status":"success","comp_id":...,"member_id":...,"userType":...}
// and with an absent or unknown one {"status":"error","message":...,"error":...}.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PortalStub {

    public static void main(String[] args) throws Exception {
        Map<String, String[]> sessions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] session = args[i].split("=", 2);
            sessions.put(session[0], session[1].split(",", 3));
        }
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            String body;
            if (!"GET".equals(exchange.getRequestMethod())
                    || !exchange.getRequestURI().getPath().endsWith("/getCompId.php")) {
                status = 404;
                body = error("Not found");
            } else {
                String[] user = sessions.get(sessionId(exchange.getRequestHeaders().getFirst("Cookie")));
                body = user == null ? error("Session not found, please log in again")
                        : "{\"status\":\"success\",\"comp_id\":" + quote(user[0]) + ",\"member_id\":"
                                + quote(user[1]) + ",\"userType\":" + quote(user[2]) + "}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.out.println("Portal stub at http://127.0.0.1:" + port + "/ with " + sessions.size() + " session(s)");
    }

    private static String sessionId(String cookies) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().startsWith("PHPSESSID=")) {
                    return cookie.trim().substring("PHPSESSID=".length());
                }
            }
        }
        return null;
    }

    private static String error(String message) {
        return "{\"status\":\"error\",\"message\":" + quote(message) + ",\"error\":" + quote(message) + "}";
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
