// Stand-in for the market's server, https://market-api.example/api/v1/ (MyMarketRepository), and for the market's
// image hosts (market.example, mymarket.example, icons under api.example).
package stubs.server;

import com.google.gson.*;
import stubs.server.State.*;
import stubs.server.StubServer.*;

import java.util.*;

import static stubs.server.StubServer.*;

final class MarketApi {
    static final String AD = "ADVERTISEMENT", BR = "BUY_REQUEST";
    private static State st() { return StubServer.state; }
    private static Market mk() { return StubServer.state.market; }

    /** The caller's number from "Authorization: Bearer <login token>" (or a bare token / access_token header); 401 otherwise. */
    static String me(Req q) {
        String t = Optional.ofNullable(q.header("Authorization")).orElse("").replaceFirst("(?i)^Bearer\\s+", "").trim();
        if (t.isEmpty()) t = Optional.ofNullable(q.header("token")).orElse(Optional.ofNullable(q.header("access_token")).orElse(""));
        String m = st().tokens.get(t);
        if (m == null) throw new Fail(401, err(401, "Unauthenticated"));
        return m;
    }

    static Map<String, Object> ok(Object data) { return o("data", data, "result", "ok", "errorCode", 0, "errorDesc", null, "debugInfo", null); }
    static Map<String, Object> err(int code, String desc) { return o("data", null, "result", "error", "errorCode", code, "errorDesc", desc, "debugInfo", null); }
    static Res fail(int code, String desc) { return Res.ok(err(code, desc)); }
    static Res done(Object data) { return Res.ok(ok(data)); }

    static Res handle(Req q, String ep) {
        if (ep.equals("sdf/unsubscribe") && q.method.equals("POST")) return MainApi.unsubscribe(MainApi.auth(q), q.p("offer"));
        if (ep.equals("web/api/vas/unsubscribe") && q.method.equals("POST")) {
            State.Sub s = st().sub(me(q));
            State.Vas v = MainApi.vas(str(q.json(), "offer"));
            if (s == null || v == null) return fail(404, "Unknown service " + str(q.json(), "offer"));
            return s.vas.remove(v.id) ? done(true) : fail(404, "You are not subscribed to " + v.name);
        }
        if (!ep.startsWith("web/api/market/")) return null;
        ep = ep.substring(15);
        Integer fault = mk().faults.remove(ep);
        if (fault != null) return Res.json(mk().faultStatus.remove(ep), err(fault, "Injected failure"));
        if (ep.startsWith("message/image/load/")) return image(q, ep, "message/image/");
        String me = me(q);
        if (q.method.equals("GET")) {
            switch (ep) {
                case "profile": return done(profile(me));
                case "items/count": return done(counts(me));
                case "offer": return done("Mobile_Market");
                default: return null;
            }
        }
        if (!q.method.equals("POST")) return null;
        JsonObject b = q.json();
        switch (ep) {
            case "categories": {
                State.Sub s = st().sub(me);
                if (s == null || s.marketProfile == null) return fail(201, "Please choose your location first");
                return page(b, new ArrayList<>(mk().categories), MarketApi::category);
            }
            case "subcategories": {
                int cat = num(str(b, "categoryId"), -1);
                List<Category> l = new ArrayList<>();
                for (Category c : mk().subcategories) if (cat <= 0 || c.categoryId == cat) l.add(c);
                return page(b, l, MarketApi::category);
            }
            case "locations": return page(b, new ArrayList<>(mk().locations), n -> o("id", n.id, "name", n.name));
            case "profile/save": return saveProfile(me, b);
            case "profile/picture/upload": {
                State.Sub s = st().sub(me);
                byte[] img = base64(str(b, "picture"));
                if (s == null || s.marketProfile == null) return fail(201, "Please save your profile first");
                if (img == null) return fail(400, "The picture is not a valid image");
                s.marketProfile.avatarImage = st().addImage(new Blob(State.contentType(img, "image/png"), img));
                return done(null);   // as the app's ProfileSaveLoader expects of a save: no data
            }
            case "adverts/all": return list(b, me, AD, false, false);
            case "adverts": return list(b, me, AD, true, false);
            case "advert/favourites/list": return list(b, me, AD, false, true);
            case "buy/request/all": return list(b, me, BR, false, false);
            case "buy/requests": return list(b, me, BR, true, false);
            case "advert/favourites/add": case "advert/favourites/remove": {
                Advert a = st().advert(num(str(b, "advertId"), -1));
                if (a == null || !a.type.equals(AD)) return fail(404, "Advert not found");
                if (a.owner.equals(me)) return fail(400, "You can't favourite your own advert");
                if (ep.endsWith("add")) a.favourites.add(me); else a.favourites.remove(me);
                return done(null);
            }
            case "message/conversations": return conversations(b, me);
            case "message/conversation": return messages(b, me);
            case "message/conversation/delete": {
                Conversation c = conversation(num(str(b, "conversationId"), -1), me);
                if (c == null) return fail(404, "Conversation not found");
                mk().conversations.remove(c);
                return done(null);
            }
            case "message/post": return post(b, me);
            case "notifications": {
                List<Notification> l = new ArrayList<>();
                for (Notification n : mk().notifications) if (n.mobile.equals(me)) l.add(0, n);
                return page(b, l, n -> o("id", n.id, "content", n.content, "date", State.fmt("dd-MM-yyyy HH:mm", n.date)));
            }
            case "notification/delete": {
                int id = num(Optional.ofNullable(str(b, "id")).orElse(str(b, "notificationId")), -1);
                boolean gone = mk().notifications.removeIf(n -> n.id == id && n.mobile.equals(me));
                return gone ? done(null) : fail(404, "Notification not found");
            }
            default:
        }
        String type = ep.startsWith("advert/") ? AD : ep.startsWith("buy/request/") ? BR : null;
        if (type == null) return null;
        String op = ep.substring(type.equals(AD) ? 7 : 12);
        if (op.equals("publish")) return publish(b, me, type);
        Advert a = st().advert(num(str(b, "id"), -1));
        if (a == null || !a.type.equals(type)) return fail(404, (type.equals(AD) ? "Advert" : "Buy request") + " not found");
        if (op.equals("details")) return done(advert(a, me));
        if (!a.owner.equals(me)) return fail(403, "Only the owner can change it");
        long now = System.currentTimeMillis();
        switch (op) {
            case "edit": {
                String bad = check(b, type);
                if (bad != null) return fail(400, bad);
                fill(a, b);
                a.status = mk().autoApprove ? "APPROVED" : "PENDING";
                return done(null);
            }
            case "image/upload": {
                byte[] img = base64(str(b, "image"));
                if (img == null) return fail(400, "The image is not valid");
                if (a.imageIds.size() >= 10) return fail(400, "At most 10 images");
                int id = st().addImage(new Blob(State.contentType(img, "image/jpeg"), img));
                a.imageIds.add(id);
                if (a.mainImage == 0 || Boolean.parseBoolean(str(b, "main"))) a.mainImage = id;
                return done(null);
            }
            case "image/delete": case "image/main/update": {
                Integer img = num(str(b, "imageId"), -1);
                if (!a.imageIds.contains(img)) return fail(404, "Image not found");
                if (op.equals("image/main/update")) { a.mainImage = img; return done(null); }
                a.imageIds.remove(img);
                if (a.mainImage == img) a.mainImage = a.imageIds.isEmpty() ? 0 : a.imageIds.get(0);
                return done(null);
            }
            case "republish":
                if (!a.status.equals("APPROVED")) return fail(400, "Only approved entries can be republished");
                a.date = now; a.advertisedTo = now + mk().advertDays * State.DAY;
                return done(null);
            case "delete":
                mk().adverts.remove(a);
                mk().conversations.removeIf(c -> c.advertId == a.id);
                return done(null);
            default: return null;
        }
    }

    // ---- paging ----

    interface Conv<T> { Object to(T t); }

    /** pageNumber (from 0) and pageSize from the body, or from its "pages" object. */
    static <T> Res page(JsonObject b, List<T> all, Conv<T> f) {
        JsonObject p = b.has("pages") && b.get("pages").isJsonObject() ? b.getAsJsonObject("pages") : new JsonObject();
        int n = num(Optional.ofNullable(str(b, "pageNumber")).orElse(str(p, "pageNumber")), 0);
        int size = num(Optional.ofNullable(str(b, "pageSize")).orElse(str(p, "pageSize")), 20);
        if (size <= 0) size = 20;
        n = Math.abs(n);
        List<Object> items = new ArrayList<>();
        for (int i = n * size; i < Math.min(all.size(), (n + 1) * size); i++) items.add(f.to(all.get(i)));
        return done(o("items", items, "pageNumber", n, "totalSize", all.size()));
    }

    static Map<String, Object> category(Category c) { return o("id", c.id, "name", c.name, "iconId", c.iconId); }

    // ---- adverts ----

    static boolean visible(Advert a) { return (a.status.equals("APPROVED") || a.status.equals("ACTIVE")) && a.advertisedTo > System.currentTimeMillis(); }

    static Res list(JsonObject b, String me, String type, boolean mine, boolean favourites) {
        int cat = num(str(b, "categoryId"), -1), sub = num(str(b, "subcategoryId"), -1), loc = num(str(b, "locationId"), -1);
        String search = Optional.ofNullable(str(b, "search")).orElse("").trim().toLowerCase(Locale.ROOT);
        List<Advert> l = new ArrayList<>();
        for (Advert a : mk().adverts) {
            if (!a.type.equals(type)) continue;
            if (mine ? !a.owner.equals(me) : favourites ? !a.favourites.contains(me) : !visible(a)) continue;
            Category sc = st().category(mk().subcategories, a.subcategoryId);
            if (cat > 0 && (sc == null || sc.categoryId != cat) || sub > 0 && a.subcategoryId != sub || loc > 0 && a.locationId != loc) continue;
            if (!search.isEmpty() && !(a.title + " " + a.text).toLowerCase(Locale.ROOT).contains(search)) continue;
            l.add(a);
        }
        JsonObject sort = b.has("sortCriteria") && b.get("sortCriteria").isJsonObject() ? b.getAsJsonObject("sortCriteria") : new JsonObject();
        Comparator<Advert> c = "price".equals(str(sort, "entityFieldName")) ? Comparator.comparingDouble(a -> a.price) : Comparator.comparingLong(a -> a.date);
        l.sort("true".equals(str(sort, "sortAscending")) ? c : c.reversed());
        return page(b, l, a -> advert(a, me));
    }

    static Conversation conversation(int id, String me) {
        for (Conversation c : mk().conversations) if (c.id == id && (c.buyer.equals(me) || c.owner.equals(me))) return c;
        return null;
    }

    static Map<String, Object> advert(Advert a, String me) {
        Category sc = st().category(mk().subcategories, a.subcategoryId);
        Category c = sc == null ? null : st().category(mk().categories, sc.categoryId);
        Named loc = st().named(mk().locations, a.locationId);
        State.Sub owner = st().sub(a.owner);
        int unread = 0; long conv = 0;
        for (Conversation k : mk().conversations)
            if (k.advertId == a.id && (k.buyer.equals(me) || k.owner.equals(me))) {
                unread += k.unread.getOrDefault(me, 0);
                if (k.buyer.equals(me)) conv = k.id;
            }
        StringBuilder ids = new StringBuilder();
        for (int id : a.imageIds) ids.append(ids.length() > 0 ? "," : "").append(id);
        long now = System.currentTimeMillis();
        return o("id", a.id, "imageId", a.mainImage, "imageIdList", ids.toString(), "text", a.text, "price", a.price,
                "msisdn", State.intl(a.owner), "contactMsisdn", a.contactMsisdn, "contactName", a.contactName, "title", a.title,
                "name", owner != null && owner.marketProfile != null ? owner.marketProfile.name : owner != null ? owner.name : "",
                "subcategory", sc == null ? "" : sc.name, "category", c == null ? "" : c.name, "location", loc == null ? "" : loc.name,
                "date", State.fmt("dd-MM-yyyy HH:mm", a.date), "locationId", a.locationId, "categoryId", c == null ? 0 : c.id,
                "subcategoryId", a.subcategoryId, "status", a.status, "unreadMessagesCount", unread, "conversationId", conv,
                "categoryIconId", c == null ? 0 : c.iconId, "subcategoryIconId", sc == null ? 0 : sc.iconId,
                "advertisedTo", State.fmt("dd-MM-yyyy HH:mm:ss", a.advertisedTo), "negotiablePrice", a.negotiablePrice, "paid", a.paid,
                "expired", a.advertisedTo < now, "favourite", a.favourites.contains(me), "isOwner", a.owner.equals(me));
    }

    static String check(JsonObject b, String type) {
        if (blank(str(b, "title"))) return "Title is required";
        if (blank(str(b, "text"))) return "Description is required";
        if (st().category(mk().subcategories, num(str(b, "subcategoryId"), -1)) == null) return "Please choose a subcategory";
        if (type.equals(AD) && !(Double.parseDouble(Optional.ofNullable(str(b, "price")).orElse("0")) > 0)) return "Price is required";
        return null;
    }

    static void fill(Advert a, JsonObject b) {
        a.title = str(b, "title").trim(); a.text = str(b, "text").trim();
        a.price = Double.parseDouble(Optional.ofNullable(str(b, "price")).orElse("0"));
        a.subcategoryId = num(str(b, "subcategoryId"), 0);
        a.negotiablePrice = "true".equals(str(b, "negotiablePrice"));
        a.contactMsisdn = Optional.ofNullable(str(b, "contactMsisdn")).orElse("");
        a.contactName = Optional.ofNullable(str(b, "contactName")).orElse("");
    }

    static Res publish(JsonObject b, String me, String type) {
        State.Sub s = st().sub(me);
        if (s == null || s.marketProfile == null) return fail(201, "Please choose your location first");
        String bad = check(b, type);
        if (bad != null) return fail(400, bad);
        byte[] img = blank(str(b, "image")) ? null : base64(str(b, "image"));
        if (!blank(str(b, "image")) && img == null) return fail(400, "The image is not valid");
        if (img == null && type.equals(AD)) return fail(400, "The main image is required");
        Advert a = new Advert();
        a.id = st().id(); a.type = type; a.owner = me; a.locationId = s.marketProfile.locationId;
        fill(a, b);
        a.imageIds = new ArrayList<>(); a.favourites = new HashSet<>();
        if (img != null) { a.mainImage = st().addImage(new Blob(State.contentType(img, "image/jpeg"), img)); a.imageIds.add(a.mainImage); }
        a.date = System.currentTimeMillis(); a.advertisedTo = a.date + mk().advertDays * State.DAY;
        a.status = mk().autoApprove ? "APPROVED" : "PENDING";
        mk().adverts.add(a);
        notify(me, (type.equals(AD) ? "Your advert \"" : "Your buy request \"") + a.title + (mk().autoApprove ? "\" was approved" : "\" is waiting for approval"));
        return done(a.id);
    }

    static void notify(String to, String text) {
        Notification n = new Notification();
        n.id = st().id(); n.mobile = to; n.content = text; n.date = System.currentTimeMillis();
        mk().notifications.add(n);
    }

    static byte[] base64(String s) {
        if (s == null) return null;
        try {
            byte[] d = Base64.getMimeDecoder().decode(s.replaceFirst("^data:[^,]*,", ""));
            return d.length == 0 ? null : d;
        } catch (IllegalArgumentException e) { return null; }
    }

    // ---- profile and counters ----

    static Object profile(String me) {
        State.Sub s = st().sub(me);
        if (s == null || s.marketProfile == null) return null;
        Named loc = st().named(mk().locations, s.marketProfile.locationId);
        return o("name", s.marketProfile.name, "location", loc == null ? "" : loc.name, "locationId", s.marketProfile.locationId, "phoneNumber", State.intl(me));
    }

    static Res saveProfile(String me, JsonObject b) {
        State.Sub s = st().sub(me);
        if (s == null) return fail(404, "Unknown subscriber");
        int loc = num(str(b, "locationId"), -1);
        if (st().named(mk().locations, loc) == null) return fail(400, "Please choose a location");
        if (blank(str(b, "name"))) return fail(400, "Name is required");
        if (s.marketProfile == null) s.marketProfile = new MarketProfile();
        s.marketProfile.name = str(b, "name").trim(); s.marketProfile.locationId = loc;
        return done(null);
    }

    static Map<String, Integer> counts(String me) {
        int msgs = 0, notes = 0, ads = 0, brs = 0, favs = 0;
        for (Conversation c : mk().conversations) msgs += c.unread.getOrDefault(me, 0);
        for (Notification n : mk().notifications) if (n.mobile.equals(me)) notes++;
        for (Advert a : mk().adverts) {
            if (a.owner.equals(me)) { if (a.type.equals(AD)) ads++; else brs++; }
            if (a.favourites.contains(me)) favs++;
        }
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("messages", msgs); m.put("notifications", notes); m.put("adverts", ads); m.put("buyRequests", brs); m.put("favourites", favs);
        return m;
    }

    // ---- messages ----

    static Res conversations(JsonObject b, String me) {
        List<Conversation> l = new ArrayList<>();
        for (Conversation c : mk().conversations) if ((c.buyer.equals(me) || c.owner.equals(me)) && !c.messages.isEmpty()) l.add(c);
        l.sort(Comparator.comparingLong((Conversation c) -> c.messages.get(c.messages.size() - 1).date).reversed());
        return page(b, l, c -> {
            Message last = c.messages.get(c.messages.size() - 1);
            Advert a = st().advert(c.advertId);
            String other = last.sender.equals(c.owner) ? c.buyer : c.owner;
            return o("id", c.id, "advertId", c.advertId, "unreadMessageCount", c.unread.getOrDefault(me, 0), "title", a == null ? "" : a.title,
                    "text", last.imageId != null ? null : last.text, "type", c.type, "receiver", State.intl(other), "sender", State.intl(last.sender),
                    "date", State.fmt("dd-MM-yyyy HH:mm", last.date));
        });
    }

    /** Page 0 holds the newest messages, page n (or -n) older ones; each page is oldest first. Reading clears my unread count. */
    static Res messages(JsonObject b, String me) {
        Conversation c = conversation(num(str(b, "conversationId"), -1), me);
        if (c == null) return done(o("items", List.of(), "pageNumber", 0, "totalSize", 0));
        String type = str(b, "type");
        if (!blank(type) && !type.equals(c.type)) return fail(400, "Wrong conversation type");
        c.unread.remove(me);
        int n = Math.abs(num(str(b, "pageNumber"), 0)), size = num(str(b, "pageSize"), 20), total = c.messages.size();
        if (size <= 0) size = 20;
        List<Object> items = new ArrayList<>();
        for (int i = Math.max(0, total - (n + 1) * size); i < Math.max(0, total - n * size); i++) {
            Message m = c.messages.get(i);
            items.add(o("sender", State.intl(m.sender), "text", m.imageId == null ? m.text : "", "imageIdList", m.imageId == null ? "" : String.valueOf(m.imageId),
                    "date", State.fmt("dd-MM-yyyy HH:mm", m.date)));
        }
        return done(o("items", items, "pageNumber", n, "totalSize", total));
    }

    static Res post(JsonObject b, String me) {
        Advert a = st().advert(num(str(b, "advertId"), -1));
        if (a == null || !a.type.equals(str(b, "type"))) return fail(404, "Advert not found");
        String buyer = a.owner.equals(me) ? State.msisdn(str(b, "receiver")) : me;
        if (buyer.isEmpty() || buyer.equals(a.owner)) return fail(400, "Unknown receiver");
        List<Message> add = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (!blank(str(b, "text"))) { Message m = new Message(); m.sender = me; m.text = str(b, "text").trim(); m.date = now; add.add(m); }
        if (b.has("images") && b.get("images").isJsonArray())
            for (JsonElement e : b.getAsJsonArray("images")) {
                byte[] img = base64(e.isJsonNull() ? null : e.getAsString());
                if (img == null) return fail(400, "An image is not valid");
                Message m = new Message(); m.sender = me; m.text = ""; m.date = now;
                m.imageId = st().addImage(new Blob(State.contentType(img, "image/jpeg"), img));
                add.add(m);
            }
        if (add.isEmpty()) return fail(400, "The message is empty");
        Conversation c = null;
        for (Conversation k : mk().conversations) if (k.advertId == a.id && k.buyer.equals(buyer)) c = k;
        if (c == null) {
            c = new Conversation();
            c.id = st().id(); c.advertId = a.id; c.type = a.type; c.buyer = buyer; c.owner = a.owner; c.unread = new HashMap<>();
            mk().conversations.add(c);
        }
        String other = me.equals(c.owner) ? c.buyer : c.owner;
        c.messages.addAll(add);
        c.unread.merge(other, add.size(), Integer::sum);
        notify(other, "New message about \"" + a.title + "\"");
        return done(null);
    }

    // ---- images ----

    /** The image loads the app makes by URL, restricted to the given path prefixes of that host. */
    static Res image(Req q, String ep, String... allowed) {
        if (!q.method.equals("GET")) return null;
        boolean ok = false;
        for (String a : allowed) ok |= ep.startsWith(a);
        if (!ok) return null;
        Blob b;
        if (ep.equals("profile/picture/load")) {
            State.Sub s = st().sub(me(q));
            Integer id = s == null || s.marketProfile == null ? null : s.marketProfile.avatarImage;
            b = id == null ? null : st().images.get(id);
        } else if (ep.matches("(advert/image|buy/request/image|category/icon|subcategory/icon)/load/\\d+|message/image/load/(advertisement|buy_request)/\\d+")) {
            b = st().images.get(Integer.parseInt(ep.substring(ep.lastIndexOf('/') + 1)));
        } else return null;
        return b == null ? Res.json(404, o("message", "No such image")) : new Res(200, b.type, b.data);
    }
}
