/*
 * A stand-in of the weather API the app names (the Baidu telematics v3 weather URL in
 * ConstValue.BAIDU_WEATHER_URL and WeatherUpdateClient), serving on loopback only. Its data, in
 * stubs/weather.json (read relative to the working directory), is made up; the dates are computed
 * from today's date.
 *
 * GET /telematics/v3/weather?location=A|B&output=json&ak=K answers one result per city of location,
 * or, when any city is unknown, an error answer (non-zero error, no results). The key is not checked.
 *
 * Run from the repo root: java -cp target/classes stubs.WeatherApiStub 8080
 * then start the app with the system property weather.api.base=http://127.0.0.1:8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves weather answers over loopback HTTP from the JSON data file, which start reads once and
 * turns into nested maps and lists with the small Parser before binding the server. Each request
 * goes to answer, which takes the location parameter, looks up each city separated by '|', and
 * joins one result per city. result builds that city's JSON text by hand, quoting every string
 * through q, and labels each day with a weekday counted forward from the request date. The reply
 * always carries HTTP status 200, including the error answer, and the response body is UTF-8.
 */
public class WeatherApiStub {

    private static final String DATA_FILE = "stubs/weather.json";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static HttpServer start(int port) throws IOException {
        final Map<?, ?> data = (Map<?, ?>) new Parser(new String(
                Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)).value();
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/telematics/v3/weather", exchange -> answer(exchange, data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        start(port);
        System.out.println("Weather API stand-in on http://127.0.0.1:" + port
                + "/telematics/v3/weather (Ctrl-C stops it)");
    }

    private static void answer(HttpExchange exchange, Map<?, ?> data) throws IOException {
        String location = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("location=")) {
                location = URLDecoder.decode(pair.substring(9), "UTF-8");
            }
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        Map<?, ?> cities = (Map<?, ?>) data.get("cities");
        StringBuilder results = new StringBuilder();
        String body = null;
        for (String city : location.split("\\|")) {
            Map<?, ?> c = (Map<?, ?>) cities.get(city);
            if (c == null) {
                body = "{\"error\":-3,\"status\":\"No result available\",\"date\":\"" + today + "\"}";
                break;
            }
            results.append(results.length() == 0 ? "" : ",").append(result(city, c, (List<?>) data.get("index_titles")));
        }
        if (body == null) {
            body = "{\"error\":0,\"status\":\"success\",\"date\":\"" + today + "\",\"results\":[" + results + "]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String result(String city, Map<?, ?> c, List<?> titles) {
        StringBuilder sb = new StringBuilder("{\"currentCity\":").append(q(city))
                .append(",\"pm25\":").append(q((String) c.get("pm25"))).append(",\"index\":[");
        List<?> zs = (List<?>) c.get("index");
        for (int i = 0; i < zs.size(); i++) {
            sb.append(i == 0 ? "" : ",").append("{\"title\":").append(q((String) titles.get(i)))
                    .append(",\"zs\":").append(q((String) zs.get(i))).append("}");
        }
        sb.append("],\"weather_data\":[");
        Calendar day = Calendar.getInstance();
        List<?> days = (List<?>) c.get("days");
        for (int i = 0; i < days.size(); i++) {
            List<?> d = (List<?>) days.get(i);
            String date = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
            if (i == 0) {
                date += " " + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH)
                        + "日 (实时：" + c.get("now") + ")";
            }
            sb.append(i == 0 ? "" : ",").append("{\"date\":").append(q(date))
                    .append(",\"weather\":").append(q((String) d.get(0)))
                    .append(",\"wind\":").append(q((String) d.get(1)))
                    .append(",\"temperature\":").append(q((String) d.get(2))).append("}");
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return sb.append("]}").toString();
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** Just enough JSON reading for the data file: objects, arrays, strings, numbers, literals. */
    private static class Parser {
        private final String s;
        private int i;

        Parser(String s) {
            this.s = s;
        }

        Object value() {
            char ch = next();
            if (ch == '{' || ch == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != (ch == '{' ? '}' : ']')) {
                    if (s.charAt(i) == ',') {
                        i++;
                        next();
                    }
                    if (ch == '[') {
                        list.add(value());
                        continue;
                    }
                    String key = string();
                    next();
                    i++; // ':'
                    map.put(key, value());
                }
                i++;
                return ch == '{' ? map : list;
            }
            if (ch == '"') return string();
            int start = i;
            while (i < s.length() && ",]} \n\r\t".indexOf(s.charAt(i)) < 0) i++;
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? Boolean.valueOf(word) : (Object) Double.valueOf(word);
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(i))) i++;
            return s.charAt(i);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            for (char ch; (ch = s.charAt(i++)) != '"'; ) {
                if (ch == '\\') {
                    ch = s.charAt(i++);
                    if (ch == 'u') {
                        ch = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (ch == 'n') {
                        ch = '\n';
                    } else if (ch == 't') {
                        ch = '\t';
                    }
                }
                sb.append(ch);
            }
            return sb.toString();
        }
    }
}
