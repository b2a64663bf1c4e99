// Stand-in for the app's own backend: the vehicle side of the small HTTP server in BackendServer
// (vehicles, trackers and their trips, shares, weekly statistics, geofences, alert settings,
// maintenance plan, dealer days and slots, appointment requests), answered from State. The app's
// real servers can't be reached from here. Licences are only read here: none is granted or paid.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.BackendServer.HttpError;
import backend.BackendServer.Req;

import static backend.BackendServer.LICENCE;
import static backend.BackendServer.OK;
import static backend.BackendServer.bool;
import static backend.BackendServer.match;
import static backend.BackendServer.need;
import static backend.BackendServer.obj;
import static backend.BackendServer.str;

class Vehicles {

    private static final DateTimeFormatter SESSION = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private final BackendServer server;
    private final State state;
    private final SecureRandom random = new SecureRandom();

    Vehicles(BackendServer server, State state) {
        this.server = server;
        this.state = state;
    }

    /** The calls on vehicles, made with a session of supervisor u. */
    JsonElement route(Req r, State.Supervisor u) {
        String m = r.method, p = r.path;
        String[] g;
        if (p.equals("containers") && m.equals("GET")) {
            JsonArray list = new JsonArray();
            for (State.Container c : state.containers.values())
                if (c.shares.containsKey(u.id))
                    list.add(containerJson(c));
            return list;
        }
        if (p.equals("container") && m.equals("PUT")) {
            if (!str(r.body, "ownerId").isEmpty() && !str(r.body, "ownerId").equals(u.id))
                throw new HttpError(403, "a vehicle can only be created for oneself");
            State.Container c = state.newContainer(u.id, r.body.has("odometer") ? r.body.get("odometer").getAsInt() : 0);
            mergeDetail(c, str(r.body, "detail"));
            return containerJson(c);
        }
        if (p.equals("container") && m.equals("POST")) {
            State.Container c = owned(r.query.get("id"), u);
            mergeDetail(c, str(r.body, "detail"));
            if (r.body.has("active"))
                c.active = r.body.get("active").getAsBoolean();
            return OK;
        }
        if (p.startsWith("container/") || p.equals("reports/weekstat") || p.equals("smartcontracts/edit") || p.equals("licences/lastValid"))
            return containerCall(r, u);
        if ((g = match("containers/(?:c-)?(\\d+)/geofences(?:/([^/]+))?", p)) != null)
            return geofences(r, container(g[0], u), g[1]);
        if ((g = match("containers/(?:c-)?(\\d+)/subscription", p)) != null && m.equals("GET")) {
            State.Container c = container(g[0], u);
            return obj("currentPeriodEnd", LICENCE.format(Instant.ofEpochMilli(c.licenceExpiration)) + "Z",
                    "price", state.licencePrice, "cancelAtEnd", c.licenceCancellation != null);
        }
        if ((g = match("devices/d-([^/]+)", p)) != null && m.equals("GET")) {
            State.Tracker t = state.trackers.get(g[0]);
            if (t == null)
                throw new HttpError(404, "unknown device");
            State.Container c = t.containerId == null ? null : state.containers.get(t.containerId);
            if (c == null || !c.shares.containsKey(u.id))
                throw new HttpError(403, "not your device");
            return obj("id", "d-" + t.imei, "dbId", t.number, "containerId", c.id, "model", t.model, "capabilities", obj("alertMode", t.alertMode));
        }
        if ((g = match("messaging/containers/(?:c-)?(\\d+)/settings(?:/(.*))?", p)) != null)
            return alerts(r, container(g[0], u), g[1]);
        if (p.equals("services") || p.equals("v2/service") || p.equals("supervisor/service") || p.equals("request"))
            return services(r, u);
        if ((g = match("dealers/g-([^/]+)/appointment-days(?:/([^/]+))?", p)) != null && m.equals("GET")) {
            if (!g[0].equals(state.group.get("id").getAsString()))
                throw new HttpError(404, "unknown dealer group");
            if (g[1] == null)
                return appointmentDays("true".equals(r.query.get("substitution")));
            LocalDate day = LocalDate.parse(g[1]);
            if (!offered(day, false))
                throw new HttpError(404, "no appointments that day");
            JsonArray slots = new JsonArray();
            for (String time : freeSlots(day))
                slots.add(obj("type", "AVAILABLE", "startTime", time, "id", day + "T" + time));
            return obj("slots", slots);
        }
        throw new HttpError(404, "no such endpoint: " + m + " /" + p);
    }

    // ---- Vehicles, trackers, trips

    private JsonObject containerJson(State.Container c) {
        JsonObject o = obj("id", c.id, "key", c.key, "odometer", String.valueOf(c.odometer), "detail", c.detail.toString(),
                "expired", c.licenceExpiration <= System.currentTimeMillis(),
                "licenceExpiration", LICENCE.format(Instant.ofEpochMilli(c.licenceExpiration)),
                "pendingPayment", false, "active", c.active, "ownerId", c.ownerId);
        if (c.licenceCancellation != null)
            o.addProperty("licenceCancellation", LICENCE.format(Instant.ofEpochMilli(c.licenceCancellation)));
        return o;
    }

    private void mergeDetail(State.Container c, String detail) {
        if (detail.isEmpty())
            return;
        JsonObject changes = JsonParser.parseString(detail).getAsJsonObject();
        for (String k : changes.keySet())
            c.detail.add(k, changes.get(k));
    }

    private JsonElement containerCall(Req r, State.Supervisor u) {
        String p = r.path, m = r.method, id = r.query.get("id");
        switch (m + " " + p) {
            case "POST container/attach": {
                State.Container c = owned(id, u);
                State.Tracker t = state.trackerByCode(str(r.body, "number"));
                if (t == null)
                    throw new HttpError(404, "unknown device");
                if (t.containerId != null || c.trackerImei != null)
                    throw new HttpError(409, "device or vehicle already attached");
                t.containerId = c.id;
                c.trackerImei = t.imei;
                return OK;
            }
            case "DELETE container/attach": {
                State.Container c = owned(id, u);
                State.Tracker t = c.trackerImei == null ? null : state.trackers.get(c.trackerImei);
                String number = r.query.get("number");
                if (t != null && number != null && state.trackerByCode(number) != t)
                    throw new HttpError(400, "that device is not attached to this vehicle");
                // The vehicle goes with its device; the tracker goes back to stock.
                if (t != null)
                    t.containerId = null;
                state.containers.remove(c.id);
                state.requests.values().removeIf(q -> q.containerId.equals(c.id));
                return OK;
            }
            case "GET container/token": {
                State.Container c = owned(id, u);
                c.shareToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                return obj("link", server.url() + "share/", "token", c.shareToken);
            }
            case "GET container/share": {
                State.Container c = container(id, u);
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Boolean> e : c.shares.entrySet()) {
                    State.Supervisor s = state.supervisors.get(e.getKey());
                    list.add(obj("id", s.id, "email", s.email, "login", s.email, "name", str(s.detail, "Name"),
                            "verified", s.verified, "mute", e.getValue()));
                }
                return list;
            }
            case "POST container/share": {
                State.Container c = container(id, u);
                String userId = str(r.body, "userId");
                if (!c.shares.containsKey(userId) || !(userId.equals(u.id) || c.ownerId.equals(u.id)))
                    throw new HttpError(403, "not allowed");
                c.shares.put(userId, r.body.get("mute").getAsBoolean());
                return OK;
            }
            case "GET container/sessions": {
                State.Container c = container(id, u);
                long begin = Long.parseLong(need(r.query.get("begin"))), end = Long.parseLong(need(r.query.get("end")));
                JsonArray list = new JsonArray();
                for (State.Trip t : trips(c))
                    if (t.begin >= begin && t.begin <= end)
                        list.add(sessionJson(t, false));
                return list;
            }
            case "GET container/session":
                return sessionJson(trip(need(r.query.get("sessionId")), u), true);
            case "DELETE container/session": {
                State.Trip t = trip(need(r.query.get("sessionId")), u);
                for (State.Tracker tr : state.trackers.values())
                    tr.trips.remove(t);
                return OK;
            }
            case "GET container/contact": {
                State.Container c = container(id, u);
                state.mail(state.group.getAsJsonObject("detail").get("ShortName").getAsString(), "Contact request",
                        str(u.detail, "Name") + " " + str(u.detail, "Surname") + " (" + u.email + ", " + str(u.detail, "Phone")
                                + ") asks to be contacted about vehicle " + c.detail);
                return OK;
            }
            case "GET container/price":
                container(id, u);
                return obj("price", state.licencePrice);
            case "GET container/group":
                container(r.query.get("containerId"), u);
                return obj("id", state.group.get("id").getAsString(), "detail", state.group.getAsJsonObject("detail").toString(),
                        "acceptsAppointments", state.group.get("acceptsAppointments").getAsBoolean());
            case "POST reports/weekstat": {
                State.Container c = container(str(r.body, "containerId"), u);
                LocalDate first = LocalDate.parse(str(r.body, "begin")), last = LocalDate.parse(str(r.body, "end"));
                if (last.isBefore(first) || ChronoUnit.DAYS.between(first, last) > 31)
                    throw new HttpError(400, "bad range");
                JsonArray days = new JsonArray();
                for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
                    double sum = 0;
                    for (State.Trip t : trips(c))
                        if (Instant.ofEpochSecond(t.begin).atZone(ZoneId.systemDefault()).toLocalDate().equals(d))
                            sum += t.distance;
                    days.add(obj("containerId", c.id, "day", d + "T00:00:00", "dayDist", Math.round(sum)));
                }
                return days;
            }
            case "POST smartcontracts/edit": {
                State.Container c = owned(str(r.body, "containerId"), u);
                JsonArray value = r.body.getAsJsonArray("value");
                if (value == null || value.size() != 2 || !"km".equals(value.get(0).getAsString()))
                    throw new HttpError(400, "expected [\"km\", value]");
                c.odometer = value.get(1).getAsInt();
                return OK;
            }
            case "GET licences/lastValid": {
                State.Container c = container(r.query.get("containerId"), u);
                JsonArray list = new JsonArray();
                if (c.licenceExpiration > System.currentTimeMillis())
                    list.add(obj("containerId", c.id, "id", "l-" + c.id, "expires", LICENCE.format(Instant.ofEpochMilli(c.licenceExpiration))));
                return list;
            }
            default:
                throw new HttpError(404, "no such endpoint: " + m + " /" + p);
        }
    }

    private List<State.Trip> trips(State.Container c) {
        List<State.Trip> list = new ArrayList<>();
        if (c.trackerImei != null)
            list.addAll(state.trackers.get(c.trackerImei).trips);
        list.sort((a, b) -> Long.compare(a.begin, b.begin));
        return list;
    }

    private State.Trip trip(String sessionId, State.Supervisor u) {
        for (State.Container c : state.containers.values())
            if (c.shares.containsKey(u.id))
                for (State.Trip t : trips(c))
                    if (String.valueOf(t.id).equals(sessionId))
                        return t;
        throw new HttpError(404, "unknown session");
    }

    private JsonObject sessionJson(State.Trip t, boolean withPoints) {
        JsonObject o = obj("SessionId", String.valueOf(t.id), "Begin", SESSION.format(Instant.ofEpochSecond(t.begin)),
                "End", SESSION.format(Instant.ofEpochSecond(t.end)), "Distance", t.distance, "Ongoing", false);
        if (withPoints) {
            JsonArray list = new JsonArray();
            int n = t.points.size();
            for (int i = 0; i < n; i++)
                list.add(obj("latitude", t.points.get(i)[0], "longitude", t.points.get(i)[1],
                        "timestamp", t.begin + (n > 1 ? (t.end - t.begin) * i / (n - 1) : 0)));
            o.add("list", list);
        }
        return o;
    }

    private JsonElement geofences(Req r, State.Container c, String geofenceId) {
        if (r.method.equals("GET") && geofenceId == null) {
            JsonArray features = new JsonArray();
            c.geofences.forEach(features::add);
            return obj("type", "FeatureCollection", "features", features);
        }
        JsonObject props = r.body.getAsJsonObject("properties");
        if (props == null || str(props, "name").trim().isEmpty() || str(props, "address").trim().isEmpty() || !r.body.has("geometry"))
            throw new HttpError(400, "name, address and geometry are required");
        if (r.method.equals("POST") && geofenceId == null) {
            String id = state.newId();
            props.addProperty("geofenceId", id);
            r.body.addProperty("id", id);
            c.geofences.add(r.body);
            return obj("id", id);
        }
        if (r.method.equals("PUT") && geofenceId != null)
            for (JsonObject f : c.geofences)
                if (f.getAsJsonObject("properties").get("geofenceId").getAsString().equals(geofenceId)) {
                    props.addProperty("geofenceId", geofenceId);
                    f.add("properties", props);
                    f.add("geometry", r.body.get("geometry"));
                    return OK;
                }
        throw new HttpError(404, "unknown geofence");
    }

    private JsonElement alerts(Req r, State.Container c, String pushToken) {
        if (r.method.equals("POST") && pushToken == null) {
            String token = str(r.body, "fcmToken");
            c.alerts.putIfAbsent(token, obj("movementAlert", true, "towAlert", false, "oneSignalPlayerId", str(r.body, "oneSignalPlayerId")));
            return OK;
        }
        JsonObject settings = pushToken == null ? null : c.alerts.get(pushToken);
        if (settings == null)
            throw new HttpError(404, "no alert settings for this vehicle and push token");
        if (r.method.equals("GET"))
            return obj("movementAlert", settings.get("movementAlert"), "towAlert", settings.get("towAlert"), "sound", settings.get("sound"));
        if (r.method.equals("PATCH")) {
            for (String k : new String[]{"movementAlert", "towAlert", "sound"})
                if (r.body.has(k))
                    settings.add(k, r.body.get(k));
            return null;
        }
        throw new HttpError(404, "no such endpoint");
    }

    // ---- Maintenance and appointments

    private JsonElement services(Req r, State.Supervisor u) {
        switch (r.method + " " + r.path) {
            case "GET services": {
                State.Container c = container(r.query.get("containerId"), u);
                State.PlanItem now = currentService(c);
                State.Request q = openRequest(c.id);
                JsonArray list = new JsonArray();
                for (State.PlanItem p : c.plan)
                    list.add(obj("id", p.id, "nextService", p.nextService, "status", p.status, "revisionDate", p.revisionDate.toString(),
                            "requestState", p == now && q != null ? q.state : null));
                return list;
            }
            case "GET v2/service": {
                State.Container c = container(r.query.get("containerId"), u);
                State.PlanItem now = currentService(c);
                if (now == null)
                    throw new HttpError(404, "no service pending");
                int i = c.plan.indexOf(now);
                LocalDate from = i == 0 ? Instant.ofEpochMilli(c.created).atZone(ZoneId.systemDefault()).toLocalDate() : c.plan.get(i - 1).revisionDate;
                long total = Math.max(1, ChronoUnit.DAYS.between(from, now.revisionDate)), done = ChronoUnit.DAYS.between(from, LocalDate.now());
                long weeks = Math.max(0, ChronoUnit.WEEKS.between(LocalDate.now(), now.revisionDate));
                JsonObject o = obj("id", now.id, "nextService", now.nextService, "percentage", (int) Math.max(0, Math.min(100, done * 100 / total)),
                        "prevision", weeks, "status", weeks == 0 ? 1 : 0, "groupDetail", state.group.getAsJsonObject("detail").toString(),
                        "group", obj("id", state.group.get("id").getAsString(), "detail", state.group.getAsJsonObject("detail").toString(),
                                "acceptsAppointments", state.group.get("acceptsAppointments").getAsBoolean()));
                State.Request q = openRequest(c.id);
                if (q == null) // else the dealer's last answer, a rejection
                    for (State.Request x : state.requests.values())
                        if (x.containerId.equals(c.id) && x.state.equals("REJECTED"))
                            q = x;
                if (q != null) {
                    o.add("request", requestJson(q));
                    o.addProperty("requestState", q.state);
                }
                return o;
            }
            case "POST supervisor/service": {
                State.Container c = container(str(r.body, "containerId"), u);
                for (State.PlanItem p : c.plan)
                    if (p.id.equals(r.query.get("id"))) {
                        p.revisionDate = LocalDate.parse(str(r.body, "updateDate"));
                        p.status = "2";
                        c.odometer = Math.max(c.odometer, r.body.get("nextService").getAsInt());
                        return OK;
                    }
                throw new HttpError(404, "unknown service");
            }
            case "PUT request": {
                State.Container c = container(str(r.body, "containerId"), u);
                if (!str(r.body, "groupId").equals(state.group.get("id").getAsString()))
                    throw new HttpError(400, "unknown dealer group");
                if (openRequest(c.id) != null)
                    throw new HttpError(409, "this vehicle already has an appointment");
                State.Request q = new State.Request();
                q.substitution = r.body.has("substitution") ? r.body.get("substitution").getAsBoolean()
                        : r.body.has("courtesyBike") && r.body.get("courtesyBike").getAsBoolean();
                q.petitionDate = str(r.body, "petitionDate");
                q.petitionHour = str(r.body, "petitionHour");
                LocalDate day = LocalDate.parse(q.petitionDate);
                if (!offered(day, q.substitution) || !freeSlots(day).contains(q.petitionHour))
                    throw new HttpError(400, "that day or time is not available");
                q.id = state.newId();
                q.containerId = c.id;
                q.groupId = str(r.body, "groupId");
                q.comment = str(r.body, "comment");
                q.requested = r.body.has("requested") ? r.body.getAsJsonObject("requested") : new JsonObject();
                state.requests.put(q.id, q);
                state.mail(state.group.getAsJsonObject("detail").get("ShortName").getAsString(), "Appointment request",
                        u.email + " asks for " + q.petitionDate + " " + q.petitionHour + " for vehicle " + c.detail + ": " + q.requested + " " + q.comment);
                return OK;
            }
            case "DELETE request": {
                String id = need(r.query.get("id"));
                for (State.Request q : state.requests.values())
                    if ((q.id.equals(id) || q.containerId.equals(id)) && isOpen(q)) {
                        container(q.containerId, u);
                        state.requests.remove(q.id);
                        return OK;
                    }
                throw new HttpError(404, "no open appointment");
            }
            default:
                throw new HttpError(404, "no such endpoint");
        }
    }

    private State.PlanItem currentService(State.Container c) {
        for (State.PlanItem p : c.plan)
            if (p.status.equals("0") || p.status.equals("1"))
                return p;
        return null;
    }

    private static boolean isOpen(State.Request q) {
        return q.state.equals("PENDING") || q.state.equals("ACCEPTED");
    }

    private State.Request openRequest(String containerId) {
        for (State.Request q : state.requests.values())
            if (q.containerId.equals(containerId) && isOpen(q))
                return q;
        return null;
    }

    private JsonObject requestJson(State.Request q) {
        JsonObject requested = obj("service", bool(q.requested, "service") || bool(q.requested, "maintenance"),
                "tyres", bool(q.requested, "tyres"), "paint", bool(q.requested, "paint"), "failure", bool(q.requested, "failure"));
        if (q.requested.has("other") && !q.requested.get("other").isJsonNull())
            requested.add("other", q.requested.get("other"));
        return obj("id", q.id, "petitionDate", q.petitionDate, "petitionHour", q.petitionHour, "state", q.state,
                "comment", q.comment, "requested", requested, "courtesyBikeStatus", q.substitution ? "REQUESTED" : "NOT_REQUESTED");
    }

    private boolean offered(LocalDate day, boolean substitution) {
        JsonObject rule = state.group.getAsJsonObject("appointmentDays");
        long ahead = ChronoUnit.DAYS.between(LocalDate.now(), day);
        int dow = day.getDayOfWeek().getValue();
        return ahead >= rule.get("firstDaysAhead").getAsLong() && ahead <= rule.get("daysAhead").getAsLong()
                && rule.getAsJsonArray("weekdays").contains(new JsonPrimitive(dow))
                && (!substitution || rule.getAsJsonArray("courtesyBikeWeekdays").contains(new JsonPrimitive(dow)));
    }

    private List<String> freeSlots(LocalDate day) {
        List<String> free = new ArrayList<>();
        for (JsonElement e : state.group.getAsJsonArray(day.getDayOfWeek().getValue() == 6 ? "saturdaySlots" : "slots"))
            free.add(e.getAsString());
        for (State.Request q : state.requests.values())
            if (isOpen(q) && q.petitionDate.equals(day.toString()))
                free.remove(q.petitionHour);
        return free;
    }

    private JsonArray appointmentDays(boolean substitution) {
        JsonArray days = new JsonArray();
        LocalDate today = LocalDate.now();
        for (int i = 0; i <= state.group.getAsJsonObject("appointmentDays").get("daysAhead").getAsInt(); i++) {
            LocalDate d = today.plusDays(i);
            if (offered(d, substitution) && !freeSlots(d).isEmpty())
                days.add(obj("date", d.toString(), "type", "AVAILABLE", "id", d.toString()));
        }
        return days;
    }

    /** A vehicle the supervisor owns or that is shared with them. */
    private State.Container container(String id, State.Supervisor u) {
        State.Container c = state.containers.get(need(id).replaceFirst("^c-", ""));
        if (c == null)
            throw new HttpError(404, "unknown vehicle");
        if (!c.shares.containsKey(u.id))
            throw new HttpError(403, "not your vehicle");
        return c;
    }

    private State.Container owned(String id, State.Supervisor u) {
        State.Container c = container(id, u);
        if (!c.ownerId.equals(u.id))
            throw new HttpError(403, "only the owner may do this");
        return c;
    }
}
