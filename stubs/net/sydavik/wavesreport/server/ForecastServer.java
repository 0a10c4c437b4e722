// Stand-in replacing the app's forecast server, which can't be had here. It answers the app's
// POST {"station":<id>} with the rows of stubs/forecast-data/<id>.csv, dated from today's model run.
package net.sydavik.wavesreport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each csv line is the horizon in hours followed by fields 2..15 of a forecast row. The row's
 * date is today 00:00 local time plus its horizon, so the data never goes stale.
 */
public class ForecastServer {

    private static final Pattern STATION = Pattern.compile("\"station\"\\s*:\\s*\"?(\\d+)");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer server;
    private final File dataDir;

    private ForecastServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /**
     * Starts serving on 127.0.0.1. Port 0 picks a free port.
     */
    public static ForecastServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ForecastServer forecast = new ForecastServer(http, dataDir);
        http.createContext("/", forecast::handle);
        http.start();
        return forecast;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher matcher = STATION.matcher(body);
        if (!matcher.find()) {
            send(exchange, 400, "{\"error\": \"no station\"}");
            return;
        }
        send(exchange, 200, entriesJson(matcher.group(1)));
    }

    private String entriesJson(String station) throws IOException {
        StringBuilder json = new StringBuilder("{\"entries\": [");
        File file = new File(dataDir, station + ".csv");
        if (file.isFile()) {
            LocalDateTime run = LocalDate.now().atStartOfDay();
            List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
            boolean first = true;
            for (String line : lines) {
                if (line.trim().isEmpty()) continue;
                String[] fields = line.split(",", -1);
                if (!first) json.append(",");
                first = false;
                json.append("[").append(quote(run.plusHours(Long.parseLong(fields[0].trim())).format(DATE)));
                for (String field : fields) {
                    json.append(",").append(quote(field.trim()));
                }
                json.append("]");
            }
        }
        return json.append("]}").toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
