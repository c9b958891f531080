/*
 * A plain local stand-in for the web services the app calls by fixed https URL: more apps, video
 * lookup with its HLS playlists, station localisation, stations by zip, station details with
 * their logos, and the AWS Cognito identity and SNS servers. It answers from the tables in
 * stubs/standin/tables.tsv, on 127.0.0.1:443, reached through the hosts file stubs/hosts; its key
 * store (made by stubs/make-keystore.sh) is the clients' trust store too.
 */
package org.telsania.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {
    static final List<String> PROFILES = Arrays.asList("hls-400k-16x9", "hls-1200k-16x9");
    static final int SEGMENT = 6;
    static final String SNS_NS = "http://sns.amazonaws.com/doc/2010-03-31/";

    // Kept in the system properties, so every class loader of this JVM (Robolectric makes its
    // own) sees the one state: endpoint ARN -> device token, subscription ARN -> endpoint ARN
    // (a subscription ARN is its topic ARN plus ":id"), Cognito identity -> pool.
    static final Map<String, String> ENDPOINTS = shared("standin.endpoints");
    static final Map<String, String> SUBSCRIPTIONS = shared("standin.subscriptions");
    static final Map<String, String> IDENTITIES = shared("standin.identities");

    final List<String[]> table;
    final Random random = new Random();

    StandInServer(List<String[]> table) {
        this.table = table;
    }

    /**
     * Starts the server once per JVM. The key store is the file named by javax.net.ssl.trustStore
     * (password javax.net.ssl.trustStorePassword); the tables lie beside the hosts file named by
     * jdk.net.hosts.file.
     */
    public static synchronized void start() {
        if (System.getProperty("standin.started") != null) {
            return;
        }
        try {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keyManagers.getKeyManagers(), null, null);
            List<String[]> table = Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file"))
                    .resolveSibling("standin/tables.tsv")).stream()
                    .filter(line -> !line.isEmpty() && !line.startsWith("#"))
                    .map(line -> line.split("\t")).collect(Collectors.toList());
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", new StandInServer(table));
            server.start();
        } catch (BindException e) {
            // Another process serves the port: its answers are the same, its state its own.
            System.err.println("stand-in server: port 443 taken, using the one there");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server", e);
        }
        System.setProperty("standin.started", "true");
    }

    /**
     * The topic ARNs that the device with this token is subscribed to.
     */
    public static Set<String> topicsOf(String token) {
        Set<String> topics = new TreeSet<>();
        SUBSCRIPTIONS.forEach((subscription, endpoint) -> {
            if (token.equals(ENDPOINTS.get(endpoint))) {
                topics.add(subscription.substring(0, subscription.lastIndexOf(':')));
            }
        });
        return topics;
    }

    @SuppressWarnings("unchecked")
    static Map<String, String> shared(String name) {
        return (Map<String, String>) System.getProperties().computeIfAbsent(name, k -> new ConcurrentHashMap<String, String>());
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        try {
            String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = x.getRequestURI().getPath();
            Map<String, String> query = params(x.getRequestURI().getRawQuery());
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            switch (host) {
                case "telsania.org":
                    moreApps(x, path);
                    break;
                case "producerplayer.services.telsania.org":
                    videos(x, host, path, query);
                    break;
                case "localization.services.pbs.org":
                    // The stations come from the table's address row for the caller's IP, and a
                    // caller with no such row gets 404; the PBS localisation service instead
                    // places any caller by geolocating its address.
                    String[] address = find("address", x.getRemoteAddress().getAddress().getHostAddress());
                    if (path.equals("/localize/auto/") && address != null) {
                        json(x, "{\"zipcode\":" + quote(address[2]) + ",\"stations\":{" + stations(address[2])
                                .map(s -> quote(s[1]) + ":{\"call_sign\":" + quote(s[1]) + "}").collect(Collectors.joining(",")) + "}}");
                    } else {
                        send(x, 404, "text/plain", "Not found");
                    }
                    break;
                case "services.pbs.org":
                    Matcher zip = Pattern.compile("/callsigns/zip/(\\d{5})\\.json").matcher(path);
                    if (zip.matches()) {
                        json(x, "{\"$items\":[" + stations(zip.group(1))
                                .map(s -> "{\"$links\":[{\"callsign\":" + quote(s[1]) + "}]}").collect(Collectors.joining(",")) + "]}");
                    } else {
                        send(x, 404, "text/plain", "Not found");
                    }
                    break;
                case "station.services.pbs.org":
                    station(x, host, path, query);
                    break;
                case "cognito-identity.us-east-1.amazonaws.com":
                    cognito(x, body);
                    break;
                case "sns.us-east-1.amazonaws.com":
                    sns(x, params(body));
                    break;
                default:
                    send(x, 404, "text/plain", "Not found");
            }
        } catch (RuntimeException e) {
            send(x, 500, "text/plain", String.valueOf(e));
        } finally {
            x.close();
        }
    }

    void moreApps(HttpExchange x, String path) throws IOException {
        Matcher list = Pattern.compile("/api/trampoline/v2/moreapps/([^/]+)/android").matcher(path);
        Matcher icon = Pattern.compile("/api/trampoline/v2/icons/([^/]+)\\.png").matcher(path);
        if (list.matches()) {
            // Every app of the table but the asking one.
            json(x, "{\"moreApps\":{\"blocks\":[" + table.stream().filter(a -> a[0].equals("app") && !a[1].equals(list.group(1)))
                    .map(a -> "{\"buttonText\":" + quote(a[3]) + ",\"apps\":{\"title\":" + quote(a[2])
                            + ",\"appIcon2x\":\"https://telsania.org/api/trampoline/v2/icons/" + a[1] + ".png\""
                            + ",\"storeUrl\":\"https://play.google.com/store/apps/details?id=" + a[1] + "\"}}")
                    .collect(Collectors.joining(",")) + "]}}");
        } else if (icon.matches() && find("app", icon.group(1)) != null) {
            png(x, icon.group(1));
        } else {
            send(x, 404, "text/plain", "Not found");
        }
    }

    void videos(HttpExchange x, String host, String path, Map<String, String> query) throws IOException {
        if (path.equals("/show-list/")) {
            String[] video = find("video", query.get("guid"));
            json(x, "{\"items\":[" + (video == null ? "" : "{\"guid\":" + quote(video[1]) + ",\"title\":" + quote(video[3])
                    + ",\"videos\":[" + PROFILES.stream().map(p -> "{\"profile\":\"" + p + "\",\"url\":\"http://" + host
                            + "/hls/" + video[1] + "/" + p + ".m3u8\"}").collect(Collectors.joining(",")) + "]}") + "]}");
            return;
        }
        // A profile's URL is a master playlist naming one variant, the media playlist.
        Matcher m = Pattern.compile("/hls/([^/]+)/(hls-(\\d+)k-16x9)(/index)?\\.m3u8").matcher(path);
        String[] video = m.matches() && PROFILES.contains(m.group(2)) ? find("video", m.group(1)) : null;
        if (video == null) {
            send(x, 404, "text/plain", "Not found");
            return;
        }
        StringBuilder s = new StringBuilder("#EXTM3U\n");
        if (m.group(4) == null) {
            s.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(m.group(3)).append("000\n")
                    .append("https://").append(host).append(path.replace(".m3u8", "/index.m3u8\n"));
        } else {
            s.append("#EXT-X-TARGETDURATION:").append(SEGMENT).append("\n#EXT-X-MEDIA-SEQUENCE:0\n");
            int seconds = Integer.parseInt(video[2]);
            // Segments are only listed here. No path serves them, so each segmentN.ts request
            // falls to the 404 branch, whereas the real stream serves its segments.
            for (int t = 0; t < seconds; t += SEGMENT) {
                s.append("#EXTINF:").append(Math.min(SEGMENT, seconds - t)).append(".0,\nsegment").append(t / SEGMENT).append(".ts\n");
            }
            s.append("#EXT-X-ENDLIST\n");
        }
        send(x, 200, "application/vnd.apple.mpegurl", s.toString());
    }

    void station(HttpExchange x, String host, String path, Map<String, String> query) throws IOException {
        Matcher logo = Pattern.compile("/logos/([A-Z]+)\\.png").matcher(path);
        Matcher site = Pattern.compile("/tvss/([a-z]+)/").matcher(path);
        if (path.equals("/api/public/v1/stations/")) {
            String[] s = find("station", query.get("call_sign"));
            json(x, "{\"data\":[" + (s == null ? "" : "{\"type\":\"station\",\"id\":" + quote(s[1]) + ",\"attributes\":{\"call_sign\":"
                    + quote(s[1]) + ",\"short_common_name\":" + quote(s[2]) + ",\"tvss_url\":\"https://" + host + "/tvss/"
                    + s[1].toLowerCase() + "/\",\"images\":[{\"profile\":\"color-logo\",\"url\":\"https://" + host + "/logos/"
                    + s[1] + ".png\"}]}}") + "]}");
        } else if (logo.matches() && find("station", logo.group(1)) != null) {
            png(x, logo.group(1));
        } else if (site.matches() && find("station", site.group(1).toUpperCase()) != null) {
            send(x, 200, "text/html; charset=utf-8", "<html><body><h1>" + find("station", site.group(1).toUpperCase())[2] + "</h1></body></html>");
        } else {
            send(x, 404, "text/plain", "Not found");
        }
    }

    /**
     * Cognito GetId and GetCredentialsForIdentity, in the JSON protocol.
     */
    void cognito(HttpExchange x, String body) throws IOException {
        String target = String.valueOf(x.getRequestHeaders().getFirst("X-Amz-Target"));
        String pool = field(body, "IdentityPoolId");
        String id = field(body, "IdentityId");
        String answer;
        // Any pool ID of the form region:id is accepted and gets a fresh identity, whether or not
        // such a pool exists. Cognito instead answers ResourceNotFoundException for a pool that
        // does not exist.
        if (target.equals("AWSCognitoIdentityService.GetId") && pool != null && pool.matches("[\\w-]+:[0-9a-f-]+")) {
            id = pool.split(":")[0] + ":" + UUID.randomUUID();
            IDENTITIES.put(id, pool);
            answer = "{\"IdentityId\":" + quote(id) + "}";
        } else if (target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity") && IDENTITIES.containsKey(id)) {
            answer = "{\"IdentityId\":" + quote(id) + ",\"Credentials\":{\"AccessKeyId\":\"ASIA"
                    + UUID.randomUUID().toString().substring(24).toUpperCase() + "\",\"SecretKey\":\"" + token(30)
                    + "\",\"SessionToken\":\"" + token(90) + "\",\"Expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + "}}";
        } else {
            // An unrecognised X-Amz-Target lands here and is also answered as
            // ResourceNotFoundException, whereas Cognito answers an unknown operation with
            // UnknownOperationException.
            answer = null;
        }
        x.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        send(x, answer == null ? 400 : 200, "application/x-amz-json-1.1",
                answer != null ? answer : "{\"__type\":\"ResourceNotFoundException\",\"message\":\"No such pool or identity\"}");
    }

    /**
     * SNS CreatePlatformEndpoint, Subscribe and Unsubscribe, in the Query protocol. Asking again
     * for the same endpoint or subscription gives the same ARN, as SNS does.
     */
    void sns(HttpExchange x, Map<String, String> p) throws IOException {
        // No request signature is checked. SNS itself rejects calls that lack a valid AWS
        // signature, so calls this server accepts may still fail there.
        String action = p.getOrDefault("Action", "");
        String result = null;
        if (action.equals("CreatePlatformEndpoint")) {
            String application = p.getOrDefault("PlatformApplicationArn", "");
            String token = p.getOrDefault("Token", "");
            // Any application ARN of the right shape is accepted with any non-empty token. SNS
            // instead fails CreatePlatformEndpoint for a platform application that does not exist.
            if (application.matches("arn:aws:sns:[\\w-]+:\\d+:app/\\w+/[\\w.-]+") && !token.isEmpty()) {
                String arn = application.replace(":app/", ":endpoint/") + "/" + UUID.nameUUIDFromBytes((application + token).getBytes());
                ENDPOINTS.put(arn, token);
                result = "<EndpointArn>" + arn + "</EndpointArn>";
            }
        } else if (action.equals("Subscribe")) {
            String topic = p.getOrDefault("TopicArn", "");
            String endpoint = p.get("Endpoint");
            // Any topic ARN of the right shape is accepted. SNS answers a topic that does not
            // exist with a NotFound error, while here only an unknown endpoint or a protocol other
            // than application fails, and every failure is reported as InvalidParameter.
            if ("application".equals(p.get("Protocol")) && topic.matches("arn:aws:sns:[\\w-]+:\\d+:[\\w-]+") && ENDPOINTS.containsKey(endpoint)) {
                String arn = topic + ":" + UUID.nameUUIDFromBytes((topic + endpoint).getBytes());
                SUBSCRIPTIONS.put(arn, endpoint);
                result = "<SubscriptionArn>" + arn + "</SubscriptionArn>";
            }
        } else if (action.equals("Unsubscribe") && SUBSCRIPTIONS.remove(p.getOrDefault("SubscriptionArn", "")) != null) {
            result = "";
        }
        String request = "<RequestId>" + UUID.randomUUID() + "</RequestId>";
        if (result == null) {
            // The same InvalidParameter error is sent for an unknown Action, where SNS answers
            // InvalidAction.
            send(x, 400, "text/xml", "<ErrorResponse xmlns=\"" + SNS_NS + "\"><Error><Type>Sender</Type><Code>InvalidParameter</Code>"
                    + "<Message>Invalid parameter or unknown resource for " + action + "</Message></Error>" + request + "</ErrorResponse>");
        } else {
            send(x, 200, "text/xml", "<" + action + "Response xmlns=\"" + SNS_NS + "\">"
                    + (result.isEmpty() ? "" : "<" + action + "Result>" + result + "</" + action + "Result>")
                    + "<ResponseMetadata>" + request + "</ResponseMetadata></" + action + "Response>");
        }
    }

    Stream<String[]> stations(String zip) {
        return table.stream().filter(s -> s[0].equals("station") && Arrays.asList(s[3].split(",")).contains(zip));
    }

    String[] find(String kind, String key) {
        return table.stream().filter(row -> row[0].equals(kind) && row[1].equals(key)).findFirst().orElse(null);
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getEncoder().encodeToString(b);
    }

    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static Map<String, String> params(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    /**
     * A square PNG in one colour taken from the name.
     */
    static void png(HttpExchange x, String name) throws IOException {
        // Each icon and logo is a flat 96-pixel square whose colour is the low 24 bits of the
        // name's hash, not the real artwork. Equal names always give equal colours.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 96 * 96; i++) {
            image.setRGB(i % 96, i / 96, name.hashCode() & 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(x, 200, "image/png", out.toByteArray());
    }

    static void json(HttpExchange x, String json) throws IOException {
        send(x, 200, "application/json; charset=utf-8", json);
    }

    static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
    }
}
