// Stand-in for the servers behind the SDK stand-ins: stubs.example (remote config, SendBird chat state, OTP
// read-back, reset, a second market party, a market or SendBird call's injected failure) and the SendBird Desk API
// (https://desk-api-<app id>.sendbird.com/sapi).
package stubs.server;

import com.google.gson.*;
import stubs.server.State.*;
import stubs.server.StubServer.*;

import java.util.*;

import static stubs.server.StubServer.*;

/**
 * Serves the stubs.example routes: remote config, OTP read-back, state reset, market fault
 * injection and posts from a second market party. It also serves an in-memory chat service under
 * /sendbird/ and a desk customer API that is reached by host name. Chat users, channels, messages,
 * unread counts and desk customers live in the shared State, and /stub/reset replaces that whole
 * state by reloading it. A fault registered for a path is removed by the next /sendbird/ call to
 * that path. That call is answered with the stored error code as its HTTP status.
 */
final class StubsApi {
    private static State st() { return StubServer.state; }
    private static Chat chat() { return StubServer.state.chat; }

    static Res bad(int status, String message) { return Res.json(status, o("error", true, "message", message, "code", status)); }

    static Res handle(Req q) throws Exception {
        String m = q.method, p = q.path;
        if (p.equals("/remote-config")) {
            if (m.equals("GET")) return Res.ok(st().remoteConfig);
            if (!m.equals("POST")) return null;
            for (Map.Entry<String, JsonElement> e : q.json().entrySet())
                st().remoteConfig.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            return Res.ok(st().remoteConfig);
        }
        if (p.equals("/stub/otp") && m.equals("GET")) {
            String otp = st().otps.get(State.msisdn(q.query.get("mobile")));
            return otp == null ? bad(404, "No OTP for that number") : Res.ok(o("mobile", q.query.get("mobile"), "otp", otp));
        }
        if (p.equals("/stub/reset") && m.equals("POST")) { StubServer.state = State.load(); return Res.ok(o()); }
        if (p.equals("/stub/market/fault") && m.equals("POST")) {
            st().market.faults.put(str(q.json(), "path"), num(str(q.json(), "errorCode"), 500));
            st().market.faultStatus.put(str(q.json(), "path"), num(str(q.json(), "status"), 200));
            return Res.ok(o());
        }
        // a second market party (a test, or curl) posts about an advert as that subscriber: {"mobile", then the market's message/post body}
        if (p.equals("/stub/market/message") && m.equals("POST")) return MarketApi.post(q.json(), State.msisdn(str(q.json(), "mobile")));
        if (!p.startsWith("/sendbird/")) return null;
        Integer fault = st().market.faults.remove(p.substring(1));   // e.g. "sendbird/users", the user list
        if (fault != null) return bad(fault, "Injected failure");
        String[] s = p.substring(10).split("/");
        String a = s[0], id = s.length > 1 ? s[1] : null, op = s.length > 2 ? s[2] : "";
        if (a.equals("users")) {
            if (id == null) return m.equals("GET") ? users(q) : null;
            if (s.length == 2 && m.equals("PUT")) {
                Map<String, Object> u = user(id, false);
                JsonObject b = q.json();
                if (str(b, "nickname") != null) u.put("nickname", str(b, "nickname"));
                if (str(b, "profile_url") != null) u.put("profile_url", str(b, "profile_url"));
                return Res.ok(u);
            }
            switch (m + " " + op) {
                case "POST connect": {
                    Map<String, Object> u = user(id, true);
                    JsonObject b = q.body.length == 0 ? new JsonObject() : q.json();
                    if (str(b, "nickname") != null) u.put("nickname", str(b, "nickname"));
                    if (str(b, "profile_url") != null) u.put("profile_url", str(b, "profile_url"));
                    u.put("connection_status", "ONLINE");
                    return Res.ok(u);
                }
                case "POST disconnect": user(id, false).put("connection_status", "OFFLINE"); return Res.ok(o());
                case "POST push_token": {
                    user(id, false);
                    String t = str(q.json(), "token");
                    if (blank(t)) return bad(400, "token is required");
                    chat().pushTokens.put(id, t);
                    return Res.ok(o("status", "SUCCESS"));
                }
                case "DELETE push_token": user(id, false); chat().pushTokens.remove(id); return Res.ok(o());
                case "GET push_token": user(id, false); return Res.ok(o("token", chat().pushTokens.get(id)));
                case "GET channels": return myChannels(q, id);
                case "GET events": {
                    user(id, false);
                    long after = Long.parseLong(q.query.getOrDefault("after", "0"));
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> msg : chat().messages) {
                        Channel c = chat().channels.get((String) msg.get("channel_url"));
                        Map<?, ?> sender = (Map<?, ?>) msg.get("sender");
                        if ((long) msg.get("message_id") > after && c != null && c.members.contains(id) && (sender == null || !id.equals(sender.get("user_id")))) l.add(msg);
                    }
                    return Res.ok(o("messages", l));
                }
                default: return null;
            }
        }
        if (!a.equals("channels")) return null;
        if (id == null) return m.equals("POST") ? create(q) : null;
        Channel c = chat().channels.get(id);
        if (c == null) return bad(404, "Channel not found");
        switch (m + " " + op) {
            case "GET ": return Res.ok(channel(c, q.query.get("user_id")));
            case "GET messages": {
                long before = Long.parseLong(q.query.getOrDefault("before", String.valueOf(Long.MAX_VALUE)));
                int limit = num(q.query.get("limit"), 20);
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> msg : chat().messages) if (id.equals(msg.get("channel_url")) && (long) msg.get("created_at") < before) l.add(msg);
                return Res.ok(o("messages", l.subList(Math.max(0, l.size() - limit), l.size())));
            }
            case "POST messages": {
                JsonObject b = q.json();
                String uid = str(b, "user_id"), type = Optional.ofNullable(str(b, "type")).orElse("MESG");
                if (!List.of("MESG", "ADMM", "FILE").contains(type)) return bad(400, "Unknown message type " + type);
                Map<String, Object> u = chat().users.get(uid);
                if (!type.equals("ADMM") && (u == null || !c.members.contains(uid))) return bad(403, "The sender is not a member of the channel");
                long now = Math.max(System.currentTimeMillis(), lastTime() + 1);
                Map<String, Object> msg = o("message_id", chat().nextMessageId++, "type", type, "message", Optional.ofNullable(str(b, "message")).orElse(""),
                        "url", str(b, "url"), "channel_url", c.url, "created_at", now, "sender", u);
                chat().messages.add(msg);
                c.last = msg;
                for (String mem : c.members) if (!mem.equals(uid)) c.unread.merge(mem, 1, Integer::sum);
                return Res.ok(msg);
            }
            case "POST read": c.unread.remove(str(q.json(), "user_id")); return Res.ok(o());
            default: return null;
        }
    }

    static long lastTime() { List<Map<String, Object>> l = chat().messages; return l.isEmpty() ? 0 : (long) l.get(l.size() - 1).get("created_at"); }

    static Map<String, Object> user(String id, boolean create) {
        Map<String, Object> u = chat().users.get(id);
        if (u == null && !create) throw new Fail(404, o("error", true, "message", "User not found: " + id, "code", 404));
        if (u == null) chat().users.put(id, u = o("user_id", id, "nickname", "", "profile_url", "", "connection_status", "OFFLINE"));
        return u;
    }

    static Res users(Req q) {
        List<Map<String, Object>> all = new ArrayList<>(chat().users.values());
        int from = num(q.query.get("token"), 0), limit = Math.max(1, num(q.query.get("limit"), 10));
        int to = Math.min(all.size(), from + limit);
        return Res.ok(o("users", from >= all.size() ? List.of() : all.subList(from, to), "next", to < all.size() ? String.valueOf(to) : ""));
    }

    static Map<String, Object> channel(Channel c, String asking) {
        List<Object> members = new ArrayList<>();
        for (String mem : c.members) members.add(chat().users.get(mem));
        return o("channel_url", c.url, "name", c.name, "custom_type", c.customType, "created_at", c.createdAt, "member_count", c.members.size(),
                "members", members, "operators", c.operators, "unread_message_count", asking == null ? 0 : c.unread.getOrDefault(asking, 0),
                "last_message", c.last);
    }

    static List<String> strings(JsonObject b, String k) {
        List<String> l = new ArrayList<>();
        if (b.has(k) && b.get(k).isJsonArray()) for (JsonElement e : b.getAsJsonArray(k)) if (!l.contains(e.getAsString())) l.add(e.getAsString());
        return l;
    }

    static Res create(Req q) {
        JsonObject b = q.json();
        List<String> ids = strings(b, "user_ids"), ops = strings(b, "operator_ids");
        for (String o : ops) if (!ids.contains(o)) ids.add(o);
        if (ids.isEmpty()) return bad(400, "user_ids is required");
        for (String id : ids) user(id, true);
        boolean distinct = "true".equals(str(b, "is_distinct"));
        if (distinct)
            for (Channel c : chat().channels.values())
                if (c.distinct && new HashSet<>(c.members).equals(new HashSet<>(ids))) return Res.ok(channel(c, q.query.get("user_id")));
        String url = str(b, "channel_url");
        if (blank(url)) url = "sendbird_group_channel_" + UUID.randomUUID().toString().replace("-", "");
        if (chat().channels.containsKey(url)) return bad(400, "The channel URL already exists");
        Channel c = new Channel();
        c.url = url; c.name = Optional.ofNullable(str(b, "name")).orElse(""); c.customType = Optional.ofNullable(str(b, "custom_type")).orElse("");
        c.distinct = distinct;
        c.createdAt = System.currentTimeMillis(); c.members.addAll(ids); c.operators.addAll(ops);
        chat().channels.put(url, c);
        return Res.ok(channel(c, q.query.get("user_id")));
    }

    static Res myChannels(Req q, String uid) {
        user(uid, false);
        boolean empty = !"false".equals(q.query.get("include_empty"));
        List<Channel> l = new ArrayList<>();
        for (Channel c : chat().channels.values()) if (c.members.contains(uid) && (empty || c.last != null)) l.add(c);
        l.sort(Comparator.comparingLong((Channel c) -> c.last == null ? c.createdAt : (long) c.last.get("created_at")).reversed());
        int from = num(q.query.get("token"), 0), limit = Math.max(1, num(q.query.get("limit"), 10)), to = Math.min(l.size(), from + limit);
        List<Object> out = new ArrayList<>();
        for (int i = from; i < to; i++) out.add(channel(l.get(i), uid));
        return Res.ok(o("channels", out, "next", to < l.size() ? String.valueOf(to) : ""));
    }

    // ---- SendBird Desk ----

    static Res desk(Req q) {
        String host = q.host.substring(9, q.host.length() - 13);
        if (!host.equalsIgnoreCase(st().appId)) return bad(404, "Unknown application");
        String p = q.path.endsWith("/") ? q.path : q.path + "/";
        JsonObject b = q.json();
        if (!st().appId.equals(str(b, "sendbirdAppId"))) return bad(400, "sendbirdAppId is not valid");
        if (p.equals("/sapi/customers/auth/") && q.method.equals("POST")) {
            String uid = str(b, "sendbirdId");
            Map<String, Object> u = uid == null ? null : chat().users.get(uid);
            if (u == null) return bad(400, "The SendBird user " + uid + " does not exist");
            Map<String, Object> cust = null;
            for (Map<String, Object> c : chat().deskCustomers.values()) if (uid.equals(c.get("sendbirdId"))) cust = c;
            if (cust == null) cust = o("id", st().id(), "sendbirdId", uid, "displayName", u.get("nickname"), "customFields", new LinkedHashMap<String, String>());
            chat().deskCustomers.values().removeIf(cust::equals);
            String token = State.token();
            chat().deskCustomers.put(token, cust);
            Map<String, Object> r = new LinkedHashMap<>(cust);
            r.put("token", token);
            return Res.ok(r);
        }
        if (p.equals("/sapi/customers/custom_fields/") && q.method.equals("PATCH")) {
            Map<String, Object> cust = chat().deskCustomers.get(Optional.ofNullable(q.header("sendbirdDeskToken")).orElse(""));
            if (cust == null) return bad(401, "The desk token is not valid");
            JsonObject f;
            try { f = JsonParser.parseString(Optional.ofNullable(str(b, "customFields")).orElse("{}")).getAsJsonObject(); }
            catch (RuntimeException e) { return bad(400, "customFields must be a JSON object string"); }
            @SuppressWarnings("unchecked") Map<String, String> fields = (Map<String, String>) cust.get("customFields");
            for (Map.Entry<String, JsonElement> e : f.entrySet()) fields.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            return Res.ok(cust);
        }
        return null;
    }
}
