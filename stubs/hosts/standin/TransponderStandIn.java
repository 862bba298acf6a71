// Stand-in for a power supply's transponder: the small web server on the site's network that the
// app reads at http://192.168.100.1 (DashboardActivity's *_TRANSPONDER_URI). Tests start it
// in-process on 127.0.0.1 (an ephemeral port) and point the app's `transponder_url` setting at
// url(). It is one device type at a time (DSM3, DM3, IDH3, IDH4 or XM3.1), serving that device's
// pages and readings from the files under stubs/data/transponder/<TYPE>/. The paths are those of
// the app's clients (the header comments of rest/DsmDataExtractor_, Idh4DataExtractor_,
// XM31DataExtractor; Idh3Extractor's page names):
//   GET  /                          index.html, whose <title> the detection reads
//   GET  /api/*.json, /api/general.csv, /*.asp   the file of that name
//   POST /goform/AdvPS PSselftest=2|1   DSM3/DM3 self test start|stop: answers OK; until stopped the
//                                   general page's "PS_Inverter Status_2" reads "Remote Self Test
//                                   D days, H hours, M minutes and S seconds" (elapsed)
//   POST /goform/*                  any other form (provisioning): answers OK
//   GET  /xm31/info, GET /xm31/read?q=, POST /xm31/write (form q)   XM3.1: q is the Base64 of the
//                                   request XML, XXTEA-encrypted with XM31Extractor's request key;
//                                   every reply is the Base64 of the reply XML, XXTEA-encrypted with
//                                   XXTEAKeys' first key (both through the app's own XXTEA class).
//                                   Readings come from readings.txt (name=value): a <get> answers
//                                   its name, a <walk> every reading under it. The write
//                                   psEquipmentControl.1 = 2|1 starts|stops the self test, which the
//                                   status OIDs ...110.520 (4 while running) and ...110.607 (minutes
//                                   remaining of 10) follow.
// Every form field posted (and every XM3.1 write) is recorded as "<path> <name>=<value>" in posts().
package standin;

import alpha.xtractorxm360.android.XXTEA;
import alpha.xtractorxm360.android.XXTEAKeys;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TransponderStandIn implements AutoCloseable {
    public static final String[] TYPES = {"DSM3", "DM3", "IDH3", "IDH4", "XM3.1"};
    static final Path DATA = Paths.get("stubs/data/transponder");
    static final String XM31_STATE = "1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.520";
    static final String XM31_MINUTES = "1.3.6.1.4.1.926.1.2.2.2.1.5.1.110.607";
    static final long SELF_TEST_MILLIS = 10 * 60 * 1000;
    /** XM31Extractor.encodeRequestField's request key: its placeholder, all zero. */
    static final int[] REQUEST_KEY = {0, 0, 0, 0};

    private final HttpServer server;
    private final List<String> posts = new CopyOnWriteArrayList<>();
    private volatile String type;
    private volatile long selfTestStart = -1;

    public TransponderStandIn(String type) throws IOException {
        this.type = type;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Switches to another device type, with no self test running. */
    public void setType(String type) {
        this.type = type;
        selfTestStart = -1;
    }

    public boolean isSelfTestRunning() {
        return selfTestStart >= 0;
    }

    public List<String> posts() {
        return posts;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String reply;
        String path = exchange.getRequestURI().getPath();
        try {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> fields = "POST".equals(exchange.getRequestMethod())
                    ? fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), contentType)
                    : fields(exchange.getRequestURI().getRawQuery(), null);
            if (path.startsWith("/xm31/")) {
                reply = xm31(path, fields.get("q"));
            } else if (path.startsWith("/goform/")) {
                reply = form(path, fields);
            } else {
                reply = page(path.equals("/") ? "index.html" : path.substring(path.lastIndexOf('/') + 1));
            }
            if (reply == null) {
                status = 404;
                reply = "Not Found";
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json"
                : path.equals("/") || path.endsWith(".asp") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A urlencoded query or form, or a multipart form. */
    private static Map<String, String> fields(String body, String contentType) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body == null) return fields;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n(.*?)\r\n", Pattern.DOTALL).matcher(body);
            while (m.find()) fields.put(m.group(1), m.group(2));
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private String page(String name) throws IOException {
        Path file = DATA.resolve(type).resolve(name);
        if (!Files.isRegularFile(file)) return null;
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        long start = selfTestStart;
        if (start >= 0 && name.equals("general.json")) {
            long s = (System.currentTimeMillis() - start) / 1000;
            String status = String.format("Remote Self Test %d days, %d hours, %d minutes and %d seconds",
                    s / 86400, s / 3600 % 24, s / 60 % 60, s % 60);
            text = text.replaceAll("(\"PS_Inverter Status_2\",\\s*\"value\":\\s*\")[^\"]*", "$1" + status);
        }
        return text;
    }

    private String form(String path, Map<String, String> fields) {
        for (Map.Entry<String, String> field : fields.entrySet()) {
            posts.add(path + " " + field.getKey() + "=" + field.getValue());
        }
        String selfTest = fields.get("PSselftest");
        if (path.equals("/goform/AdvPS") && selfTest != null) {
            selfTestStart = selfTest.equals("2") ? System.currentTimeMillis() : -1;
        }
        return "OK";
    }

    private String xm31(String path, String q) throws IOException {
        if (path.equals("/xm31/info")) {
            return encrypt(page("info.xml"));
        }
        String request = new String(XXTEA.decrypt(Base64.getMimeDecoder().decode(q), key(REQUEST_KEY)),
                StandardCharsets.UTF_8).replace("\0", "");
        StringBuilder reply = new StringBuilder();
        if (path.equals("/xm31/write")) {
            Matcher m = Pattern.compile("<name>([^<]*)</name>.*?<value>([^<]*)</value>").matcher(request);
            while (m.find()) {
                posts.add(path + " " + m.group(1) + "=" + m.group(2));
                if (m.group(1).equals("psEquipmentControl.1")) {
                    selfTestStart = m.group(2).equals("2") ? System.currentTimeMillis() : -1;
                }
                reply.append(item(m.group(1), m.group(2)));
            }
            return encrypt("<write>" + reply + "</write>");
        }
        Map<String, String> readings = readings();
        Matcher m = Pattern.compile("<(get|walk)>([^<]*)</(get|walk)>").matcher(request);
        while (m.find()) {
            String name = m.group(2).trim();
            int found = 0;
            for (Map.Entry<String, String> reading : readings.entrySet()) {
                if (m.group(1).equals("get") ? reading.getKey().equals(name) : reading.getKey().startsWith(name + ".")) {
                    reply.append(item(reading.getKey(), reading.getValue()));
                    found++;
                }
            }
            if (found == 0) reply.append("<item><name>").append(name).append("</name><fail>noSuchName</fail></item>");
        }
        return encrypt("<read>" + reply + "</read>");
    }

    /** readings.txt, then the self-test status OIDs. */
    private Map<String, String> readings() throws IOException {
        Map<String, String> readings = new LinkedHashMap<>();
        for (String line : page("readings.txt").split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) readings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
        long elapsed = selfTestStart < 0 ? SELF_TEST_MILLIS : System.currentTimeMillis() - selfTestStart;
        boolean running = elapsed < SELF_TEST_MILLIS;
        readings.put(XM31_STATE, running ? "4" : "1");
        readings.put(XM31_MINUTES, running ? String.valueOf(10 - elapsed / 60000) : "0");
        return readings;
    }

    private static String item(String name, String value) {
        return "<item><name>" + name + "</name><value>" + value + "</value></item>";
    }

    /** Zero-padded to whole words (at least two). */
    public static String encrypt(String xml) {
        byte[] plain = xml.getBytes(StandardCharsets.UTF_8);
        byte[] key = key(XXTEAKeys.values()[0].getKeyValue());
        byte[] cipher = XXTEA.encrypt(Arrays.copyOf(plain, Math.max(8, (plain.length + 3) / 4 * 4)), key);
        return Base64.getEncoder().encodeToString(cipher);
    }

    /** Four ints, big-endian, as XM31Extractor packs its keys. */
    static byte[] key(int[] words) {
        ByteBuffer buffer = ByteBuffer.allocate(16);
        buffer.asIntBuffer().put(words);
        return buffer.array();
    }
}
