// Stand-in for the app's own backend: the in-memory state of the small HTTP server in BackendServer.
// The app's real servers can't be reached from here, so this state holds what they would hold
// (supervisors, tokens, containers, trackers in stock and their trips, geofences, alert settings,
// services, dealer days and slots, requests, payment sources, sent mail), seeded from data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class State {

    static class Supervisor {
        String id, email, password, signupCode, recoveryCode, verifyCode, defaultSource;
        JsonObject detail = new JsonObject();
        boolean verified;
        Boolean optInComms;
        long created = System.currentTimeMillis();
        List<Source> sources = new ArrayList<>();
        Set<String> fcmTokens = new HashSet<>();
        Set<String> setupIntents = new HashSet<>();
        JsonObject extra, misc, rating;
    }

    static class Source {
        String id, type, last4;
    }

    static class Trip {
        int id;
        long begin, end; // seconds
        double distance; // metres
        List<double[]> points = new ArrayList<>();
    }

    static class Tracker {
        String number, imei, model, containerId;
        boolean alertMode;
        List<Trip> trips = new ArrayList<>();
    }

    static class PlanItem {
        String id, nextService, status = "0";
        LocalDate revisionDate;
    }

    static class Container {
        String id, key, ownerId, trackerImei, shareToken;
        JsonObject detail = new JsonObject();
        int odometer;
        boolean active;
        long created = System.currentTimeMillis();
        long licenceExpiration;   // millis; no paid period, so the licence ends when the vehicle is created
        Long licenceCancellation; // millis, or null
        Map<String, Boolean> shares = new LinkedHashMap<>(); // supervisor id -> muted
        List<JsonObject> geofences = new ArrayList<>();
        Map<String, JsonObject> alerts = new LinkedHashMap<>(); // push token -> settings
        List<PlanItem> plan = new ArrayList<>();
    }

    static class Request {
        String id, containerId, groupId, petitionDate, petitionHour, comment, state = "PENDING";
        boolean substitution;
        JsonObject requested;
    }

    /** A mail the real server would send; here it is kept in the outbox and printed to the log. */
    public static class Mail {
        public final String to, subject, body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }

        @Override
        public String toString() {
            return "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        }
    }

    final Map<String, Supervisor> supervisors = new LinkedHashMap<>();
    final Map<String, Container> containers = new LinkedHashMap<>();
    final Map<String, Tracker> trackers = new LinkedHashMap<>(); // by imei
    final Map<String, Request> requests = new LinkedHashMap<>();
    final Set<String> tokens = new HashSet<>();
    final List<Mail> outbox = new ArrayList<>();
    final List<JsonObject> contactRequests = new ArrayList<>();
    JsonObject group;
    JsonArray planTemplate;
    double licencePrice;
    int nextId = 1;

    String newId() {
        return String.valueOf(nextId++);
    }

    void mail(String to, String subject, String body) {
        Mail m = new Mail(to, subject, body);
        outbox.add(m);
        System.out.println("[backend outbox]\n" + m + "\n[end of mail]");
    }

    /** Reads stubs/backend/data.json from the working directory and makes the trips' times absolute. */
    void load(String path) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        licencePrice = data.get("licencePrice").getAsDouble();
        planTemplate = data.getAsJsonArray("maintenancePlan");
        group = data.getAsJsonObject("dealerGroup");
        ZoneId zone = ZoneId.systemDefault();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : data.getAsJsonArray("trackers")) {
            JsonObject t = e.getAsJsonObject();
            Tracker tracker = new Tracker();
            tracker.number = t.get("number").getAsString();
            tracker.imei = t.get("imei").getAsString();
            tracker.model = t.get("model").getAsString();
            tracker.alertMode = t.getAsJsonObject("capabilities").get("alertMode").getAsBoolean();
            for (JsonElement te : t.getAsJsonArray("trips")) {
                JsonObject j = te.getAsJsonObject();
                Trip trip = new Trip();
                trip.id = nextId++;
                long duration = j.get("minutes").getAsLong() * 60;
                ZonedDateTime day = LocalDate.now(zone).minusDays(j.get("daysAgo").getAsLong()).atStartOfDay(zone);
                trip.begin = day.with(LocalTime.parse(j.get("time").getAsString())).toEpochSecond();
                // A trip of today that would end in the future is moved back to have just ended (not before midnight).
                if (trip.begin + duration > now)
                    trip.begin = Math.max(day.toEpochSecond(), now - duration);
                trip.end = trip.begin + duration;
                trip.distance = j.get("distance").getAsDouble();
                for (JsonElement p : j.getAsJsonArray("points"))
                    trip.points.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
                tracker.trips.add(trip);
            }
            trackers.put(tracker.imei, tracker);
        }
        JsonObject demo = data.getAsJsonObject("demo");
        if (demo != null) {
            Supervisor s = new Supervisor();
            s.id = newId();
            s.email = demo.get("email").getAsString();
            s.password = demo.get("password").getAsString();
            s.verified = true;
            for (String k : new String[]{"Name", "Surname", "Phone"})
                s.detail.addProperty(k, demo.get(k).getAsString());
            s.detail.addProperty("App", "Android");
            s.detail.addProperty("StripeId", "cus_" + s.id);
            supervisors.put(s.id, s);
            JsonObject v = demo.getAsJsonObject("vehicle");
            Container c = newContainer(s.id, v.get("odometer").getAsInt());
            for (String k : new String[]{"Name", "Model", "Plate"})
                c.detail.addProperty(k, v.get(k).getAsString());
            Tracker tracker = trackerByCode(v.get("tracker").getAsString());
            tracker.containerId = c.id;
            c.trackerImei = tracker.imei;
        }
    }

    Container newContainer(String ownerId, int odometer) {
        Container c = new Container();
        c.id = newId();
        c.key = "c-" + c.id;
        c.ownerId = ownerId;
        c.odometer = odometer;
        c.active = true;
        c.licenceExpiration = c.created;
        c.shares.put(ownerId, false);
        c.detail.addProperty("HondaPlus", 0);
        LocalDate start = LocalDate.now();
        for (JsonElement e : planTemplate) {
            PlanItem p = new PlanItem();
            p.id = newId();
            p.nextService = e.getAsJsonObject().get("nextService").getAsString();
            p.revisionDate = start.plusMonths(e.getAsJsonObject().get("months").getAsLong());
            c.plan.add(p);
        }
        containers.put(c.id, c);
        return c;
    }

    /** The tracker whose code (separators ignored) or imei is given, or null. */
    Tracker trackerByCode(String code) {
        if (code == null)
            return null;
        String bare = code.replace("-", "");
        for (Tracker t : trackers.values())
            if (t.number.replace("-", "").equalsIgnoreCase(bare) || t.imei.equals(bare))
                return t;
        return null;
    }

    Supervisor supervisorByEmail(String email) {
        for (Supervisor s : supervisors.values())
            if (s.email.equalsIgnoreCase(email == null ? "" : email.trim()))
                return s;
        return null;
    }
}
