// Stand-in for the app's servers: the in-memory state behind every API, seeded from data.json.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;

final class State {
    // ---- seeded from data.json (field names are the file's keys) ----
    String appId, skillMatchUser, skillMatchPassword;
    Map<String, String> clients = new HashMap<>(), remoteConfig = new LinkedHashMap<>(), art = new LinkedHashMap<>();
    List<Sub> subscribers = new ArrayList<>();
    List<AccountType> accountTypes = new ArrayList<>();
    List<Bundle> bundles = new ArrayList<>();
    List<Vas> vas = new ArrayList<>();
    List<Store> stores = new ArrayList<>();
    List<Agent> agents = new ArrayList<>();
    List<Feedback> feedback = new ArrayList<>();
    JsonObject roaming, whatsNew;
    List<JsonObject> promotions = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Campaign> campaigns = new ArrayList<>();
    List<Named> occupations = new ArrayList<>(), areas = new ArrayList<>();
    List<Worker> workers = new ArrayList<>();
    List<Booking> bookings = new ArrayList<>();
    Market market = new Market();

    // ---- runtime only ----
    transient Map<String, Blob> files = new HashMap<>();
    transient Map<Integer, Blob> images = new HashMap<>();
    transient Map<String, String> otps = new HashMap<>(), tokens = new HashMap<>(), campaignKeys = new HashMap<>();
    transient Map<String, Long> otpTimes = new HashMap<>();
    transient List<Map<String, String>> mails = new ArrayList<>(), sms = new ArrayList<>();
    transient Chat chat = new Chat();
    transient int nextId = 1000;

    static class Sub {
        String mobile, name, email = "", distance = "25", avatar, firebaseToken;
        String dateFormat = "dd-MM-yyyy HH:mm";   // of the balance's expiry dates
        int userId, migrateId, balanceDays = 90;
        long balance;                      // cents
        List<Bucket> internet = new ArrayList<>();
        List<String> vas = new ArrayList<>();
        MarketProfile marketProfile;
        transient long balanceExpires;
    }
    static class Bucket { String account, type; long mb, initialMb; int days; transient long expires; }
    static class AccountType { String type, account; List<Map<String, String>> subTypes = new ArrayList<>(); }
    static class Bundle { String planCode, shortCode, account, type; long price, mb; int days; }
    static class Vas { String id, name, requires; long price; }
    static class Store { String id, storeName, address, description, latitude, longitude; }
    static class Agent { int agentId; String name, mobile, userId; boolean online = true; }
    static class Feedback { String kind, mobile, target, comment; int rating; }
    static class Named { int id; String name; }
    static class Group {
        int id, owner; String name, contactFlag = "manual", csvFile = "", created; int order = 1;
        List<Map<String, String>> members = new ArrayList<>();
    }
    static class Campaign { int id, owner, groupId; String name, flag = "Not Approved", prompt = "", callerId = "", created; }
    static class Worker { int id, occupationId, locationId; String msisdn, firstName, secondName, thirdName; List<Integer> ratings = new ArrayList<>(); }
    static class Booking {
        String uuid, mobile, date, address, comment, name, status = "PENDING", feedback, feedbackDate; int workerId; Integer rating;
    }
    static class MarketProfile { String name; int locationId; transient Integer avatarImage; }
    static class Market {
        boolean autoApprove = true; int advertDays = 30;
        List<Named> locations = new ArrayList<>();
        List<Category> categories = new ArrayList<>(), subcategories = new ArrayList<>();
        List<Advert> adverts = new ArrayList<>();
        List<Conversation> conversations = new ArrayList<>();
        List<Notification> notifications = new ArrayList<>();
        transient Map<String, Integer> faults = new HashMap<>();   // path -> errorCode of its next answer (POST /stub/market/fault)
        transient Map<String, Integer> faultStatus = new HashMap<>();   // path -> HTTP status of that answer ("status", 200 when not given)
    }
    static class Category { int id, iconId, categoryId; String name, color; }
    static class Advert {
        int id, subcategoryId, locationId; String type = "ADVERTISEMENT", owner, title, text = "", contactMsisdn = "", contactName = "", status = "APPROVED";
        double price; boolean negotiablePrice, paid; int daysAgo; List<String> images = new ArrayList<>();
        transient List<Integer> imageIds = new ArrayList<>(); transient int mainImage; transient long date, advertisedTo;
        transient Set<String> favourites = new HashSet<>();
    }
    static class Conversation {
        int id, advertId; String type, buyer, owner; List<Message> messages = new ArrayList<>();
        transient Map<String, Integer> unread = new HashMap<>();
    }
    static class Message { String sender, text; Integer imageId; int minutesAgo; transient long date; }
    static class Notification { int id; String mobile, content; int minutesAgo; transient long date; }
    static final class Blob { final String type; final byte[] data; Blob(String t, byte[] d) { type = t; data = d; } }

    /** Chat state behind the SendBird stand-in. */
    static final class Chat {
        final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
        final Map<String, Channel> channels = new LinkedHashMap<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
        final Map<String, Map<String, Object>> deskCustomers = new HashMap<>(); // desk token -> customer
        final Map<String, String> pushTokens = new HashMap<>();
        long nextMessageId = 1;
    }
    static final class Channel {
        String url, name, customType; long createdAt; boolean distinct;
        final List<String> members = new ArrayList<>(), operators = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        Map<String, Object> last;
    }

    // ---- loading ----

    static State load() throws IOException {
        String file = System.getProperty("stub.data");
        String text;
        if (file != null) text = Files.readString(Path.of(file));
        else try (InputStream in = State.class.getResourceAsStream("/data.json")) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        State s = StubServer.GSON.fromJson(text, State.class);
        s.init();
        return s;
    }

    private void init() {
        files = new HashMap<>(); images = new HashMap<>(); otps = new HashMap<>(); tokens = new HashMap<>();
        campaignKeys = new HashMap<>(); otpTimes = new HashMap<>(); mails = new ArrayList<>(); sms = new ArrayList<>();
        chat = new Chat(); nextId = 1000;
        long now = System.currentTimeMillis();
        for (Sub s : subscribers) {
            s.mobile = msisdn(s.mobile);
            s.balanceExpires = now + s.balanceDays * DAY;
            for (Bucket b : s.internet) { b.expires = now + b.days * DAY; if (b.initialMb == 0) b.initialMb = b.mb; }
            if (s.marketProfile != null) s.marketProfile.avatarImage = null;
        }
        for (Booking k : bookings) k.mobile = msisdn(k.mobile);
        for (Feedback f : feedback) f.mobile = msisdn(f.mobile);
        for (Map.Entry<String, String> f : art.entrySet())
            files.put(f.getKey(), f.getKey().endsWith(".wav") ? new Blob("audio/wav", silence()) : new Blob("image/png", png(f.getValue(), 320, 160)));
        for (Category c : market.categories) images.put(c.iconId, new Blob("image/png", png(c.color, 64, 64)));
        for (Category c : market.subcategories) images.put(c.iconId, new Blob("image/png", png(c.color, 64, 64)));
        for (Advert a : market.adverts) {
            a.owner = msisdn(a.owner);
            a.imageIds = new ArrayList<>(); a.favourites = new HashSet<>();
            for (String color : a.images) a.imageIds.add(addImage(new Blob("image/png", png(color, 480, 320))));
            a.mainImage = a.imageIds.isEmpty() ? 0 : a.imageIds.get(0);
            a.date = now - a.daysAgo * DAY;
            a.advertisedTo = a.date + market.advertDays * DAY;
        }
        for (Conversation c : market.conversations) {
            c.buyer = msisdn(c.buyer); c.unread = new HashMap<>();
            Advert a = advert(c.advertId);
            c.owner = a.owner; c.type = a.type;
            for (Message m : c.messages) { m.sender = msisdn(m.sender); m.date = now - m.minutesAgo * 60_000L; }
            if (c.messages.isEmpty()) continue;
            String last = c.messages.get(c.messages.size() - 1).sender;    // the other party has not read the trailing messages
            for (int i = c.messages.size() - 1; i >= 0 && c.messages.get(i).sender.equals(last); i--) c.unread.merge(last.equals(c.owner) ? c.buyer : c.owner, 1, Integer::sum);
        }
        for (Notification n : market.notifications) { n.mobile = msisdn(n.mobile); n.date = now - n.minutesAgo * 60_000L; }
        for (Agent a : agents) {
            Map<String, Object> u = StubServer.o("user_id", a.userId, "nickname", a.name, "profile_url", "", "connection_status", a.online ? "ONLINE" : "OFFLINE");
            chat.users.put(a.userId, u);
        }
    }

    static final long DAY = 86_400_000L;

    int id() { return ++nextId; }

    int addImage(Blob b) { int id = id(); images.put(id, b); return id; }

    // ---- lookups ----

    /** National form 063xxxxxxx of any way the app writes a number (+252..., 252..., "063 1234567"). */
    static String msisdn(String s) {
        if (s == null) return "";
        String d = s.replaceAll("[^0-9]", "");
        if (d.startsWith("252")) d = d.substring(3);
        if (!d.startsWith("0") && !d.isEmpty()) d = "0" + d;
        return d;
    }

    static String intl(String national) { return national.startsWith("0") ? "+252" + national.substring(1) : national; }

    Sub sub(String mobile) {
        String m = msisdn(mobile);
        for (Sub s : subscribers) if (s.mobile.equals(m)) return s;
        return null;
    }

    Sub byMigrateId(String id) {
        for (Sub s : subscribers) if (String.valueOf(s.migrateId).equals(id)) return s;
        return null;
    }

    Advert advert(int id) {
        for (Advert a : market.adverts) if (a.id == id) return a;
        return null;
    }

    Category category(List<Category> l, int id) {
        for (Category c : l) if (c.id == id) return c;
        return null;
    }

    Named named(List<Named> l, int id) {
        for (Named n : l) if (n.id == id) return n;
        return null;
    }

    // ---- formats and generated art ----

    static String fmt(String pattern, long t) { return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(t)); }

    static String token() {
        byte[] b = new byte[16];
        new java.security.SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A solid placeholder PNG of one colour ("#rrggbb"). */
    static byte[] png(String color, int w, int h) {
        int rgb = Integer.parseInt((color == null || color.isEmpty() ? "#9e9e9e" : color).substring(1), 16);
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;                                            // filter: none
            for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { d.write(raw); } catch (IOException e) { throw new UncheckedIOException(e); }
        java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array()); chunk(out, "IDAT", z.toByteArray()); chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII)); crc.update(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII)); out.writeBytes(data);
        out.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** Half a second of 8 kHz 8-bit mono silence as WAV. */
    static byte[] silence() {
        int n = 4000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) 128);
        return b.array();
    }

    static String contentType(byte[] d, String fallback) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P') return "image/png";
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') return "image/gif";
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W') return d[9] == 'E' ? "image/webp" : "audio/wav";
        return fallback == null || fallback.isEmpty() ? "application/octet-stream" : fallback;
    }
}
