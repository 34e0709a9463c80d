/*
 * Stands in for the app's server, which can't be had: a small working replacement of its REST API
 * (the calls that the app's handlers make), on com.sun.net.httpserver with Jackson, bound to 127.0.0.1 only. Store holds the
 * data and rules; this class reads requests, checks tokens and routes each path the app calls.
 *
 * For a person: run main (port as first argument, default 8080; data file as second, default
 * stubs/server/data.json); it prints its address. For tests: ChsServer.start(0, dataFile) starts it
 * on a free port, getBaseUrl() is the value for the system property chs.server.url, stop() ends it.
 */
package chsserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class ChsServer {

    private static final String JSON = "application/json";
    /** Paths answered without a token: the public ones, login, and those AppUrlConstants lists as public. */
    private static final Pattern PUBLIC = Pattern.compile("/(api/public/.*|public/.*|img/.*|pages/.*|api/login(/.*)?"
            + "|api/announcement/active|api/golfCourse/overseas|api/systemConfig/cutOffDay)");

    private final HttpServer http;
    private final File dataFile;
    private Store store;
    private boolean verbose;

    private ChsServer(HttpServer http, File dataFile) throws IOException {
        this.http = http;
        this.dataFile = dataFile;
        reset();
    }

    /** Loads the data file afresh, dropping what requests have stored since. */
    public synchronized void reset() throws IOException {
        store = new Store(dataFile);
    }

    /** Starts the server on 127.0.0.1 at the port (0 = a free one) with the data file loaded. */
    public static ChsServer start(int port, String dataFile) throws IOException {
        final ChsServer server = new ChsServer(
                HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0),
                new File(dataFile));
        server.http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ — the form AppUrlConstants expects (ending in "/"). */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ChsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/server/data.json");
        server.verbose = true;
        System.out.println("Replacement server at " + server.getBaseUrl()
                + " (run the app with -Dchs.server.url=" + server.getBaseUrl() + "); Ctrl+C stops it");
    }

    private void handle(HttpExchange ex) throws IOException {
        // The app's //api/... forms reach the same routes as /api/... (URI.getPath would take
        // "//api" for a host, so the path is cut from the request target as sent).
        String path = ex.getRequestURI().toString().replaceFirst("^[a-z]+://[^/]*", "").replaceFirst("[?#].*", "")
                .replaceAll("/{2,}", "/");
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + getPort() : host) + "/";
        int status = 200;
        String type = JSON;
        byte[] out;
        try {
            Long golfer = golfer(ex);
            if (golfer == null && !PUBLIC.matcher(path).matches()) {
                throw new Store.Refusal(401, "A valid token is required");
            }
            Object answer = route(ex, ex.getRequestMethod(), path, body(ex), golfer, base);
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = path.startsWith("/img/") ? "image/png" : "text/html; charset=UTF-8";
            } else if (answer instanceof String) {
                out = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = out.length == 0 ? null : "text/plain; charset=UTF-8";
            } else {
                out = Store.M.writeValueAsBytes(answer);
            }
        } catch (Store.Refusal r) {
            status = r.status;
            out = Store.M.writeValueAsBytes(Store.obj("message", r.getMessage()));
        } catch (IOException | RuntimeException e) {
            status = e instanceof IOException || e instanceof IllegalArgumentException ? 400 : 500;
            out = Store.M.writeValueAsBytes(Store.obj("message", status == 400 ? "Malformed request" : "Server error"));
            if (status == 500) e.printStackTrace();
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
        ex.close();
    }

    /** The golfer of the token in X-AUTH-TOKEN or Authorization: Bearer, sent as T or [T]; null if none is valid. */
    private Long golfer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long golfer = store.golferOf(ex.getRequestHeaders().getFirst("X-AUTH-TOKEN"));
        if (golfer == null && auth != null && auth.startsWith("Bearer ")) golfer = store.golferOf(auth.substring(7));
        return golfer;
    }

    private static JsonNode body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.size() == 0 ? MissingNode.getInstance() : Store.M.readTree(bytes.toByteArray());
    }

    private Object route(HttpExchange ex, String method, String path, JsonNode body, Long golfer, String base)
            throws IOException {
        boolean get = "GET".equals(method), post = "POST".equals(method);
        Matcher m;
        if (post && path.equals("/api/login")) {
            ex.getResponseHeaders().set("X-AUTH-TOKEN", store.login(body));
            return "";
        } else if (post && path.matches("/api/login/forgotPassword/?")) {
            store.forgotPassword(body);
            return "";
        } else if (get && path.equals("/api/accounts/user/golferProfile")) {
            return store.golferProfile(golfer);
        } else if (get && path.equals("/api/accounts/user/profile")) {
            return store.userProfile(golfer);
        } else if (get && (m = match("/api/(\\d+)/latestHi", path)) != null) {
            JsonNode hi = store.hiGolfer(Long.parseLong(m.group(1)), store.latestRevision());
            if (hi == null) throw new Store.Refusal(404, "No handicap index");
            return hi;
        } else if (get && (m = match("/api/(public/)?(\\d+)/(hiGolferScores|hiGolferTournament)", path)) != null) {
            return store.hiGolferScores(Long.parseLong(m.group(2)), m.group(3).equals("hiGolferTournament"));
        } else if (post && path.matches("/api/(public/)?hiGolfer/listPrevious")) {
            return store.hiHistory(body);
        } else if (post && path.matches("/api/hiGolfer/listForMember|/api/public/hiGolfer/list")) {
            return store.hiGolferSearch(body);
        } else if (get && path.matches("/api/(share|public)/hi/latestPublished")) {
            JsonNode revision = store.latestRevision();
            if (revision == null) throw new Store.Refusal(404, "No published revision");
            return revision;
        } else if (get && path.equals("/api/announcement/active")) {
            return store.announcements(base);
        } else if (get && path.equals("/api/public/banner")) {
            JsonNode banner = store.banner(base);
            if (banner == null) throw new Store.Refusal(404, "No banner");
            return banner;
        } else if (get && path.equals("/api/mediaResource")) {
            return store.mediaResource(base);
        } else if (post && path.equals("/api/playList")) {
            return store.playList(body, golfer);
        } else if (get && (m = match("/api/playList/pendingRecords/(\\d+)", path)) != null) {
            return store.pendingCount(Long.parseLong(m.group(1)));
        } else if (get && path.equals("/api/active_quiz")) {
            return store.activeQuiz();
        } else if (get && path.equals("/api/questionRandom")) {
            return store.randomQuestions();
        } else if (post && path.equals("/api/quizHistory/createOrUpdate")) {
            return store.saveQuizResult(body, golfer);
        } else if (get && path.matches("/api/(public/)?company/all")) {
            return store.companies();
        } else if (get && path.matches("/api/golfCourse/local/\\d+")) {
            return store.courses("LOC");
        } else if (get && path.equals("/api/golfCourse/overseas")) {
            return store.courses("OVR");
        } else if (get && (m = match("/api/golfCourse/(\\d+)", path)) != null) {
            return store.course(Long.parseLong(m.group(1)));
        } else if (get && (m = match("/api/(\\d+)/courseTee", path)) != null) {
            return store.tees(Long.parseLong(m.group(1)));
        } else if (get && path.equals("/api/unacceptableReason")) {
            return store.unacceptableReasons();
        } else if (post && (m = match("/api/scorecard/all/golfer/(\\d+)", path)) != null) {
            return store.golferScorecards(Long.parseLong(m.group(1)), body);
        } else if (post && path.equals("/api/scorecard/submitByGolfer")) {
            return store.submitScorecard(body, golfer);
        } else if (post && path.matches("/api/(public/)?scorecard/search")) {
            return store.searchScorecards(body);
        } else if (get && (m = match("/api/scorecard/(\\d+)", path)) != null) {
            return store.scorecard(Long.parseLong(m.group(1)));
        } else if (get && (m = match("/api/noOfScorecard/(\\d+)/(\\d{8})", path)) != null) {
            return store.scorecardCount(Long.parseLong(m.group(1)), m.group(2));
        } else if (get && path.equals("/api/systemConfig/cutOffDay")) {
            return store.cutOffDay();
        } else if (get && path.equals("/public/registerUrl")) {
            return store.registerUrl(base);
        } else if (get && (m = match("/img/([\\w-]+)\\.png", path)) != null) {
            return png(m.group(1));
        } else if (get && (m = match("/pages/([\\w-]+)", path)) != null) {
            String title = m.group(1).replace('-', ' ');
            return ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        throw new Store.Refusal(404, "No such endpoint");
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    /** A placeholder image: one solid colour picked from the name, light enough for any text on it. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 120];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.35f, 0.85f));
        image.setRGB(0, 0, 320, 120, pixels, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
