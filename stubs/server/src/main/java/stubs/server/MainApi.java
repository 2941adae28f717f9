// Stand-in for the app's main API server, https://api.example/api/v1/ (login, profile, balance, bundles, VAS,
// data transfer, roaming, stores, feedback, what's new, promotions, support e-mail).
package stubs.server;

import stubs.server.State.*;
import stubs.server.StubServer.*;

import java.util.*;

import static stubs.server.StubServer.*;

final class MainApi {
    private static State st() { return StubServer.state; }

    static Res handle(Req q, String ep) {
        String m = q.method;
        switch (m + " " + ep) {
            case "POST otp-request": return otp(q);
            case "POST register": return register(q);
            case "POST login": return login(q);
            case "GET me": return ok("Success", profile(auth(q)));
            case "POST me/avater/update": return avatar(q);
            case "PUT me/basic-info/update": return updateProfile(q);
            case "POST user/update-firebase-token": {
                Sub s = auth(q);
                if (blank(q.p("firebase_token"))) return code(400, "firebase_token is required");
                s.firebaseToken = q.p("firebase_token");
                return code(200, "Firebase token updated");
            }
            case "POST logout": auth(q); st().tokens.remove(q.p("access_token")); return code(200, "Successfully logged out");
            case "POST sdf/check_all_balance": return balance(auth(q));
            case "POST sdf/data-bundle": return buyBundle(auth(q), q.p("offerId"));
            case "POST sdf/check": {
                Sub s = auth(q);
                Vas v = vas(q.p("offer"));
                if (v == null) return Res.ok(o("code", 404, "message", "Unknown service " + q.p("offer"), "data", false));
                boolean on = s.vas.contains(v.id);
                return Res.ok(o("code", 200, "message", on ? "You are subscribed to " + v.name : "You are not subscribed to " + v.name, "data", on));
            }
            case "POST sdf/subscribe": return subscribe(auth(q), q.p("offer"));
            case "POST sdf/unsubscribe": return unsubscribe(auth(q), q.p("offer"));
            case "POST sdf/get-account-type": auth(q); return ok("Success", st().accountTypes);
            case "POST sdf/datatransfer": return transfer(q, auth(q));
            case "GET roaming": return ok("Success", st().roaming);
            case "GET store-list": return stores(q, auth(q));
            case "GET agent-list": return agents(auth(q));
            case "GET subscribe-list": return subscribed(auth(q));
            case "GET feedback-check": {
                Sub s = auth(q);
                List<Object> l = new ArrayList<>();
                for (Feedback f : st().feedback)
                    if (f.kind.equals("store") && f.mobile.equals(s.mobile) && f.target.equals(q.p("store_id"))) l.add(o("rating", f.rating, "comment", f.comment));
                return ok("Success", l);
            }
            case "POST storefeedback": return feedback(q, auth(q), "store", q.p("store_id"));
            case "POST agentfeedback": return feedback(q, auth(q), "agent", q.p("agent_id"));
            case "POST servicefeedback": return feedback(q, auth(q), "vas", q.p("offer_id"));
            case "POST agent-no-available-mail": {
                Sub s = auth(q);
                String email = q.p("email"), msg = q.p("message");
                if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return code(400, "Please enter a valid email");
                if (blank(msg)) return code(400, "Please enter your message");
                st().mails.add(Map.of("mobile", s.mobile, "email", email, "message", msg));
                log("support e-mail from " + s.mobile + " <" + email + ">: " + msg);
                return code(200, "Your message has been sent to our support team. We will contact you soon.");
            }
            case "GET whats-new": auth(q); return ok("Success", st().whatsNew);
            case "GET promotions": auth(q); return ok("Success", st().promotions);
            default: return null;
        }
    }

    // ---- replies ----

    static Res code(int code, String message) { return Res.ok(o("code", code, "message", message)); }
    static Res ok(String message, Object data) { return Res.ok(o("code", 200, "message", message, "data", data)); }

    /** The subscriber whose access_token the request carries; 401 otherwise. */
    static Sub auth(Req q) {
        String t = q.p("access_token");
        String m = t == null ? null : st().tokens.get(t);
        Sub s = m == null ? null : st().sub(m);
        if (s == null) throw new Fail(401, o("code", 401, "message", "Unauthenticated"));
        return s;
    }

    static Vas vas(String id) {
        for (Vas v : st().vas) if (v.id.equals(id)) return v;
        return null;
    }

    static String money(long cents) { return String.format(Locale.ENGLISH, "$%.2f", cents / 100.0); }

    // ---- login and profile ----

    static Res otp(Req q) {
        String m = State.msisdn(q.p("mobile"));
        if (m.length() != 10) return code(400, "Please enter a 10 digit mobile number");
        if (st().sub(m) == null) return code(404, "This number is not registered. Please sign up first.");
        String otp = String.format("%06d", new Random().nextInt(1_000_000));
        st().otps.put(m, otp);
        st().otpTimes.put(m, System.currentTimeMillis());
        log("OTP for " + m + ": " + otp);
        return code(200, "A verification code has been sent to " + m);
    }

    static Res register(Req q) {
        String m = State.msisdn(q.p("mobile")), name = q.p("name");
        if (m.length() != 10 || !m.startsWith("06")) return code(400, "Please enter a valid 10 digit mobile number");
        if (blank(name)) return code(400, "Please enter your name");
        if (st().sub(m) != null) return code(409, "This number is already registered. Please log in.");
        Sub s = new Sub();
        s.mobile = m; s.name = name.trim(); s.email = Optional.ofNullable(q.p("email")).orElse("");
        for (Sub o : st().subscribers) { s.userId = Math.max(s.userId, o.userId); s.migrateId = Math.max(s.migrateId, o.migrateId); }
        s.userId++; s.migrateId++;
        s.balanceExpires = System.currentTimeMillis() + s.balanceDays * State.DAY;
        st().subscribers.add(s);
        return code(200, "Registration successful. Please log in.");
    }

    static Res login(Req q) {
        if (!"password".equals(q.p("grant_type"))) return code(400, "Unsupported grant type");
        String secret = st().clients.get(q.p("client_id"));
        if (secret == null || !secret.equals(q.p("client_secret"))) return code(401, "Invalid client");
        String m = State.msisdn(q.p("username"));
        String otp = st().otps.get(m);
        Long at = st().otpTimes.get(m);
        if (otp == null || at == null || System.currentTimeMillis() - at > 5 * 60_000L) return code(400, "The verification code has expired. Please request a new one.");
        if (!otp.equals(q.p("password"))) return code(400, "Invalid verification code");
        st().otps.remove(m);
        String token = State.token();
        st().tokens.put(token, m);
        return ok("Login successful", o("auth", o("accessToken", token, "tokenType", "Bearer", "expiresIn", 86400, "refreshToken", State.token())));
    }

    static Map<String, Object> profile(Sub s) {
        return o("userId", s.userId, "mobile", State.intl(s.mobile), "name", s.name, "email", s.email, "avatar", s.avatar,
                "distance", s.distance, "migrateId", s.migrateId);
    }

    static Res updateProfile(Req q) {
        Sub s = auth(q);
        String name = q.p("name"), email = q.p("email"), distance = q.p("distance");
        if (blank(name)) return code(400, "Name can't be empty");
        if (!blank(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return code(400, "Please enter a valid email");
        if (distance != null && !distance.matches("\\d{1,4}")) return code(400, "Invalid distance");
        s.name = name; s.email = email == null ? "" : email;
        if (distance != null) s.distance = distance;
        return ok("Profile updated", profile(s));
    }

    static Res avatar(Req q) {
        Sub s = auth(q);
        Part p = q.part("img");
        if (p == null || p.data().length == 0) return code(400, "Please choose an image");
        if (p.data().length > 3 * 1024 * 1024) return code(413, "Image size is too big");
        String type = State.contentType(p.data(), p.type());
        if (!type.startsWith("image/")) return code(415, "Only images can be uploaded");
        String name = "avatar-" + s.userId + "-" + st().id() + "." + type.substring(6);
        st().files.put(name, new Blob(type, p.data()));
        s.avatar = "https://api.example/files/" + name;
        return ok("Profile picture updated", o("avatar", s.avatar));
    }

    // ---- balance, bundles, VAS, data transfer ----

    static Res balance(Sub s) {
        long now = System.currentTimeMillis();
        List<Object> internet = new ArrayList<>();
        for (Bucket b : s.internet)
            if (b.mb > 0 && b.expires > now)
                internet.add(o("amountDouble", b.mb * 1048576.0, "expireDate", State.fmt(s.dateFormat, b.expires),
                        "initialAmount", String.valueOf(b.initialMb * 1048576L), "type", b.type));
        Map<String, Object> main = o("amountDouble", s.balance * 100.0, "expireDate", State.fmt(s.dateFormat, s.balanceExpires),
                "initialAmount", String.valueOf(s.balance * 100), "type", "MAIN");
        return Res.ok(o("data", o("messsage", "Success", "result", o("balance", List.of(main), "internet", internet), "status_code", 200)));
    }

    static Bucket bucket(Sub s, String account, String type, boolean create) {
        for (Bucket b : s.internet) if (b.account.equals(account)) return b;
        if (!create) return null;
        Bucket b = new Bucket();
        b.account = account; b.type = type;
        s.internet.add(b);
        return b;
    }

    static Res buyBundle(Sub s, String offerId) {
        Bundle bu = null;
        for (Bundle b : st().bundles) if (b.planCode.equals(offerId) || b.shortCode.equals(offerId)) bu = b;
        if (bu == null) return code(404, "Unknown bundle " + offerId);
        if (s.balance < bu.price)
            return code(402, "Insufficient balance: " + bu.planCode + " costs " + money(bu.price) + ", your balance is " + money(s.balance) + ".");
        s.balance -= bu.price;
        long now = System.currentTimeMillis();
        Bucket b = bucket(s, bu.account, bu.type, true);
        if (b.expires < now) { b.mb = 0; b.initialMb = 0; }
        b.mb += bu.mb; b.initialMb += bu.mb;
        b.expires = Math.max(b.expires, now + bu.days * State.DAY);
        return code(200, "You have bought " + bu.planCode + " (" + bu.mb + " MB) for " + money(bu.price) + ". Your balance is " + money(s.balance) + ".");
    }

    static Res subscribe(Sub s, String offer) {
        Vas v = vas(offer);
        if (v == null) return code(404, "Unknown service " + offer);
        if (s.vas.contains(v.id)) return code(409, "You are already subscribed to " + v.name);
        Vas need = v.requires == null ? null : vas(v.requires);
        if (need != null && !s.vas.contains(need.id)) return code(403, "To subscribe " + v.name + " you must be subscribed to " + need.name + ".");
        if (s.balance < v.price) return code(402, "Insufficient balance: " + v.name + " costs " + money(v.price) + ", your balance is " + money(s.balance) + ".");
        s.balance -= v.price;
        s.vas.add(v.id);
        return code(200, "You have subscribed to " + v.name + (v.price > 0 ? " for " + money(v.price) : "") + ".");
    }

    static Res unsubscribe(Sub s, String offer) {
        Vas v = vas(offer);
        if (v == null) return code(404, "Unknown service " + offer);
        if (!s.vas.remove(v.id)) return code(404, "You are not subscribed to " + v.name);
        return code(200, "You have unsubscribed from " + v.name + ".");
    }

    static Res transfer(Req q, Sub s) {
        String account = q.p("account"), to = State.msisdn(q.p("receiver"));
        int mb = num(q.p("amount"), -1);
        if (mb < 10) return code(400, "Minimum transfer amount is 10MB");
        Sub r = st().sub(to);
        if (r == null) return code(404, "The receiver " + to + " is not a subscriber");
        if (r == s) return code(400, "You can't transfer data to your own number");
        Bucket b = blank(account) ? null : bucket(s, account, null, false);
        long now = System.currentTimeMillis();
        if (b == null || b.expires < now || b.mb <= 0) return code(404, "You have no data on this account");
        if (b.mb < mb) return code(402, "Insufficient data: you have " + b.mb + " MB on " + b.type + ".");
        b.mb -= mb;
        Bucket rb = bucket(r, b.account, b.type, true);
        if (rb.expires < now) { rb.mb = 0; rb.initialMb = 0; }
        rb.mb += mb; rb.initialMb += mb;
        rb.expires = Math.max(rb.expires, b.expires);
        return code(200, "You have transferred " + mb + " MB to " + to + ". You have " + b.mb + " MB left.");
    }

    // ---- stores and feedback ----

    static Res stores(Req q, Sub s) {
        double lat, lng;
        try { lat = Double.parseDouble(q.p("latitude")); lng = Double.parseDouble(q.p("longitude")); }
        catch (RuntimeException e) { return code(400, "Location is required"); }
        double km = num(blank(q.p("distance")) ? s.distance : q.p("distance"), 25);
        List<Store> near = new ArrayList<>();
        Map<Store, Double> d = new HashMap<>();
        for (Store x : st().stores) {
            double dk = km(lat, lng, Double.parseDouble(x.latitude), Double.parseDouble(x.longitude));
            if (dk <= km) { near.add(x); d.put(x, dk); }
        }
        near.sort(Comparator.comparing(d::get));
        return ok(near.isEmpty() ? "No stores within " + (int) km + " km" : "Success", o("stores", near));
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double r = Math.toRadians(la2 - la1), g = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin(r / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(g / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static Feedback given(Sub s, String kind, String target) {
        for (Feedback f : st().feedback) if (f.kind.equals(kind) && f.mobile.equals(s.mobile) && f.target.equals(target)) return f;
        return null;
    }

    static Res agents(Sub s) {
        List<Object> l = new ArrayList<>();
        for (Agent a : st().agents) {
            Feedback f = given(s, "agent", String.valueOf(a.agentId));
            l.add(o("agentId", a.agentId, "name", a.name, "mobile", a.mobile, "isFeedback", f == null ? 0 : 1,
                    "rating", f == null ? null : (float) f.rating, "comment", f == null ? null : f.comment));
        }
        return ok("Success", o("agentList", l));
    }

    static Res subscribed(Sub s) {
        List<Object> l = new ArrayList<>();
        for (String id : s.vas) {
            Feedback f = given(s, "vas", id);
            l.add(o("offerId", id, "isFeedback", f == null ? 0 : 1, "rating", f == null ? null : (double) f.rating, "comment", f == null ? null : f.comment));
        }
        return ok("Success", o("vasSubscribe", l));
    }

    static Res feedback(Req q, Sub s, String kind, String target) {
        int rating = num(q.p("rating"), 0);
        String comment = q.p("comment");
        if (rating < 1 || rating > 5) return code(400, "Rating is required!");
        if (blank(comment)) return code(400, "Comment is required!");
        boolean known = false;
        if (kind.equals("store")) for (Store x : st().stores) known |= x.id.equals(target);
        if (kind.equals("agent")) for (Agent a : st().agents) known |= String.valueOf(a.agentId).equals(target);
        if (kind.equals("vas")) known = s.vas.contains(target);
        if (!known) return code(404, kind.equals("vas") ? "You are not subscribed to this service" : "Unknown " + kind);
        if (given(s, kind, target) != null) return code(409, "You have already given your feedback");
        Feedback f = new Feedback();
        f.kind = kind; f.mobile = s.mobile; f.target = target; f.rating = rating; f.comment = comment.trim();
        st().feedback.add(f);
        return code(200, "Thank you for your feedback");
    }
}
