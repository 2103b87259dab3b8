/*
 * Replacement of the map services for this project: map tiles, map info, copyrights, geocoder,
 * reverse geocoder, places and routing, answered by one small HTTP server on this machine. Point
 * the library at it with ApplicationContext's additional data "X-Online-Host" = "127.0.0.1:PORT".
 * Every answer is computed from the request and the gazetteer file beside this class.
 */
package mapstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Loads the gazetteer once at construction, dropping lines that start with '#' and splitting the
 * rest on '|' into fields that every lookup shares for the server's life. Each request goes
 * through handle, which chooses an answer builder by path. A RuntimeException from a builder sends
 * 400, and a path that no builder answers sends 404 with an empty body. Geocoding, reverse
 * geocoding and places all read the same field layout, with latitude and longitude in fields 11
 * and 12. The routing answer uses the hex tagged entries that DefaultRouteManager reads.
 */
public final class MapServiceStub {

    /** The base map schemes, in the order the map info lists them, with their tile colours. */
    static final String[] SCHEMES = {"normal.day", "terrain.day", "hybrid.day"};
    static final int[] SCHEME_COLORS = {0xF0EDE5, 0xC8DCB4, 0x405060};

    /** Copyright regions of every scheme: label, min and max zoom, box (north, west, south, east) or none. */
    static final Object[][] REGIONS = {
        {"World", 0, 20, null},
        {"Europe", 5, 20, new double[] {72, -25, 34, 45}},
        {"Americas", 5, 20, new double[] {72, -170, -56, -30}},
    };

    /** The route service's speeds in km/h by the transport bits of the request's flag word (flags & 6). */
    static final int[] SPEEDS = {60, 0, 60, 0, 5, 0, 40};

    /** The avoid bits of the request's flag word and the link flag reported when a bit is clear. */
    static final int[] AVOID_BITS = {32, 16, 8, 4};
    static final String[] LINK_FLAGS = {"tollroad", "railFerry", "tunnel", "motorway"};

    final List<String[]> gazetteer = new ArrayList<String[]>();
    private final HttpServer server;

    public MapServiceStub(int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                MapServiceStub.class.getResourceAsStream("/gazetteer.txt"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!line.startsWith("#")) {
                gazetteer.add(line.split("\\|", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        MapServiceStub stub = new MapServiceStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Map services stub listening on 127.0.0.1:" + stub.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = null;
        String type = "application/json";
        int status = 200;
        try {
            if (path.startsWith("/maptiler/v2/maptile/newest/")) {
                body = tile(path.substring("/maptiler/v2/maptile/newest/".length()).split("/"));
                type = "image/png";
            } else if (path.equals("/maptiler/v2/info")) {
                body = info().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/maptiler/v2/copyright/newest")) {
                body = copyrights().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/geocoder/gc/2.0")) {
                body = geocode(q).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/geocoder/rgc/2.0")) {
                body = reverseGeocode(q).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/json") && "places".equals(q.get("vi"))) {
                body = places(q).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/rt") && q.containsKey("tlv")) {
                body = route(q.get("tlv")).getBytes(StandardCharsets.US_ASCII);
                type = "text/plain";
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        if (body == null) {
            status = status == 200 ? 404 : status;
            body = new byte[0];
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /**
     * {scheme}/{zoom}/{x}/{y}/{size}/png8: the scheme's colour, darker on every other tile, with a
     * border. Null (404) for an unknown scheme.
     */
    static byte[] tile(String[] parts) throws IOException {
        int scheme = indexOf(SCHEMES, parts[0]);
        if (scheme < 0 || parts.length != 6) {
            return null;
        }
        int x = Integer.parseInt(parts[2]);
        int y = Integer.parseInt(parts[3]);
        int size = Integer.parseInt(parts[4]);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(SCHEME_COLORS[scheme]);
        // Each tile is one flat colour of its scheme, checkered by tile parity and edged in grey.
        // The real tile service sends rendered map imagery instead. The zoom part of the path,
        // parts[1], is never read, so every zoom level gets the same tile.
        g.setColor((x + y) % 2 == 0 ? color : color.darker());
        g.fillRect(0, 0, size, size);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, size - 1, size - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String info() {
        StringBuilder sb = new StringBuilder("{\"response\":{\"zoomLevels\":{\"min\":0,\"max\":20},\"schemes\":{\"scheme\":[");
        for (int i = 0; i < SCHEMES.length; i++) {
            sb.append(i > 0 ? "," : "").append("{\"id\":\"").append(SCHEMES[i]).append("\"}");
        }
        return sb.append("]}}}").toString();
    }

    /**
     * For each scheme key the regions, labelled with the scheme; boxes are [lat, lon, lat, lon].
     */
    static String copyrights() {
        StringBuilder sb = new StringBuilder("{");
        for (int s = 0; s < SCHEMES.length; s++) {
            String key = SCHEMES[s].substring(0, SCHEMES[s].indexOf('.'));
            sb.append(s > 0 ? "," : "").append('"').append(key).append("\":[");
            for (int r = 0; r < REGIONS.length; r++) {
                Object[] region = REGIONS[r];
                sb.append(r > 0 ? "," : "").append("{\"label\":\"(c) Stub ").append(key).append(' ').append(region[0])
                        .append("\",\"minLevel\":").append(region[1]).append(",\"maxLevel\":").append(region[2]);
                double[] box = (double[]) region[3];
                if (box != null) {
                    sb.append(",\"boxes\":[[").append(box[0]).append(',').append(box[1]).append(',')
                            .append(box[2]).append(',').append(box[3]).append("]]");
                }
                sb.append('}');
            }
            sb.append(']');
        }
        return sb.append('}').toString();
    }

    /**
     * Entries whose fields equal every address parameter given (country "-" matches any), or, with
     * obloc, that hold every word of it. total caps the results.
     */
    String geocode(Map<String, String> q) {
        List<String[]> found = new ArrayList<String[]>();
        String[] params = {"street", "number", "zip", "city", null, null, "state", "country"};
        String[] words = q.containsKey("obloc") ? q.get("obloc").toLowerCase(Locale.ROOT).split("\\s+") : null;
        for (String[] e : gazetteer) {
            boolean match = true;
            if (words != null) {
                String all = String.join(" ", e).toLowerCase(Locale.ROOT);
                for (String w : words) {
                    match &= all.contains(w);
                }
            } else {
                for (int i = 0; i < params.length; i++) {
                    String v = params[i] == null ? null : q.get(params[i]);
                    match &= v == null || v.equals("-") || v.equalsIgnoreCase(e[3 + i]);
                }
            }
            if (match) {
                found.add(e);
            }
        }
        return locations(cap(found, q.get("total")), true);
    }

    /** The entries nearest to lat, long; total of them, one by default. */
    String reverseGeocode(Map<String, String> q) {
        final double lat = Double.parseDouble(q.get("lat"));
        final double lon = Double.parseDouble(q.get("long"));
        List<String[]> sorted = new ArrayList<String[]>(gazetteer);
        sorted.sort(Comparator.comparingDouble(e -> distance(lat, lon, latOf(e), lonOf(e))));
        return locations(cap(sorted, q.containsKey("total") ? q.get("total") : "1"), false);
    }

    static List<String[]> cap(List<String[]> list, String total) {
        return total == null ? list : list.subList(0, Math.min(list.size(), Integer.parseInt(total)));
    }

    static String locations(List<String[]> found, boolean withBox) {
        StringBuilder sb = new StringBuilder("{\"resultCode\":\"OK\",\"resultDescription\":\"\",\"resultsTotal\":")
                .append(found.size()).append(",\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            String[] e = found.get(i);
            sb.append(i > 0 ? "," : "").append("{\"title\":").append(quote(e[1] + ", " + e[6]))
                    .append(",\"language\":\"ENG\",\"location\":{\"position\":").append(position(latOf(e), lonOf(e)));
            if (withBox) {
                sb.append(",\"boundingBox\":{\"topLeft\":").append(position(latOf(e) + 0.005, lonOf(e) - 0.005))
                        .append(",\"bottomRight\":").append(position(latOf(e) - 0.005, lonOf(e) + 0.005)).append('}');
            }
            sb.append("},\"address\":{\"thoroughfare\":{\"name\":").append(quote(e[3]))
                    .append(",\"number\":").append(quote(e[4])).append('}');
            String[] keys = {"postCode", "city", "district", "county", "state", "countryCode"};
            for (int k = 0; k < keys.length; k++) {
                sb.append(",\"").append(keys[k]).append("\":").append(quote(e[5 + k]));
            }
            sb.append("}}");
        }
        return sb.append("]}").toString();
    }

    static String position(double lat, double lon) {
        return "{\"latitude\":" + lat + ",\"longitude\":" + lon + "}";
    }

    /**
     * Entries inside the box vpw/vpn/vpe/vps whose name or categories hold q and whose categories
     * include one of cat (comma separated), nearest to lat/lon first; to caps them.
     */
    String places(Map<String, String> q) {
        double west = Double.parseDouble(q.get("vpw"));
        double north = Double.parseDouble(q.get("vpn"));
        double east = Double.parseDouble(q.get("vpe"));
        double south = Double.parseDouble(q.get("vps"));
        final double lat = Double.parseDouble(q.get("lat"));
        final double lon = Double.parseDouble(q.get("lon"));
        String text = q.containsKey("q") ? q.get("q").toLowerCase(Locale.ROOT) : null;
        List<String> categories = q.containsKey("cat") ? java.util.Arrays.asList(q.get("cat").split(",")) : null;
        List<String[]> found = new ArrayList<String[]>();
        for (String[] e : gazetteer) {
            List<String> own = java.util.Arrays.asList(e[2].split(","));
            boolean inside = latOf(e) <= north && latOf(e) >= south && lonOf(e) >= west && lonOf(e) <= east;
            boolean textMatch = text == null || (e[1] + " " + e[2]).toLowerCase(Locale.ROOT).contains(text);
            boolean categoryMatch = categories == null || own.stream().anyMatch(categories::contains);
            if (inside && textMatch && categoryMatch) {
                found.add(e);
            }
        }
        found.sort(Comparator.comparingDouble(e -> distance(lat, lon, latOf(e), lonOf(e))));
        found = cap(found, q.get("to"));
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (int i = 0; i < found.size(); i++) {
            String[] e = found.get(i);
            sb.append(i > 0 ? "," : "").append("{\"categories\":[");
            sb.append(java.util.Arrays.stream(e[2].split(",")).map(c -> "{\"id\":" + quote(c) + "}").collect(Collectors.joining(",")));
            sb.append("],\"properties\":{\"title\":").append(quote(e[1]));
            String[] keys = {"addrStreetName", "addrHouseNumber", "addrPostalCode", "addrCityName", "addrDistrictName",
                "addrCountyName", "addrStateName", "addrCountryCode", "geoLatitude", "geoLongitude", "phoneNumber", "url"};
            for (int k = 0; k < keys.length; k++) {
                if (!e[3 + k].isEmpty()) {
                    sb.append(",\"").append(keys[k]).append("\":").append(quote(e[3 + k]));
                }
            }
            sb.append(",\"placesId\":").append(quote(e[0])).append("}}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Reads the tagged entries of the request (waypoints tag 2, traffic tag 0xAB, flag word tag 35)
     * and answers one route through the waypoints: distance along great circles, base time at the
     * transport's speed, traffic time 25% longer per step of the traffic entry, a link flag for each
     * avoid bit left clear, and a shape of the waypoints with three points between each pair.
     */
    static String route(String hex) {
        List<double[]> waypoints = new ArrayList<double[]>();
        int flags = 0;
        int traffic = 0;
        for (int i = 0; i < hex.length();) {
            int tag = Integer.parseInt(hex.substring(i, i + 2), 16);
            int length = readLittleEndian(hex, i + 2, 2);
            int value = i + 6;
            if (tag == 2) {
                waypoints.add(new double[] {fromFixed(readLittleEndian(hex, value, 4)) - 90, fromFixed(readLittleEndian(hex, value + 8, 4)) - 180});
            } else if (tag == 0xAB) {
                traffic = readLittleEndian(hex, value, 4);
            } else if (tag == 35) {
                flags = readLittleEndian(hex, value, 4);
            }
            i = value + 2 * length;
        }
        if (waypoints.size() < 2) {
            throw new IllegalArgumentException("fewer than two waypoints");
        }
        double meters = 0;
        StringBuilder shape = new StringBuilder();
        for (int w = 0; w < waypoints.size(); w++) {
            double[] p = waypoints.get(w);
            if (w > 0) {
                double[] prev = waypoints.get(w - 1);
                // This adds the straight great-circle length between consecutive waypoints, while
                // a real routing service measures along the road network. The base time is then
                // this length divided by one fixed speed for the transport.
                meters += distance(prev[0], prev[1], p[0], p[1]);
                for (int k = 1; k < 4; k++) {
                    shape.append(entry(5, fixed(prev[0] + (p[0] - prev[0]) * k / 4 + 90) + fixed(prev[1] + (p[1] - prev[1]) * k / 4 + 180)));
                }
            }
            shape.append(entry(5, fixed(p[0] + 90) + fixed(p[1] + 180)));
        }
        long baseTime = Math.round(meters / (SPEEDS[flags & 6] / 3.6));
        StringBuilder sb = new StringBuilder();
        sb.append(entry(1, littleEndian((int) Math.round(meters), 4)));
        sb.append(entry(2, littleEndian((int) baseTime, 4)));
        sb.append(entry(3, littleEndian((int) (baseTime * (100 + 25 * traffic) / 100), 4)));
        for (int b = 0; b < AVOID_BITS.length; b++) {
            if ((flags & AVOID_BITS[b]) == 0) {
                StringBuilder text = new StringBuilder();
                for (byte c : LINK_FLAGS[b].getBytes(StandardCharsets.UTF_16LE)) {
                    text.append(String.format("%02x", c & 0xff));
                }
                sb.append(entry(4, text.append("0000").toString()));
            }
        }
        return sb.append(shape).append("00").toString();
    }

    static String entry(int tag, String valueHex) {
        return String.format("%02x", tag) + littleEndian(valueHex.length() / 2, 2) + valueHex;
    }

    static String littleEndian(long value, int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", (value >>> (8 * i)) & 0xff));
        }
        return sb.toString();
    }

    static int readLittleEndian(String hex, int at, int bytes) {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (long) Integer.parseInt(hex.substring(at + 2 * i, at + 2 * i + 2), 16) << (8 * i);
        }
        return (int) value;
    }

    /** An angle of 0 to 360 degrees as 2^32 steps a full turn. */
    static String fixed(double degrees) {
        return littleEndian(Math.round(degrees / 360.0 * 4294967296.0) & 0xFFFFFFFFL, 4);
    }

    static double fromFixed(int value) {
        return (value & 0xFFFFFFFFL) * 360.0 / 4294967296.0;
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371007.2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static double latOf(String[] e) {
        return Double.parseDouble(e[11]);
    }

    static double lonOf(String[] e) {
        return Double.parseDouble(e[12]);
    }

    static int indexOf(String[] list, String s) {
        for (int i = 0; i < list.length; i++) {
            if (list[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
