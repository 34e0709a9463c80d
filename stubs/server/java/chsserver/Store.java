/*
 * Stands in for the app's server, which can't be had: the replacement's data and rules. It loads
 * stubs/server/data.json once, keeps everything in memory and computes every answer from that data
 * and the request. Dates are epoch milliseconds; a date of play is a calendar day in Asia/Singapore
 * (the app's server zone, GMT+8).
 */
package chsserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Store {

    static final ObjectMapper M = new ObjectMapper();
    static final ZoneId ZONE = ZoneId.of("Asia/Singapore");
    /** Scores counted for a handicap index out of the latest n scores (n = 0..20). */
    private static final int[] USED_OF = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 6, 6, 7, 8};

    /** A request the server refuses: answered with this status and {"message":"..."}. */
    static class Refusal extends RuntimeException {
        final int status;
        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JsonNode data;
    private final LocalDate today = LocalDate.now(ZONE);
    private final Map<Long, ObjectNode> clubs = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> courses = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> tees = new LinkedHashMap<>();
    private final Map<Long, JsonNode> golfers = new LinkedHashMap<>();
    private final List<ObjectNode> revisions = new ArrayList<>();
    private final List<ObjectNode> scorecards = new ArrayList<>();
    private final List<ObjectNode> quizHistory = new ArrayList<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 1000;

    Store(File file) throws IOException {
        data = M.readTree(file);
        for (JsonNode c : data.path("clubs")) {
            clubs.put(c.path("id").asLong(), (ObjectNode) c);
        }
        for (JsonNode c : data.path("courses")) {
            loadCourse(c);
        }
        for (JsonNode g : data.path("golfers")) {
            golfers.put(g.path("id").asLong(), g);
        }
        for (JsonNode r : data.path("revisions")) {
            revisions.add(obj("id", r.get("id"), "active", true, "description", r.get("description"),
                    "revisionFromDate", daysAgo(r.get("fromDaysAgo")), "revisionToDate", daysAgo(r.get("toDaysAgo")),
                    "publishDate", daysAgo(r.get("publishDaysAgo"))));
        }
        Collections.sort(revisions, by("publishDate", false));
        for (JsonNode s : data.path("scorecards")) {
            scorecards.add(loadScorecard(s));
        }
    }

    private void loadCourse(JsonNode c) {
        long id = c.path("id").asLong();
        JsonNode par = c.path("par"), index = c.path("index");
        String location = c.path("location").asText();
        ObjectNode course = obj("id", id, "company", clubs.get(c.path("club").asLong()), "active", c.path("active").asBoolean(),
                "favorite", false, "name", c.get("name"), "courseLength", par.size(),
                "locationType", obj("id", "LOC".equals(location) ? 1 : 2, "label", location));
        courses.put(id, course);
        int front = 0, back = 0;
        for (int i = 0; i < par.size(); i++) {
            if (i < 9) front += par.get(i).asInt(); else back += par.get(i).asInt();
        }
        if (par.size() == 9) back = front;  // a nine is rated as played twice
        for (JsonNode t : c.path("tees")) {
            long teeId = t.path("id").asLong();
            JsonNode r = t.path("ratings");
            ArrayNode holes = M.createArrayNode();
            for (int i = 0; i < par.size(); i++) {
                holes.add(obj("id", teeId * 100 + i + 1, "holeNo", i + 1, "par", par.get(i), "holeIndex", index.get(i)));
            }
            tees.put(teeId, obj("id", teeId, "active", true, "name", t.get("name"), "gender", t.get("gender"),
                    "courseRating", r.get(0), "slopeRating", r.get(1), "totalPar", front + back,
                    "frontNineCourseRating", r.get(2), "frontNineSlopeRating", r.get(3), "frontNinePar", front,
                    "backNineCourseRating", r.get(4), "backNineSlopeRating", r.get(5), "backNinePar", back,
                    "golfCourse", course, "teeHoles", holes));
        }
    }

    /** A posted scorecard of the data file, with its names, ratings, handicaps and holes worked out. */
    private ObjectNode loadScorecard(JsonNode s) {
        ObjectNode tee = tees.get(s.path("tee").asLong());
        ObjectNode course = (ObjectNode) tee.get("golfCourse");
        long golferId = s.path("golfer").asLong();
        long dateOfPlay = daysAgo(s.get("daysAgo"));
        BigDecimal hi = hiOn(golferId, dateOfPlay);
        BigDecimal rating = tee.get("courseRating").decimalValue();
        int slope = tee.get("slopeRating").asInt();
        Integer ch = hi == null ? null : hi.multiply(BigDecimal.valueOf(slope)).divide(BigDecimal.valueOf(113), 4, RoundingMode.HALF_UP)
                .add(rating).subtract(BigDecimal.valueOf(tee.get("totalPar").asInt())).setScale(0, RoundingMode.HALF_UP).intValue();
        int ags = s.path("ags").asInt();
        ArrayNode holes = M.createArrayNode();
        Integer stableford = null;
        if (s.has("holes")) {
            ags = 0;
            stableford = 0;
            for (int i = 0; i < s.get("holes").size(); i++) {
                JsonNode teeHole = tee.get("teeHoles").get(i);
                int par = teeHole.get("par").asInt(), raw = s.get("holes").get(i).asInt();
                int strokes = strokes(ch == null ? 0 : ch, teeHole.get("holeIndex").asInt());
                int adjusted = Math.min(raw, par + 2 + strokes);  // net double bogey
                ags += adjusted;
                stableford += Math.max(0, par + strokes + 2 - raw);
                holes.add(obj("id", s.path("id").asLong() * 100 + i + 1, "holeNo", i + 1, "par", par,
                        "holeIndex", teeHole.get("holeIndex"), "rawScore", raw, "adjustedScore", adjusted,
                        "adjustment", adjusted < raw ? "B" : null));
            }
        }
        long submitted = dateOfPlay + 86400000L + 9 * 3600000L;
        JsonNode latest = latestRevision();
        return obj("id", s.get("id"), "dteCreated", submitted, "dteUpdated", submitted, "golfer", golferRef(golferId),
                "company", course.get("company"), "golfCourse", course, "courseTee", teeRef(tee),
                "courseRating", rating, "slopeRating", slope, "holesPlayed", course.get("courseLength"),
                "courseHandicap", ch, "dateOfPlay", dateOfPlay, "submittedDate", submitted,
                "submittedBy", obj("id", golfers.get(golferId).get("user")), "active", true,
                "postedToHi", latest != null && dateOfPlay <= latest.get("revisionToDate").asLong(),
                "unacceptable", false, "unacceptableReason", null, "adjustedGrossScore", ags,
                "handicapDifferential", differential(ags, rating, slope), "handicapIndex", hi, "scorecardHoles", holes,
                "clubName", course.get("company").get("name"), "courseName", course.get("name"), "teeName", tee.get("name"),
                "choiceOfInputScore", s.path("choice").asText("G"), "away", s.path("away").asBoolean(),
                "internet", false, "combined", false, "penalty", s.path("penalty").asBoolean(),
                "tournament", s.path("tournament").asBoolean(), "postFrom", "WEB", "scaled", false,
                "playingConditionsAdjustment", 0, "exceptionalScoreAdjustment", 0, "stablefordScore", stableford);
    }

    /** Strokes a course handicap receives on a hole of the given index (1-18). */
    private static int strokes(int courseHandicap, int holeIndex) {
        int base = Math.floorDiv(courseHandicap, 18);
        return base + (holeIndex <= courseHandicap - base * 18 ? 1 : 0);
    }

    private static BigDecimal differential(int ags, BigDecimal rating, int slope) {
        return BigDecimal.valueOf(ags).subtract(rating).setScale(1, RoundingMode.HALF_UP)
                .multiply(BigDecimal.valueOf(113)).divide(BigDecimal.valueOf(slope), 1, RoundingMode.HALF_UP);
    }

    // ---- accounts ----

    synchronized String login(JsonNode body) {
        String username = text(body.get("username")), password = text(body.get("password"));
        if (username == null || password == null) {
            throw new Refusal(400, "Username and password are required");
        }
        for (JsonNode g : golfers.values()) {
            if (username.equals(usernameOf(g)) && password.equals(text(g.get("password")))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, g.get("id").asLong());
                return token;
            }
        }
        throw new Refusal(401, "Invalid username or password");
    }

    private String usernameOf(JsonNode golfer) {
        String login = text(golfer.get("login"));
        return login == null ? null : clubs.get(golfer.path("club").asLong()).path("prefix").asText() + login;
    }

    /** A known username, with or without its club prefix, and its email: records the reset. */
    synchronized void forgotPassword(JsonNode body) {
        String username = text(body.get("username")), email = text(body.get("email"));
        for (JsonNode g : golfers.values()) {
            boolean named = username != null && (username.equals(usernameOf(g)) || username.equals(text(g.get("login"))));
            if (named && email != null && email.equalsIgnoreCase(text(g.get("email")))) {
                System.out.println("chs server: password reset sent to " + email);
                return;
            }
        }
        throw new Refusal(400, "No member has that username and email");
    }

    /** The golfer a token (with or without the surrounding [ ]) belongs to, or null. */
    synchronized Long golferOf(String token) {
        if (token == null) return null;
        token = token.trim();
        if (token.startsWith("[") && token.endsWith("]")) token = token.substring(1, token.length() - 1).trim();
        return tokens.get(token);
    }

    ObjectNode golferProfile(long golferId) {
        JsonNode g = golfers.get(golferId);
        return obj("id", golferId, "name", g.get("name"), "gender", g.get("gender"), "chsNumber", g.get("chsNumber"),
                "email", g.get("email"), "company", clubs.get(g.path("club").asLong()),
                "applicationUser", obj("id", g.get("user")));
    }

    ObjectNode userProfile(long golferId) {
        JsonNode user = golfers.get(golferId).get("user");
        return obj("id", user, "userProfile", obj("id", user, "applicationUser", obj("id", user),
                "member", true, "clubAdmin", false, "sgaAdmin", false));
    }

    private ObjectNode golferRef(long golferId) {
        return obj("id", golferId, "name", golfers.get(golferId).get("name"));
    }

    private static ObjectNode teeRef(JsonNode tee) {
        return obj("id", tee.get("id"), "name", tee.get("name"), "gender", tee.get("gender"), "active", true);
    }

    // ---- handicap revisions ----

    private List<ObjectNode> published() {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode r : revisions) {
            if (r.get("publishDate").asLong() <= System.currentTimeMillis()) list.add(r);
        }
        return list;
    }

    ObjectNode latestRevision() {
        List<ObjectNode> list = published();
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private BigDecimal hi(long golferId, JsonNode revision) {
        JsonNode v = golfers.get(golferId).path("hi").get(revision.get("id").asText());
        return v == null || v.isNull() ? null : v.decimalValue();
    }

    /** The index in force on a day: that of the latest revision published by then, else the first one. */
    private BigDecimal hiOn(long golferId, long millis) {
        BigDecimal hi = null;
        for (ObjectNode r : revisions) {
            BigDecimal v = hi(golferId, r);
            if (v != null && (hi == null || r.get("publishDate").asLong() <= millis)) hi = v;
        }
        return hi;
    }

    /** The golfer's record in a revision, or null when the golfer has no index in it. */
    synchronized ObjectNode hiGolfer(long golferId, ObjectNode revision) {
        JsonNode g = golfers.get(golferId);
        BigDecimal hi = g == null || revision == null ? null : hi(golferId, revision);
        if (hi == null) return null;
        int at = revisions.indexOf(revision);
        BigDecimal previous = at > 0 ? hi(golferId, revisions.get(at - 1)) : null;
        List<ObjectNode> scores = consideredScores(golferId, revision);
        int used = USED_OF[scores.size()], news = 0, penalties = 0, newPenalties = 0;
        long from = revision.get("revisionFromDate").asLong(), to = revision.get("revisionToDate").asLong();
        long lastSubmitted = -1;
        for (ObjectNode s : scores) {
            boolean isNew = s.get("dateOfPlay").asLong() >= from;
            boolean penalty = s.get("penalty").asBoolean();
            if (isNew) news++;
            if (penalty) penalties++;
            if (isNew && penalty) newPenalties++;
        }
        for (ObjectNode s : scorecardsOf(golferId)) {
            long submitted = s.get("submittedDate").asLong();
            if (submitted <= to && submitted > lastSubmitted) lastSubmitted = submitted;
        }
        if (lastSubmitted < 0) lastSubmitted = to;
        long clubId = g.path("club").asLong();
        return obj("id", revision.get("id").asLong() * 1000 + golferId, "golfer", golferProfile(golferId),
                "lastSubmitted", lastSubmitted, "officialHi", hi, "calculatedHi", hi, "previousHi", previous,
                "hiChange", previous == null ? null : hi.subtract(previous), "scoresUsed", used,
                "newScores", news, "tournamentScores", tournamentScores(golferId, revision).size(),
                "penaltyScores", penalties, "newPenaltyScores", newPenalties, "hiStatus", g.path("hiStatus").asText("ASG"),
                "adjustmentType", g.get("adjustmentType"), "prevAdjustmentType", null,
                "excessPenaltyScore", g.path("excessPenaltyScore").asBoolean(),
                "hiRevisionClub", obj("id", revision.get("id").asLong() * 1000 + clubId, "company", clubs.get(clubId),
                        "hiRevision", revision));
    }

    /** A HiGolfer id is revision id * 1000 + golfer id; null if no such record. */
    ObjectNode hiGolfer(long hiGolferId) {
        ObjectNode revision = revision(hiGolferId / 1000);
        return revision == null ? null : hiGolfer(hiGolferId % 1000, revision);
    }

    private ObjectNode revision(long id) {
        for (ObjectNode r : published()) {
            if (r.get("id").asLong() == id) return r;
        }
        return null;
    }

    /** The latest 20 acceptable 18-hole scores played by the revision's end, newest first. */
    private List<ObjectNode> consideredScores(long golferId, JsonNode revision) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode s : scorecardsOf(golferId)) {
            if (s.get("dateOfPlay").asLong() <= revision.get("revisionToDate").asLong() && !s.path("unacceptable").asBoolean()
                    && (s.path("holesPlayed").asInt() == 18 || s.path("combined").asBoolean())) list.add(s);
        }
        Collections.sort(list, by("dateOfPlay", true));
        return list.size() > 20 ? list.subList(0, 20) : list;
    }

    /** Tournament scores of the twelve months up to the revision's end, newest first. */
    private List<ObjectNode> tournamentScores(long golferId, JsonNode revision) {
        List<ObjectNode> list = new ArrayList<>();
        long to = revision.get("revisionToDate").asLong();
        for (ObjectNode s : consideredScores(golferId, revision)) {
            if (s.path("tournament").asBoolean() && s.get("dateOfPlay").asLong() > to - 365 * 86400000L) list.add(s);
        }
        return list;
    }

    /** The rows of E6 (tournament = false) or E7: each score, with the best ones marked used. */
    synchronized ArrayNode hiGolferScores(long hiGolferId, boolean tournament) {
        ObjectNode hg = hiGolfer(hiGolferId);
        if (hg == null) throw new Refusal(404, "No such handicap record");
        long golferId = hiGolferId % 1000;
        JsonNode revision = hg.get("hiRevisionClub").get("hiRevision");
        List<ObjectNode> scores = tournament ? tournamentScores(golferId, revision) : consideredScores(golferId, revision);
        List<ObjectNode> best = new ArrayList<>(scores);
        Collections.sort(best, by("handicapDifferential", false));
        best = best.subList(0, tournament ? Math.min(2, best.size()) : USED_OF[scores.size()]);
        ArrayNode rows = M.createArrayNode();
        for (ObjectNode s : scores) {
            rows.add(obj("id", hiGolferId * 100000 + s.get("id").asLong(), "hiGolfer", obj("id", hiGolferId),
                    "scorecard", s, "used", best.contains(s)));
        }
        return rows;
    }

    /** E8: the golfer's records in published revisions up to the given revision end, newest first. */
    synchronized ArrayNode hiHistory(JsonNode body) {
        Long golferId = lng(body.at("/golfer/id"));
        Long id = lng(body.get("id"));
        if (id != null) golferId = id % 1000;
        if (golferId == null) throw new Refusal(400, "A golfer is required");
        Long to = lng(body.at("/hiRevisionClub/hiRevision/revisionToDate"));
        ArrayNode rows = M.createArrayNode();
        List<ObjectNode> list = published();
        for (int i = list.size() - 1; i >= 0; i--) {
            ObjectNode hg = to == null || list.get(i).get("revisionToDate").asLong() <= to ? hiGolfer(golferId, list.get(i)) : null;
            if (hg != null) rows.add(hg);
        }
        return rows;
    }

    /** E9: the records of a revision filtered by golfer name, club and gender, sorted and paged. */
    synchronized ObjectNode hiGolferSearch(JsonNode body) {
        JsonNode c = body.path("criteria");
        Long revisionId = lng(c.get("hiRevisionId"));
        ObjectNode revision = revisionId == null ? latestRevision() : revision(revisionId);
        String name = text(c.at("/golfer/name"));
        Long clubId = lng(c.at("/golfer/company/id"));
        String gender = text(c.get("gender")), status = text(c.get("hiGolferStatus")), adjustment = text(c.get("hiAdjustmentType"));
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode g : golfers.values()) {
            ObjectNode hg = hiGolfer(g.get("id").asLong(), revision);
            if (hg == null
                    || name != null && !hg.at("/golfer/name").asText().toLowerCase().contains(name.toLowerCase())
                    || clubId != null && hg.at("/hiRevisionClub/company/id").asLong() != clubId
                    || gender != null && !gender.equals(g.path("gender").asText())
                    || status != null && !status.equals(hg.get("hiStatus").asText())
                    || adjustment != null && !adjustment.equals(text(hg.get("adjustmentType")))) continue;
            found.add(hg);
        }
        return page(found, body, "golfer.name");
    }

    // ---- clubs, courses, tees ----

    ArrayNode companies() {
        return M.valueToTree(clubs.values());
    }

    /** Courses at one location ("LOC" or "OVR"), by club name then course name. */
    ArrayNode courses(String location) {
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode c : courses.values()) {
            if (location.equals(c.at("/locationType/label").asText())) list.add(c);
        }
        Collections.sort(list, by("company.name", false).thenComparing(by("name", false)));
        return M.valueToTree(list);
    }

    ObjectNode course(long id) {
        ObjectNode c = courses.get(id);
        if (c == null) throw new Refusal(404, "No such course");
        return c;
    }

    ArrayNode tees(long courseId) {
        course(courseId);
        ArrayNode list = M.createArrayNode();
        for (ObjectNode t : tees.values()) {
            if (t.at("/golfCourse/id").asLong() == courseId) list.add(t);
        }
        return list;
    }

    ArrayNode unacceptableReasons() {
        return (ArrayNode) data.path("unacceptableReasons");
    }

    int cutOffDay() {
        return data.path("cutOffDay").asInt();
    }

    // ---- scorecards ----

    private List<ObjectNode> scorecardsOf(long golferId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode s : scorecards) {
            if (s.at("/golfer/id").asLong() == golferId && s.path("active").asBoolean()) list.add(s);
        }
        return list;
    }

    /** Stores a scorecard the golfer submits, with an id, the submitted date and its names filled in. */
    synchronized ObjectNode submitScorecard(JsonNode body, long golferId) {
        if (!body.isObject()) throw new Refusal(400, "A scorecard is required");
        ObjectNode s = ((ObjectNode) body).deepCopy();
        Long sent = lng(s.at("/golfer/id"));
        if (sent != null && sent != golferId) throw new Refusal(400, "The scorecard belongs to another golfer");
        Long dateOfPlay = millis(s.get("dateOfPlay"));
        if (dateOfPlay == null || lng(s.get("holesPlayed")) == null || lng(s.get("slopeRating")) == null
                || s.path("courseRating").isNull() || s.path("courseRating").isMissingNode()) {
            throw new Refusal(400, "Date of play, holes played, course rating and slope rating are required");
        }
        long now = System.currentTimeMillis(), id = nextId++;
        ObjectNode tee = tees.get(lng(s.at("/courseTee/id")));
        ObjectNode course = courses.get(lng(s.at("/golfCourse/id")));
        if (course == null && tee != null) course = (ObjectNode) tee.get("golfCourse");
        ObjectNode club = clubs.get(lng(s.at("/company/id")));
        if (club == null && course != null) club = (ObjectNode) course.get("company");
        s.setAll(obj("id", id, "dteCreated", now, "dteUpdated", now, "submittedDate", now, "active", true,
                "postedToHi", false, "dateOfPlay", dateOfPlay, "golfer", golferRef(golferId), "company", club,
                "submittedBy", obj("id", golfers.get(golferId).get("user"))));
        if (course != null) s.set("golfCourse", course);
        if (tee != null) s.set("courseTee", teeRef(tee));
        fill(s, "clubName", club == null ? null : club.get("name"));
        fill(s, "courseName", course == null ? null : course.get("name"));
        fill(s, "teeName", tee == null ? null : tee.get("name"));
        Long reasonId = lng(s.at("/unacceptableReason/id"));
        for (JsonNode r : unacceptableReasons()) {
            if (reasonId != null && r.get("id").asLong() == reasonId) s.set("unacceptableReason", r);
        }
        int ags = 0, n = 0;
        for (JsonNode h : s.path("scorecardHoles")) {
            ((ObjectNode) h).put("id", id * 100 + ++n);
            ags += h.path("adjustedScore").asInt();
        }
        if (lng(s.get("adjustedGrossScore")) == null) s.put("adjustedGrossScore", ags);
        if (lng(s.get("handicapDifferential")) == null && s.get("holesPlayed").asInt() == 18 && !s.path("unacceptable").asBoolean()) {
            s.set("handicapDifferential", M.valueToTree(differential(s.get("adjustedGrossScore").asInt(),
                    s.get("courseRating").decimalValue(), s.get("slopeRating").asInt())));
        }
        scorecards.add(s);
        return s;
    }

    private static void fill(ObjectNode s, String field, JsonNode value) {
        if (text(s.get(field)) == null) s.set(field, value);
    }

    synchronized ObjectNode scorecard(long id) {
        for (ObjectNode s : scorecards) {
            if (s.get("id").asLong() == id) return s;
        }
        throw new Refusal(404, "No such scorecard");
    }

    /** Whether a scorecard meets every non-null field of a ScorecardSearchDTO. */
    private boolean matches(ObjectNode s, JsonNode c) {
        Long golferId = lng(c.get("golferId")), clubId = lng(c.get("clubId")), golferClubId = lng(c.get("golferClubId"));
        Long dateOfPlay = millis(c.get("dateOfPlay")), submittedDate = millis(c.get("submittedDate"));
        Long from = millis(c.get("submittedDateFrom")), to = millis(c.get("submittedDateTo"));
        String golferName = text(c.get("golferName")), clubName = text(c.get("clubName"));
        long golfer = s.at("/golfer/id").asLong(), submitted = s.get("submittedDate").asLong();
        return s.path("active").asBoolean()
                && (golferId == null || golfer == golferId)
                && (clubId == null || s.at("/company/id").asLong() == clubId)
                && (golferClubId == null || golfers.get(golfer).path("club").asLong() == golferClubId)
                && (dateOfPlay == null || day(s.get("dateOfPlay").asLong()).equals(day(dateOfPlay)))
                && (submittedDate == null || day(submitted).equals(day(submittedDate)))
                && (from == null || submitted >= from)
                && (to == null || submitted <= to)
                && (golferName == null || s.at("/golfer/name").asText().toLowerCase().contains(golferName.toLowerCase()))
                && (clubName == null || s.path("clubName").asText().toLowerCase().contains(clubName.toLowerCase()));
    }

    /** The golfer's scorecards (path id) meeting the criteria, sorted and paged. */
    synchronized ObjectNode golferScorecards(long golferId, JsonNode body) {
        ObjectNode c = body.path("criteria").isObject() ? ((ObjectNode) body.get("criteria")).deepCopy() : M.createObjectNode();
        c.put("golferId", golferId);
        return page(search(c), body, "dateOfPlay");
    }

    /** E20: the scorecards meeting a ScorecardSearchDTO, latest submitted first. */
    synchronized ArrayNode searchScorecards(JsonNode criteria) {
        List<JsonNode> list = search(criteria);
        Collections.sort(list, by("submittedDate", true));
        return M.valueToTree(list);
    }

    private List<JsonNode> search(JsonNode criteria) {
        List<JsonNode> list = new ArrayList<>();
        for (ObjectNode s : scorecards) {
            if (matches(s, criteria)) list.add(s);
        }
        return list;
    }

    /** The number of the golfer's scorecards played on a yyyyMMdd day. */
    synchronized long scorecardCount(long golferId, String yyyyMMdd) {
        LocalDate date = LocalDate.parse(yyyyMMdd, DateTimeFormatter.BASIC_ISO_DATE);
        long count = 0;
        for (ObjectNode s : scorecardsOf(golferId)) {
            if (day(s.get("dateOfPlay").asLong()).equals(date)) count++;
        }
        return count;
    }

    // ---- play list ----

    /** The booked rounds of a golfer, each with the scorecard posted for it (same course and day) or null. */
    private List<JsonNode> playList(long golferId) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode p : data.path("playList")) {
            if (p.path("golfer").asLong() != golferId) continue;
            ObjectNode course = courses.get(p.path("course").asLong());
            long dateOfPlay = daysAgo(p.get("daysAgo"));
            ObjectNode posted = null;
            for (ObjectNode s : scorecardsOf(golferId)) {
                if (s.at("/golfCourse/id").asLong() == course.get("id").asLong() && day(s.get("dateOfPlay").asLong()).equals(day(dateOfPlay))) posted = s;
            }
            list.add(obj("id", p.get("id"), "dateOfPlay", dateOfPlay, "courseTee", tees.get(p.path("tee").asLong()),
                    "golferManagement", golferRef(golferId), "holes", p.get("holes"), "session", p.get("session"),
                    "scorecard", posted, "golfCourse", course));
        }
        return list;
    }

    synchronized ObjectNode playList(JsonNode body, long tokenGolfer) {
        JsonNode c = body.path("criteria");
        Long golferId = lng(c.get("golferId")), dateOfPlay = millis(c.get("dateOfPlay"));
        Long courseId = lng(c.at("/course/id")), teeId = lng(c.at("/courseTee/id")), holes = lng(c.get("holes"));
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode p : playList(golferId == null ? tokenGolfer : golferId)) {
            if (c.path("pending").asBoolean() && !p.get("scorecard").isNull()
                    || dateOfPlay != null && !day(p.get("dateOfPlay").asLong()).equals(day(dateOfPlay))
                    || courseId != null && p.at("/golfCourse/id").asLong() != courseId
                    || teeId != null && p.at("/courseTee/id").asLong() != teeId
                    || holes != null && p.get("holes").asLong() != holes) continue;
            list.add(p);
        }
        return page(list, body, "dateOfPlay");
    }

    synchronized int pendingCount(long golferId) {
        int count = 0;
        for (JsonNode p : playList(golferId)) {
            if (p.get("scorecard").isNull()) count++;
        }
        return count;
    }

    // ---- news, banner, media ----

    /** Active announcements whose window holds today, newest first. */
    ArrayNode announcements(String base) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode a : current(data.path("announcements"))) {
            list.add(obj("id", a.get("id"), "title", a.get("title"), "description", a.get("description"),
                    "imageUrl", base + a.path("imageUrl").asText(), "url", link(base, a.path("url").asText()),
                    "start", daysAgo(a.get("fromDaysAgo"))));
        }
        Collections.sort(list, by("start", true));
        for (JsonNode a : list) ((ObjectNode) a).remove("start");
        return M.valueToTree(list);
    }

    /** A path of this server gets its address; a link that names a host (www.club.example/x) stays as typed. */
    private static String link(String base, String url) {
        return url.split("/")[0].matches(".*[.:].*") ? url : base + url;
    }

    /** The active banner shown today (the latest started), or null. */
    ObjectNode banner(String base) {
        JsonNode found = null;
        for (JsonNode b : current(data.path("banners"))) {
            if (found == null || b.get("fromDaysAgo").asInt() < found.get("fromDaysAgo").asInt()) found = b;
        }
        return found == null ? null : obj("id", found.get("id"), "bannerUrl", base + found.path("bannerUrl").asText(),
                "mobileBannerUrl", base + found.path("mobileBannerUrl").asText(),
                "externalUrl", base + found.path("externalUrl").asText());
    }

    private List<JsonNode> current(JsonNode items) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode i : items) {
            if (i.path("active").asBoolean() && daysAgo(i.get("fromDaysAgo")) <= System.currentTimeMillis()
                    && System.currentTimeMillis() < daysAgo(i.get("toDaysAgo")) + 86400000L) list.add(i);
        }
        return list;
    }

    ObjectNode mediaResource(String base) {
        JsonNode m = data.path("mediaResource");
        return obj("id", m.get("id"), "bannerUrl", base + m.path("bannerUrl").asText(),
                "emagUrl", base + m.path("emagUrl").asText(), "videoUrl", base + m.path("videoUrl").asText());
    }

    String registerUrl(String base) {
        return base + data.path("registerUrl").asText();
    }

    // ---- quiz ----

    JsonNode activeQuiz() {
        for (JsonNode q : data.path("quizzes")) {
            if (q.path("active").asBoolean()) return q;
        }
        throw new Refusal(404, "No active quiz");
    }

    /** totalQuestions distinct active questions: the quiz's share of each type, topped up from the rest. */
    synchronized ArrayNode randomQuestions() {
        JsonNode quiz = activeQuiz();
        List<JsonNode> etiquette = new ArrayList<>(), rules = new ArrayList<>(), picked = new ArrayList<>();
        for (JsonNode q : data.path("questions")) {
            if (q.path("active").asBoolean()) ("E".equals(q.path("questionType").asText()) ? etiquette : rules).add(q);
        }
        Collections.shuffle(etiquette, random);
        Collections.shuffle(rules, random);
        int e = Math.min(etiquette.size(), quiz.path("etiquetteQuestions").asInt());
        int u = Math.min(rules.size(), quiz.path("rulesQuestions").asInt());
        picked.addAll(etiquette.subList(0, e));
        picked.addAll(rules.subList(0, u));
        List<JsonNode> rest = new ArrayList<>(etiquette.subList(e, etiquette.size()));
        rest.addAll(rules.subList(u, rules.size()));
        Collections.shuffle(rest, random);
        int total = quiz.path("totalQuestions").asInt();
        while (picked.size() < total && !rest.isEmpty()) picked.add(rest.remove(0));
        Collections.shuffle(picked, random);
        return M.valueToTree(picked.subList(0, Math.min(total, picked.size())));
    }

    /** Stores a quiz result of the golfer; the same attempt (id, or golfer and quiz date) is updated. */
    synchronized ObjectNode saveQuizResult(JsonNode body, long tokenGolfer) {
        Long golferId = lng(body.at("/golfer/id"));
        if (golferId == null) golferId = tokenGolfer;
        Long id = lng(body.get("id")), quizDate = millis(body.get("quizDate"));
        if (lng(body.get("quizScore")) == null || quizDate == null) throw new Refusal(400, "Quiz score and date are required");
        long now = System.currentTimeMillis();
        for (ObjectNode h : quizHistory) {
            if (id != null ? h.get("id").asLong() == id
                    : h.at("/golfer/id").asLong() == golferId && h.get("quizDate").asLong() == quizDate) {
                h.setAll(obj("quizScore", body.get("quizScore"), "quizDate", quizDate, "dteUpdated", now));
                return h;
            }
        }
        ObjectNode h = obj("id", nextId++, "dteCreated", now, "dteUpdated", now, "golfer", golferRef(golferId),
                "quizScore", body.get("quizScore"), "quizDate", quizDate);
        quizHistory.add(h);
        return h;
    }

    // ---- JSON helpers ----

    static ObjectNode obj(Object... keysAndValues) {
        ObjectNode o = M.createObjectNode();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.set((String) keysAndValues[i], v instanceof JsonNode ? (JsonNode) v : M.valueToTree(v));
        }
        return o;
    }

    /** Text of a node, or null when it is missing, null or empty. */
    static String text(JsonNode n) {
        return n == null || n.isNull() || n.isMissingNode() || n.asText().isEmpty() ? null : n.asText();
    }

    static Long lng(JsonNode n) {
        return text(n) == null ? null : n.asLong();
    }

    /** Epoch millis of a date sent as a number or an ISO-8601 text. */
    static Long millis(JsonNode n) {
        if (text(n) == null) return null;
        return n.isNumber() ? n.asLong() : Instant.parse(n.asText()).toEpochMilli();
    }

    private long daysAgo(JsonNode days) {
        return today.minusDays(days.asLong()).atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    /** Orders by the value at a dotted path (numbers by value, text ignoring case), nulls last. */
    static Comparator<JsonNode> by(String path, final boolean desc) {
        final String pointer = "/" + path.replace('.', '/');
        return new Comparator<JsonNode>() {
            @Override
            public int compare(JsonNode a, JsonNode b) {
                JsonNode x = a.at(pointer), y = b.at(pointer);
                if (text(x) == null || text(y) == null) return text(x) == null ? (text(y) == null ? 0 : 1) : -1;
                int r = x.isNumber() && y.isNumber() ? x.decimalValue().compareTo(y.decimalValue())
                        : x.asText().compareToIgnoreCase(y.asText());
                return desc ? -r : r;
            }
        };
    }

    /** One page of a PaginatedSearchCriteria: {result, currentPage (1-based), totalPages}. */
    static ObjectNode page(List<JsonNode> rows, JsonNode criteria, String defaultSort) {
        String field = text(criteria.get("sortField"));
        List<JsonNode> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, by(field == null ? defaultSort : field, criteria.path("sortDesc").asBoolean())
                .thenComparing(by("id", false)));
        Long perPage = lng(criteria.get("rowsPerPage")), current = lng(criteria.get("currentPage"));
        int size = perPage == null || perPage <= 0 ? 10 : perPage.intValue();
        int page = current == null || current < 1 ? 1 : current.intValue();
        int from = Math.min(sorted.size(), (page - 1) * size), to = Math.min(sorted.size(), from + size);
        return obj("result", M.valueToTree(sorted.subList(from, to)), "currentPage", page,
                "totalPages", (sorted.size() + size - 1) / size);
    }
}
