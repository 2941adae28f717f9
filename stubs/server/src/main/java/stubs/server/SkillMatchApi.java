// Stand-in for the app's skill-match server, http://host2.example/skill-match/mobile/api/ (HTTP Basic, JSON bodies).
package stubs.server;

import com.google.gson.JsonObject;
import stubs.server.State.*;
import stubs.server.StubServer.*;

import java.nio.charset.StandardCharsets;
import java.text.*;
import java.util.*;

import static stubs.server.StubServer.*;

final class SkillMatchApi {
    private static State st() { return StubServer.state; }

    static Res handle(Req q, String ep) {
        String expect = "Basic " + Base64.getEncoder().encodeToString((st().skillMatchUser + ":" + st().skillMatchPassword).getBytes(StandardCharsets.UTF_8));
        if (!expect.equals(q.header("Authorization"))) return Res.json(401, o("result", "error", "message", "Unauthorized"));
        if (!q.method.equals("POST")) return null;
        Integer fault = st().market.faults.remove("skill-match/" + ep);   // POST /stub/market/fault {"path":"skill-match/<endpoint>"}
        if (fault != null) return Res.json(fault, o("result", "error", "message", "Injected failure"));
        JsonObject b = q.json();
        int start = Math.max(0, num(str(b, "start"), 0)), length = Math.max(1, num(str(b, "length"), 10));
        switch (ep) {
            case "occupations/list": return page(st().occupations, start, length);
            case "locations/list": return page(st().areas, start, length);
            case "workers/list": {
                int occ = num(str(b, "occupationId"), -1), loc = num(str(b, "locationId"), -1);
                List<Object> l = new ArrayList<>();
                for (Worker w : st().workers)
                    if ((occ <= 0 || w.occupationId == occ) && (loc <= 0 || w.locationId == loc)) l.add(worker(w));
                return page(l, start, length);
            }
            case "service/book": return book(b);
            case "service/booking/list": case "service/feedback/list": {
                String m = State.msisdn(str(b, "msisdn"));
                boolean fb = ep.startsWith("service/feedback");
                List<Object> l = new ArrayList<>();
                for (int i = st().bookings.size() - 1; i >= 0; i--) {        // newest first
                    Booking k = st().bookings.get(i);
                    if (k.mobile.equals(m) && (!fb || k.rating != null)) l.add(fb ? feedback(k) : booking(k));
                }
                return page(l, start, length);
            }
            case "service/booking/change/status": {
                Booking k = booking(str(b, "id"), str(b, "msisdn"));
                String s = str(b, "status");
                if (k == null) return fail("Booking not found");
                if (!List.of("PENDING", "COMPLETED", "CANCELED").contains(s)) return fail("Unknown status " + s);
                if (k.status.equals("COMPLETED")) return fail("A completed booking can't be changed");
                if (k.status.equals(s)) return fail("The booking is already " + s);
                k.status = s;
                return done("Status changed to " + s);
            }
            case "service/feedback": {
                Booking k = booking(str(b, "id"), str(b, "msisdn"));
                int rating = num(str(b, "rating"), 0);
                if (k == null) return fail("Booking not found");
                if (!k.status.equals("COMPLETED")) return fail("Feedback can be given for completed bookings only");
                if (k.rating != null) return fail("Feedback was already given");
                if (rating < 1 || rating > 5) return fail("Rating must be 1 to 5");
                if (blank(str(b, "feedback"))) return fail("Feedback is required");
                k.rating = rating; k.feedback = str(b, "feedback").trim();
                k.feedbackDate = State.fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
                for (Worker w : st().workers) if (w.id == k.workerId) w.ratings.add(rating);
                return done("Thank you for your feedback");
            }
            case "sms/send": {
                String to = State.msisdn(str(b, "msisdn")), text = str(b, "content");
                if (to.length() < 9 || blank(text)) return fail("msisdn and content are required");
                st().sms.add(Map.of("msisdn", to, "content", text));
                log("SMS to " + to + ": " + text);
                return done("SMS sent");
            }
            default: return null;
        }
    }

    static Res done(String message) { return Res.ok(o("data", "", "result", "ok", "message", message)); }
    static Res fail(String message) { return Res.ok(o("data", "", "result", "error", "message", message)); }

    static Res page(List<?> all, int start, int length) {
        List<?> l = start >= all.size() ? List.of() : all.subList(start, Math.min(all.size(), start + length));
        return Res.ok(o("data", l, "result", "ok", "message", "Success", "total", all.size()));
    }

    static Worker worker(int id) {
        for (Worker w : st().workers) if (w.id == id) return w;
        return null;
    }

    static float rating(Worker w) {
        double sum = 0;
        for (int r : w.ratings) sum += r;
        return w.ratings.isEmpty() ? 0f : (float) (Math.round(sum / w.ratings.size() * 10) / 10.0);
    }

    static String name(List<Named> l, int id) { Named n = st().named(l, id); return n == null ? "" : n.name; }

    static Map<String, Object> worker(Worker w) {
        return o("id", w.id, "msisdn", w.msisdn, "firstName", w.firstName, "secondName", w.secondName, "thirdName", w.thirdName,
                "occupation", name(st().occupations, w.occupationId), "averageRating", rating(w), "location", name(st().areas, w.locationId));
    }

    static Booking booking(String uuid, String msisdn) {
        for (Booking k : st().bookings) if (k.uuid.equals(uuid) && k.mobile.equals(State.msisdn(msisdn))) return k;
        return null;
    }

    static Res book(JsonObject b) {
        Worker w = worker(num(str(b, "workerId"), -1));
        String m = State.msisdn(str(b, "msisdn")), date = str(b, "date");
        if (w == null) return fail("Unknown worker");
        if (m.length() < 9) return fail("msisdn is required");
        if (blank(str(b, "address")) || blank(str(b, "comment"))) return fail("Address and comment are required");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setLenient(false);
            if (f.parse(date).getTime() < System.currentTimeMillis() - 60_000L) return fail("The booking time is in the past");
        } catch (ParseException | NullPointerException e) { return fail("date must be yyyy-MM-dd HH:mm:ss"); }
        Booking k = new Booking();
        k.uuid = UUID.randomUUID().toString(); k.mobile = m; k.workerId = w.id; k.date = date;
        k.name = str(b, "name"); k.address = str(b, "address").trim(); k.comment = str(b, "comment").trim();
        st().bookings.add(k);
        return Res.ok(o("data", k.uuid, "result", "ok", "message", "Booked"));
    }

    static Map<String, Object> booking(Booking k) {
        Worker w = worker(k.workerId);
        return o("averageRating", rating(w), "bookingDate", k.date, "comment", k.comment, "hasFeedback", k.rating != null,
                "location", name(st().areas, w.locationId), "msisdn", w.msisdn, "occupation", name(st().occupations, w.occupationId),
                "status", k.status, "uuid", k.uuid, "workerFirstName", w.firstName, "workerId", w.id, "workerLastName", w.thirdName);
    }

    static Map<String, Object> feedback(Booking k) {
        Worker w = worker(k.workerId);
        return o("bookingDate", k.date, "feedback", k.feedback, "feedbackDate", k.feedbackDate, "location", name(st().areas, w.locationId),
                "msisdn", w.msisdn, "occupation", name(st().occupations, w.occupationId), "rating", k.rating,
                "workerFirstName", w.firstName, "workerLastName", w.thirdName);
    }
}
