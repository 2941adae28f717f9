// Stand-in for the app's voice-SMS campaign server, http://campaign.example/api/web/v1/ (user_id and token headers).
package stubs.server;

import com.google.gson.*;
import stubs.server.State.*;
import stubs.server.StubServer.*;

import java.util.*;

import static stubs.server.StubServer.*;

final class CampaignApi {
    static final int PAGE = 10;
    private static State st() { return StubServer.state; }

    static Res handle(Req q, String ep) {
        if (q.method.equals("GET") && ep.equals("user/userauth")) {
            Sub s = st().byMigrateId(q.header("user_id"));
            if (s == null) return err(401, "Unknown user");
            String key = State.token();
            st().campaignKeys.put(key, String.valueOf(s.migrateId));
            return Res.ok(o("status", 200, "message", "Success", "authKey", key));
        }
        if (q.method.equals("GET") && ep.equals("group/grouplist")) {
            int u = user(q);
            List<Object> l = new ArrayList<>();
            for (Group g : st().groups) if (g.owner == u) l.add(group(g));
            return Res.ok(o("data", l, "message", l.isEmpty() ? "No groups yet" : "Success", "status", 200));
        }
        if (!q.method.equals("POST")) return null;
        switch (ep) {
            case "dashboard/campaignlist": return list(q, user(q));
            case "campaign/addcampaign": return save(q, user(q), null);
            case "campaign/updatecampaign": return save(q, user(q), "");
            case "campaign/deletecampaign": {
                int u = user(q);
                Campaign c = campaign(u, q.p("campaign_id"));
                if (c == null) return Res.ok(o("code", 404, "message", "Campaign not found"));
                st().campaigns.remove(c);
                return Res.ok(o("code", 200, "message", "Campaign deleted"));
            }
            case "group/deletegroup": {
                int u = user(q);
                Group g = group(u, str(q.json(), "id"));
                if (g == null) return err(404, "Group not found");
                for (Campaign c : st().campaigns) if (c.groupId == g.id) return err(409, "The group is used by the campaign " + c.name);
                st().groups.remove(g);
                return Res.ok(o("status", 200, "message", "Group deleted"));
            }
            case "group/addgroup": return saveGroup(q, user(q), false);
            case "group/updategroup": return saveGroup(q, user(q), true);
            default: return null;
        }
    }

    static Res err(int status, String message) { return Res.json(status, o("data", o(), "message", message, "status", status)); }

    /** The migrate id of user_id when token is its current auth key; 401 otherwise. */
    static int user(Req q) {
        String u = q.header("user_id"), t = q.header("token");
        if (u == null || t == null || !u.equals(st().campaignKeys.get(t))) throw new Fail(401, o("data", o(), "message", "Invalid token", "status", 401));
        return Integer.parseInt(u);
    }

    static Campaign campaign(int u, String id) {
        for (Campaign c : st().campaigns) if (c.owner == u && String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    static Group group(int u, String id) {
        for (Group g : st().groups) if (g.owner == u && String.valueOf(g.id).equals(id)) return g;
        return null;
    }

    static Res list(Req q, int u) {
        int page = Math.max(1, num(str(q.json(), "page"), 1));
        List<Campaign> mine = new ArrayList<>();
        for (Campaign c : st().campaigns) if (c.owner == u) mine.add(0, c);       // newest first
        int total = mine.size(), pages = (total + PAGE - 1) / PAGE;
        if (total == 0 || page > pages) return err(406, "No campaigns found");
        List<Object> l = new ArrayList<>();
        for (Campaign c : mine.subList((page - 1) * PAGE, Math.min(total, page * PAGE)))
            l.add(o("campaignId", String.valueOf(c.id), "name", c.name, "groupId", String.valueOf(c.groupId), "campActionFlag", c.flag,
                    "welcomePrompt", c.prompt, "createdDate", c.created));
        return Res.ok(o("status", 200, "message", "Success", "data", o("totalPage", pages, "totalRecord", total, "page", page, "list", l)));
    }

    /** Creates (update == null) or updates a campaign from the "data" part and the optional "welcome_prompt" file. */
    static Res save(Req q, int u, String update) {
        Part data = q.part("data");
        JsonObject d;
        try { d = JsonParser.parseString(data == null ? "" : data.text()).getAsJsonObject(); } catch (RuntimeException e) { return err(400, "The data part must be JSON"); }
        JsonObject c0 = d.has("Campaign") && d.get("Campaign").isJsonObject() ? d.getAsJsonObject("Campaign") : new JsonObject();
        Campaign c;
        if (update != null) {
            c = campaign(u, str(c0, "campaign_id"));
            if (c == null) return err(404, "Campaign not found");
        } else c = new Campaign();
        String name = str(c0, "name");
        if (blank(name)) return err(400, "Campaign name is required");
        Group g = group(u, str(c0, "group_id"));
        if (g == null) return err(400, "Please select a valid group");
        String at = d.has("CampaignScheduling") && d.get("CampaignScheduling").isJsonObject() ? str(d.getAsJsonObject("CampaignScheduling"), "schedule_datetime") : null;
        if (at != null && !at.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return err(400, "Invalid schedule_datetime");
        Part f = q.part("welcome_prompt");
        if (f != null && f.data().length > 0) {
            String file = "prompt-" + st().id() + "-" + Optional.ofNullable(f.filename()).orElse("audio").replaceAll("[^A-Za-z0-9._-]", "_");
            st().files.put(file, new Blob(State.contentType(f.data(), f.type().startsWith("multipart") ? "audio/mpeg" : f.type()), f.data()));
            c.prompt = "http://campaign.example/files/" + file;
        } else if (update == null) return err(400, "A welcome prompt is required");
        c.name = name; c.groupId = g.id; c.callerId = Optional.ofNullable(str(c0, "caller_id")).orElse("");
        c.flag = "Not Approved";                       // a new or changed campaign waits for approval
        if (update == null) {
            c.id = st().id(); c.owner = u; c.created = State.fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            st().campaigns.add(c);
        }
        return Res.ok(o("status", 200, "message", update == null ? "Campaign created" : "Campaign updated", "data", o("campaign_id", String.valueOf(c.id))));
    }

    static Map<String, Object> group(Group g) {
        List<Object> members = new ArrayList<>();
        int i = 0;
        for (Map<String, String> m : g.members)
            members.add(o("group_id", String.valueOf(g.id), "id", g.id + "-" + (++i), "name", m.getOrDefault("name", ""), "number", m.get("number")));
        return o("contact_flag", g.contactFlag, "created_by", String.valueOf(g.owner), "created_date", g.created, "csv_file", g.csvFile,
                "group_order", String.valueOf(g.order), "id", String.valueOf(g.id), "member_list", members, "name", g.name, "status", "1");
    }

    /** group/addgroup and group/updategroup: "data" part {id?, name, member_list:[{name, number}]} and an optional "csv_file" of name,number lines. */
    static Res saveGroup(Req q, int u, boolean update) {
        Part data = q.part("data");
        JsonObject d;
        try { d = JsonParser.parseString(data == null ? "" : data.text()).getAsJsonObject(); } catch (RuntimeException e) { return err(400, "The data part must be JSON"); }
        Group g = update ? group(u, str(d, "id")) : new Group();
        if (g == null) return err(404, "Group not found");
        String name = str(d, "name");
        if (blank(name)) return err(400, "Group name is required");
        List<Map<String, String>> members = new ArrayList<>();
        if (d.has("member_list") && d.get("member_list").isJsonArray())
            for (JsonElement e : d.getAsJsonArray("member_list")) {
                JsonObject m = e.isJsonObject() ? e.getAsJsonObject() : null;
                String num = m == null ? e.getAsString() : str(m, "number");
                if (!blank(num)) members.add(Map.of("name", Optional.ofNullable(m == null ? null : str(m, "name")).orElse(""), "number", num.trim()));
            }
        Part csv = q.part("csv_file");
        if (csv != null && csv.data().length > 0) {
            for (String line : csv.text().split("\\r?\\n")) {
                String[] c = line.split(",");
                String num = c[c.length - 1].trim();
                if (num.matches("\\+?[0-9 ]{6,}")) members.add(Map.of("name", c.length > 1 ? c[0].trim() : "", "number", num));
            }
            g.csvFile = Optional.ofNullable(csv.filename()).orElse("contacts.csv");
            g.contactFlag = "csv";
        } else if (!update) g.contactFlag = "manual";
        if (members.isEmpty() && !update) return err(400, "A group needs at least one number");
        g.name = name.trim();
        if (!members.isEmpty()) g.members = members;
        if (!update) {
            g.id = st().id(); g.owner = u; g.created = State.fmt("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            for (Group o : st().groups) if (o.owner == u) g.order = Math.max(g.order, o.order + 1);
            st().groups.add(g);
        }
        return Res.ok(o("status", 200, "message", update ? "Group updated" : "Group created", "data", o("id", String.valueOf(g.id))));
    }
}
