// Stand-in for the app's backend server (see MarketServer): the state kept in memory and the .aspx
// endpoints that the app's request classes send, answering with the JSON keys its entity classes read.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

final class Backend {

    /** Request parameters, looked up regardless of case as the real (ASP.NET) server does. */
    static final class Params {
        private final Map<String, String> map;

        Params(Map<String, String> map) {
            this.map = map;
        }

        String s(String key) {
            String v = map.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return map.containsKey(key);
        }

        long l(String key, long def) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String key, int def) {
            return (int) l(key, def);
        }

        int page() {
            return Math.max(1, i("Page", 1));
        }
    }

    static final class User {
        long id, gold, exp;
        String token, userName, password, mobile, nick, avatar, gender = "", birthday = "", city = "", group = "普通会员";
        String qq = "", wx = "", loginDay = "", taskDay = "", demandDay = "";
        int streak;
        final Map<Integer, boolean[]> tasks = new HashMap<>(); // TaskId -> {complete, rewarded}, for taskDay
        final List<Notice> notices = new ArrayList<>();
        final Map<Integer, String> giftCodes = new LinkedHashMap<>();

        int level() {
            return (int) (exp / 100) + 1;
        }
    }

    static final class Reply {
        long id, parentId;
        User user, to;
        String content, phone, postDate;
    }

    static final class Comment {
        long id, appId;
        User user;
        String content, phone, version, postDate, explain = "";
        int star, good, status;
        boolean top;
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Album {
        long id;
        User owner;
        String title, content, cover, status, explain = "", postDate;
        int love, hits, mode;
        List<Long> appIds = new ArrayList<>();
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Demand {
        int id;
        User owner;
        String title, url, content, status, explain, postDate;
        final List<Reply> replies = new ArrayList<>();
    }

    static final class Gift {
        JSONObject def;
        int surplus;
        final List<String> codes = new ArrayList<>();
    }

    static final class Notice {
        int id, type;
        long fromId;
        String icon, nick, content, postDate;
        boolean read;
    }

    private final Supplier<String> base;
    private final JSONObject cat;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JSONObject> apps = new LinkedHashMap<>();
    private final Map<Long, String> typeNames = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, Comment> comments = new LinkedHashMap<>();
    private final Map<Long, Album> albums = new LinkedHashMap<>();
    private final Map<Integer, Demand> demands = new LinkedHashMap<>();
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, Set<Long>> favorites = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // mobile -> {code, purpose, expiry}
    private final Map<String, String> lastSms = new HashMap<>();
    private final Map<Long, Integer> downStarts = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private long nextId = 1000;

    Backend(Supplier<String> base) {
        this.base = base;
        try (InputStream in = Backend.class.getResourceAsStream("/stubserver/catalogue.json")) {
            cat = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Object o : cat.getJSONArray("categories")) {
            typeNames.put(((JSONObject) o).getLong("TypeId"), ((JSONObject) o).getString("TypeName"));
        }
        for (Object o : cat.getJSONArray("apps")) {
            apps.put(((JSONObject) o).getLong("AppId"), (JSONObject) o);
        }
        for (Object o : cat.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.id = j.getLongValue("UserId");
            // A fresh random token is drawn for every seeded user on each start, and no state is
            // saved. A UserId the app kept from an earlier run therefore matches no user until the
            // app logs in again.
            u.token = newToken();
            u.userName = j.getString("UserName");
            u.password = j.getString("PassWord");
            u.mobile = j.getString("Mobile");
            u.nick = j.getString("NickName");
            u.avatar = "img/avatar/" + u.id + ".png";
            u.gender = j.getString("Gender");
            u.birthday = j.getString("Birthday");
            u.city = j.getString("City");
            u.gold = j.getLongValue("Gold");
            u.exp = j.getLongValue("Exp");
            u.group = j.getString("UserGroup");
            users.put(u.id, u);
        }
        for (Object o : cat.getJSONArray("comments")) {
            JSONObject j = (JSONObject) o;
            Comment c = new Comment();
            c.id = ++nextId;
            c.appId = j.getLongValue("AppId");
            c.user = users.get(j.getLong("UserId"));
            c.star = j.getIntValue("Star");
            c.content = j.getString("Content");
            c.phone = j.getString("Phone");
            c.version = "";
            c.postDate = j.getString("PostDate");
            c.good = j.getIntValue("Good");
            seedReplies(j, c.id, c.replies);
            comments.put(c.id, c);
        }
        for (Object o : cat.getJSONArray("albums")) {
            JSONObject j = (JSONObject) o;
            Album a = new Album();
            a.id = j.getLongValue("AlbumId");
            a.owner = users.get(j.getLong("UserId"));
            a.title = j.getString("Title");
            a.content = j.getString("Content");
            a.cover = "img/cover/album-" + a.id + ".png";
            a.appIds = j.getJSONArray("AppIds").toJavaList(Long.class);
            a.love = j.getIntValue("Love");
            a.hits = j.getIntValue("Hits");
            a.postDate = j.getString("PostDate");
            a.status = j.getString("Status");
            a.mode = j.getIntValue("Mode");
            albums.put(a.id, a);
        }
        for (Object o : cat.getJSONArray("albumReplies")) {
            JSONObject j = (JSONObject) o;
            seedReply(j, j.getLongValue("AlbumId"), albums.get(j.getLong("AlbumId")).replies);
        }
        for (Object o : cat.getJSONArray("demands")) {
            JSONObject j = (JSONObject) o;
            Demand d = new Demand();
            d.id = j.getIntValue("DemandId");
            d.owner = users.get(j.getLong("UserId"));
            d.title = j.getString("Title");
            d.url = j.getString("Url");
            d.content = j.getString("Content");
            d.status = j.getString("Status");
            d.explain = j.getString("Explain");
            d.postDate = j.getString("PostDate");
            seedReplies(j, d.id, d.replies);
            demands.put(d.id, d);
        }
        for (Object o : cat.getJSONArray("gifts")) {
            JSONObject j = (JSONObject) o;
            Gift g = new Gift();
            g.def = j;
            g.surplus = j.getIntValue("Total");
            for (int n = 1; n <= g.surplus && j.getIntValue("isShare") != 1; n++) {
                g.codes.add(String.format("G%d-%04d-%04X", j.getIntValue("GiftId"), n, (j.getIntValue("GiftId") * 7919 + n * 104729) & 0xFFFF));
            }
            gifts.put(j.getIntValue("GiftId"), g);
        }
    }

    private void seedReplies(JSONObject j, long parentId, List<Reply> into) {
        JSONArray rs = j.getJSONArray("Replies");
        for (int n = 0; rs != null && n < rs.size(); n++) {
            seedReply(rs.getJSONObject(n), parentId, into);
        }
    }

    private void seedReply(JSONObject j, long parentId, List<Reply> into) {
        Reply r = new Reply();
        r.id = ++nextId;
        r.parentId = parentId;
        r.user = users.get(j.getLong("UserId"));
        r.content = j.getString("Content");
        r.phone = "";
        r.postDate = j.getString("PostDate");
        into.add(r);
    }

    // ---------------------------------------------------------------- helpers

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    static JSONObject o(Object... kv) {
        JSONObject j = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                j.put((String) kv[i], kv[i + 1]);
            }
        }
        return j;
    }

    private static JSONObject ok(String message) {
        return o("Code", 0, "Message", message);
    }

    private static JSONObject fail(int code, String message) {
        return o("Code", code, "Message", message);
    }

    private static final JSONObject NOT_LOGGED_IN = fail(1, "请先登录");

    /** Makes relative catalogue paths ("img/...", "files/...", "upload/...", '|'-lists) absolute. */
    private String abs(String s) {
        if (s == null || s.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String part : s.split("\\|")) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(part.startsWith("http://") || part.startsWith("https://") ? part : base.get() + part);
        }
        return sb.toString();
    }

    /** The user a session id (the UserId the app stores) names; "", "null" and unknown ids give null. */
    private User session(String token) {
        if (token.isEmpty() || token.equals("null")) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    private User byId(String id) {
        try {
            return users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static <T> JSONObject page(List<T> all, int page, int size, Function<T, Object> f) {
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            data.add(f.apply(all.get(i)));
        }
        return o("Code", 0, "PageIndex", page, "RowCount", all.size(), "Data", data);
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private static List<Long> ids(String list) {
        Set<Long> ids = new LinkedHashSet<>();
        for (String s : list.split("[|,]")) {
            try {
                ids.add(Long.parseLong(s.trim()));
            } catch (NumberFormatException e) {
                // empty pieces between or after the bars
            }
        }
        return new ArrayList<>(ids);
    }

    private List<JSONObject> appsWhere(Predicate<JSONObject> p) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : apps.values()) {
            if (p.test(a)) {
                list.add(a);
            }
        }
        return list;
    }

    private List<JSONObject> appsOf(List<Long> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (Long id : ids) {
            if (apps.containsKey(id)) {
                list.add(apps.get(id));
            }
        }
        return list;
    }

    private JSONObject appJson(JSONObject a) {
        long id = a.getLongValue("AppId");
        int commentSum = 0, giftSum = 0;
        for (Comment c : comments.values()) {
            commentSum += c.appId == id ? 1 : 0;
        }
        for (Gift g : gifts.values()) {
            giftSum += g.def.getLongValue("GameId") == id ? 1 : 0;
        }
        String title = a.getString("Title");
        return o("AppId", id, "Type", 1, "Title", title, "Title_E", a.getString("Title_E"), "Icon", abs(a.getString("Icon")),
                "PackageName", a.getString("PackageName"), "VersionCode", a.getIntValue("VersionCode"),
                "VersionName", a.getString("VersionName"), "Style", a.getString("Style"), "Language", a.getString("Language"),
                "Size", a.getLongValue("Size"), "DataSize", a.getLongValue("DataSize"), "SdkVersion", a.getIntValue("SdkVersion"),
                "TypeId", a.getLongValue("TypeId"), "TypeName", typeNames.get(a.getLong("TypeId")), "ClassId", a.getLongValue("ClassId"),
                "ViewId", id, "Author", a.getString("Author"), "CP", a.getString("CP"), "CPId", a.getLongValue("CPId"),
                "DownSum", a.getIntValue("DownSum"), "Love", a.getIntValue("Love"), "PostDate", a.getString("PostDate"),
                "CommentSum", commentSum, "GiftSum", giftSum, "Tip", a.getString("Tip"), "displayService", a.getBooleanValue("displayService"),
                "FileLink", title + "#" + base.get() + "files/" + id + ".apk",
                "FileData", a.getLongValue("DataSize") > 0 ? title + "数据包#" + base.get() + "files/" + id + "-data.zip" : "");
    }

    private JSONObject appDetail(JSONObject a) {
        JSONObject j = appJson(a);
        long id = a.getLongValue("AppId");
        JSONArray old = new JSONArray();
        JSONArray olds = a.getJSONArray("OldVersions");
        for (int n = 0; olds != null && n < olds.size(); n++) {
            JSONObject v = olds.getJSONObject(n);
            old.add(o("Type", 1, "PackageName", a.getString("PackageName"), "VersionCode", v.getIntValue("VersionCode"),
                    "VersionName", v.getString("VersionName"), "Size", v.getLongValue("Size"), "PostDate", v.getString("PostDate"),
                    "Language", a.getString("Language"), "Style", a.getString("Style"),
                    "FileLink", a.getString("Title") + "#" + base.get() + "files/" + id + "-v" + v.getIntValue("VersionCode") + ".apk"));
        }
        StringBuilder openServer = new StringBuilder();
        for (JSONObject s : openServers(x -> x.getLongValue("AppId") == id)) {
            openServer.append(openServer.length() > 0 ? "#" : "").append(serverDate(s).substring(5)).append('|')
                    .append(s.getString("ServerNo")).append("区|").append(s.getString("ServerName"));
        }
        j.putAll(o("Content", a.getString("Content"), "Explain", a.getString("Explain"), "UpateInfo", a.getString("UpateInfo"),
                "FileInfo", a.getString("FileInfo"), "DataPackageInfo", a.getString("DataPackageInfo"),
                "Thumbnail", abs(a.getString("Thumbnail")), "Screenshot", abs(a.getString("Screenshot")),
                "VipPrice", a.getString("VipPrice"), "FanLiInfo", a.getString("FanLiInfo"), "OpenServer", openServer.toString(),
                "OtherVersionSum", old.size(), "OldVersion", old));
        return j;
    }

    private JSONArray appArray(List<JSONObject> list) {
        JSONArray arr = new JSONArray();
        for (JSONObject a : list) {
            arr.add(appJson(a));
        }
        return arr;
    }

    private JSONObject appPage(List<JSONObject> list, int page) {
        return page(list, page, 20, this::appJson);
    }

    private List<JSONObject> openServers(Predicate<JSONObject> p) {
        List<JSONObject> list = new ArrayList<>();
        for (Object o : cat.getJSONArray("openServers")) {
            if (p.test((JSONObject) o)) {
                list.add((JSONObject) o);
            }
        }
        return list;
    }

    private static String serverDate(JSONObject s) {
        // Open-server times are made relative to the current date. Day 0 is today and is listed
        // when Act is not soon; Day 2 falls two days ahead and is listed under Act soon.
        return LocalDate.now().plusDays(s.getIntValue("Day")) + " " + s.getString("Time");
    }

    private JSONObject userBrief(User u) {
        return o("Level", u.level(), "NickName", u.nick, "UserGroup", u.group, "Icon", abs(u.avatar));
    }

    private JSONObject replyJson(Reply r) {
        return o("Id", r.id, "Icon", r.user == null ? "" : abs(r.user.avatar), "Nickname", r.user == null ? "游客" : r.user.nick,
                "Level", r.user == null ? 0 : r.user.level(), "Content", r.content, "PostDate", r.postDate,
                "UserId", r.user == null ? "" : String.valueOf(r.user.id), "Phone", r.phone,
                "toNickname", r.to == null ? "" : r.to.nick, "EncryptUserId", r.user == null ? "" : r.user.token);
    }

    private JSONObject commentJson(Comment c) {
        JSONObject app = apps.get(c.appId);
        JSONArray shown = new JSONArray();
        List<Reply> latest = newestFirst(c.replies);
        for (int n = 0; n < latest.size() && n < 3; n++) {
            shown.add(replyJson(latest.get(n)));
        }
        return o("Id", c.id, "Icon", c.user == null ? "" : abs(c.user.avatar), "Nickname", c.user == null ? "游客" : c.user.nick,
                "Content", c.content, "PostDate", c.postDate, "Star", c.star, "ComeFrom", c.phone, "Phone", c.phone,
                "AppId", c.appId, "AppName", app == null ? "" : app.getString("Title"), "AppIcon", app == null ? "" : abs(app.getString("Icon")),
                "Good", c.good, "Rank", c.user == null ? "" : c.user.group + "(Lv" + c.user.level() + ")",
                "ReplySurplus", Math.max(0, c.replies.size() - 3), "isTop", c.top, "Reply", shown, "ReplySum", c.replies.size(),
                "Status", c.status, "Explain", c.explain);
    }

    private JSONObject demandJson(Demand d) {
        return o("Id", d.id, "Level", d.owner.level(), "ReplySum", d.replies.size(), "UserId", d.owner.id, "Avatar", abs(d.owner.avatar),
                "Nickname", d.owner.nick, "UserGroup", d.owner.group, "Status", d.status, "Title", d.title, "Url", d.url,
                "Content", d.content, "Explain", d.explain, "PostDate", d.postDate);
    }

    private JSONObject albumJson(Album a) {
        return o("AlbumId", a.id, "Icon", abs(a.owner.avatar), "Cover", abs(a.cover), "Title", a.title, "Total", a.appIds.size(),
                "Status", a.status, "Content", a.content, "Love", a.love, "Hits", a.hits);
    }

    private JSONObject giftJson(Gift g, String code) {
        JSONObject app = apps.get(g.def.getLong("GameId"));
        return o("GiftId", g.def.getIntValue("GiftId"), "GameId", g.def.getIntValue("GameId"), "Icon", abs(app.getString("Icon")),
                "Name", g.def.getString("Name"), "PackageName", app.getString("PackageName"), "vContent", g.def.getString("vContent"),
                "Manuals", g.def.getString("Manuals"), "Total", g.def.getIntValue("Total"), "Surplus", g.surplus,
                "ValidDate", g.def.getString("ValidDate"), "isShare", g.def.getIntValue("isShare"), "GiftCode", code);
    }

    private void notify(User to, User from, int type, long fromId, String content) {
        if (to == null || to == from) {
            return;
        }
        Notice n = new Notice();
        n.id = (int) ++nextId;
        n.type = type;
        n.fromId = fromId;
        n.icon = from == null ? "" : abs(from.avatar);
        n.nick = from == null ? "系统" : from.nick;
        n.content = content;
        n.postDate = now();
        to.notices.add(n);
    }

    private int demandsToday() {
        int n = 0;
        for (Demand d : demands.values()) {
            n += d.postDate.startsWith(today()) ? 1 : 0;
        }
        return n;
    }

    private int demandSurplus(User u) {
        int left = Math.max(0, cat.getJSONObject("demandRules").getIntValue("maxSum") - demandsToday());
        return u != null && today().equals(u.demandDay) ? 0 : left;
    }

    // ---------------------------------------------------------------- files

    synchronized byte[] file(String path) {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        String name = path.substring(path.indexOf('/') + 1);
        byte[] made = null;
        JSONObject client = cat.getJSONObject("client");
        if (path.equals("files/client.apk")) {
            made = Media.apk("com.drasaza.market", client.getIntValue("VersionCode"), client.getString("VersionName"), "market");
        } else if (path.startsWith("files/") && name.matches("\\d+(-v\\d+)?\\.apk|\\d+-data\\.zip")) {
            JSONObject a = apps.get(Long.parseLong(name.split("[-.]")[0]));
            if (a != null && name.endsWith("-data.zip")) {
                made = a.getLongValue("DataSize") > 0 ? Media.dataPack(a.getString("PackageName"), a.getIntValue("VersionCode")) : null;
            } else if (a != null) {
                int vc = name.contains("-v") ? Integer.parseInt(name.replaceAll(".*-v(\\d+)\\.apk", "$1")) : a.getIntValue("VersionCode");
                made = Media.apk(a.getString("PackageName"), vc, a.getString("VersionName"), a.getString("Title"));
            }
        }
        // Package files are made on first request rather than read from storage, then kept in
        // files, so a repeated download gets the same bytes. A path naming no known app gives
        // null.
        if (made != null) {
            files.put(path, made);
        }
        return made;
    }

    private String store(String dir, String id, Params p, String field, byte[] data) {
        String name = p.s(field + ".filename");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".png";
        String path = "upload/" + dir + "/" + id + "-" + (++nextId) + ext;
        files.put(path, data);
        return path;
    }

    // ---------------------------------------------------------------- captcha and SMS

    synchronized String newCaptcha(String serial) {
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(serial, code);
        // The code is printed to standard output and kept for lastCaptcha. SendSmsCode removes it
        // on the first try, right or wrong, so each code is good once.
        System.out.println("[stubserver] captcha for serial " + serial + ": " + code);
        return code;
    }

    synchronized String lastCaptcha(String serial) {
        return captchas.get(serial);
    }

    synchronized String lastSmsCode(String mobile) {
        return lastSms.get(mobile);
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    private boolean smsOk(String mobile, String code, String purpose) {
        String[] sent = smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(code) || !sent[1].equals(purpose) || Long.parseLong(sent[2]) < System.currentTimeMillis()) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    // ---------------------------------------------------------------- endpoints

    /** The reply for an API path (lower case, no leading '/'), or null when there is no such endpoint. */
    synchronized Object api(String path, Params p, Map<String, byte[]> upload) {
        User me = session(p.s("UserId"));
        String act = p.s("Act");
        switch (path) {
            case "home.aspx":
                return home();
            case "applist.aspx":
                return appList(p);
            case "category.aspx": {
                JSONObject j = new JSONObject(true);
                for (Object o : cat.getJSONArray("categories")) {
                    JSONObject c = (JSONObject) o;
                    long typeId = c.getLongValue("TypeId");
                    // The second-level types of a category are the style tags of its apps ("title":"value",
                    // the value going back as Category2).
                    JSONObject second = new JSONObject(true);
                    for (JSONObject a : appsWhere(a -> a.getLongValue("TypeId") == typeId)) {
                        for (String tag : a.getString("Style").split("\\|")) {
                            second.put(tag, tag);
                        }
                    }
                    j.put(c.getString("TypeName") + "_" + c.getIntValue("ClassId") + "_" + typeId, second);
                }
                return j;
            }
            case "openserver.aspx": {
                List<JSONObject> list = new ArrayList<>();
                boolean soon = act.equals("soon");
                for (JSONObject s : openServers(s -> soon ? s.getIntValue("Day") > 0 : s.getIntValue("Day") == 0)) {
                    JSONObject j = appJson(apps.get(s.getLong("AppId")));
                    j.putAll(o("ServerDate", serverDate(s), "ServerNo", s.getString("ServerNo"), "ServerName", s.getString("ServerName")));
                    list.add(j);
                }
                return page(list, p.page(), 20, j -> j);
            }
            case "otherlist.aspx": {
                JSONObject a = apps.get(p.l("AppId", 0));
                if (a == null) {
                    return fail(1, "应用不存在");
                }
                JSONArray data = new JSONArray();
                for (Object v : appDetail(a).getJSONArray("OldVersion")) {
                    JSONObject j = appJson(a);
                    j.putAll((JSONObject) v);
                    data.add(j);
                }
                for (JSONObject other : appsWhere(x -> x.getLongValue("TypeId") == a.getLongValue("TypeId") && x != a)) {
                    JSONObject j = appJson(other);
                    j.put("Type", 2);
                    data.add(j);
                }
                return o("Code", 0, "PageIndex", 1, "RowCount", data.size(), "Data", data);
            }
            case "search.aspx":
                return o("Code", 0, "HotSearch", String.join("|", cat.getJSONArray("hotWords").toJavaList(String.class)));
            case "appview.aspx": {
                JSONObject a = apps.get(p.l("AppId", 0));
                return a == null ? fail(1, "应用不存在") : o("Code", 0, "Data", appDetail(a));
            }
            case "appupdatefilter.aspx":
                return ok(cat.getString("updateFilter"));
            case "appupdate.aspx":
                return o("Code", 0, "PageIndex", 1, "Data", appArray(updates(p.s("UpdateId"))));
            case "checkupdate.aspx": {
                JSONObject c = cat.getJSONObject("client");
                return o("Code", c.getIntValue("VersionCode"), "Message", base.get() + "files/client.apk",
                        "Title", c.getString("VersionName"), "Author", c.getString("Changelog"));
            }
            case "count.aspx":
                return count(act, p);
            case "login.aspx":
                return login(p);
            case "markethandle.aspx":
                return marketHandle(act, p, me, upload);
            case "get.aspx":
                return get(act, p, me);
            case "post.aspx":
                return post(act, p, me);
            case "user/userinfo.aspx":
                return me == null ? fail(1, "用户不存在，请重新登录") : userInfo(me);
            case "user/userrank.aspx": {
                List<User> list = new ArrayList<>(users.values());
                list.sort(Comparator.comparingLong((User u) -> act.equals("Exp") ? u.exp : u.gold).reversed());
                return page(list, 1, 50, u -> o("UserId", String.valueOf(u.id), "NickName", u.nick, "Gender", u.gender,
                        "Avatar", abs(u.avatar), "Exp", u.exp, "Gold", u.gold));
            }
            case "user/blacklist.aspx":
                return page(cat.getJSONArray("blackList").toJavaList(JSONObject.class), p.page(), 20, b -> {
                    JSONObject j = (JSONObject) b.clone();
                    j.put("Icon", abs("img/avatar/" + b.getLongValue("UserId") + ".png"));
                    return j;
                });
            case "notice.aspx": {
                if (me == null) {
                    return page(new ArrayList<Notice>(), p.page(), 20, n -> n);
                }
                JSONObject reply = page(newestFirst(me.notices), p.page(), 20, n -> o("Id", n.id, "noticeType", n.type,
                        "Icon", n.icon, "fromId", n.fromId, "Content", n.content, "Nickname", n.nick, "PostDate", n.postDate));
                me.notices.forEach(n -> n.read = true);
                return reply;
            }
            case "comment.aspx":
                return commentList(p, me);
            case "user/mycomment.aspx": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                List<Comment> mine = new ArrayList<>();
                for (Comment c : comments.values()) {
                    if (c.user == me) {
                        mine.add(c);
                    }
                }
                return page(newestFirst(mine), p.page(), 10, this::commentJson);
            }
            case "user/myreplay.aspx": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                List<Reply> mine = new ArrayList<>();
                for (Comment c : comments.values()) {
                    for (Reply r : c.replies) {
                        if (r.user == me) {
                            mine.add(r);
                        }
                    }
                }
                mine.sort(Comparator.comparingLong((Reply r) -> r.id).reversed());
                return page(mine, p.page(), 10, r -> {
                    Comment c = comments.get(r.parentId);
                    JSONObject app = apps.get(c.appId);
                    return o("Id", r.id, "CommentId", c.id, "toUserId", r.to == null ? 0 : r.to.id, "AppId", c.appId,
                            "CommentContent", c.content, "toNickname", r.to == null ? (c.user == null ? "游客" : c.user.nick) : r.to.nick,
                            "Content", r.content, "Phone", r.phone, "PostDate", r.postDate, "AppName", app.getString("Title"),
                            "AppIcon", abs(app.getString("Icon")), "AppContent", app.getString("Content"), "Style", app.getString("Style"),
                            "Star", c.star, "UserGroup", me.group, "Avatar", abs(me.avatar), "Level", me.level());
                });
            }
            case "favorite.aspx": {
                // No favorites is Code 404, which the favorites screen takes as an emptied list.
                List<Long> ids = new ArrayList<>(favorites.getOrDefault(favKey(p, me), Collections.emptySet()));
                return ids.isEmpty() ? fail(404, "暂无收藏") : page(appsOf(ids), 1, 1000, this::appJson);
            }
            case "gift.aspx": {
                long appId = p.l("AppId", 0);
                String key = p.s("Key").equals("null") ? "" : p.s("Key").toLowerCase();
                List<Gift> list = new ArrayList<>();
                for (Gift g : gifts.values()) {
                    if ((appId <= 0 || g.def.getLongValue("GameId") == appId) && (g.def.getString("Name").toLowerCase().contains(key)
                            || apps.get(g.def.getLong("GameId")).getString("Title").toLowerCase().contains(key))) {
                        list.add(g);
                    }
                }
                return page(list, p.page(), 20, g -> giftJson(g, me == null ? null : me.giftCodes.get(g.def.getIntValue("GiftId"))));
            }
            case "gift_my.aspx": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                List<Integer> mine = newestFirst(new ArrayList<>(me.giftCodes.keySet()));
                return page(mine, p.page(), 20, id -> giftJson(gifts.get(id), me.giftCodes.get(id)));
            }
            case "user/mytask.aspx":
                return task(act, p, me);
            case "guestbook.aspx":
                if (p.s("Content").isEmpty()) {
                    return fail(1, "请填写反馈内容");
                }
                feedback.add(new String[]{now(), act, p.s("AppId"), p.s("ComplainType"), p.s("Content")});
                return ok("提交成功，感谢您的反馈");
            case "albumlist.aspx": {
                String key = p.s("Key").toLowerCase();
                List<Album> list = new ArrayList<>();
                for (Album a : albums.values()) {
                    if (a.status.equals("通过") && (a.title + a.content).toLowerCase().contains(key)) {
                        list.add(a);
                    }
                }
                String sort = p.s("Sort");
                list.sort(sort.equalsIgnoreCase("Hot") ? Comparator.comparingInt((Album a) -> a.hits).reversed()
                        : sort.equalsIgnoreCase("Love") ? Comparator.comparingInt((Album a) -> a.love).reversed()
                        : Comparator.comparing((Album a) -> a.postDate).reversed());
                return page(list, p.page(), 20, this::albumJson);
            }
            case "albumview.aspx": {
                Album a = albums.get(p.l("AlbumId", 0));
                if (a == null) {
                    return fail(1, "专题不存在");
                }
                JSONObject j = appPage(appsOf(a.appIds), p.page());
                j.putAll(o("Title", a.title, "Cover", abs(a.cover), "Content", a.content, "PostDate", a.postDate, "Author", a.owner.nick,
                        "Hits", a.hits, "Love", a.love, "ReplySum", a.replies.size(), "Level", a.owner.level()));
                return j;
            }
            case "user/myalbumview.aspx": {
                Album a = albums.get(p.l("AlbumId", 0));
                if (a == null) {
                    return fail(1, "专题不存在");
                }
                JSONObject j = page(appsOf(a.appIds), 1, 1000, this::appJson);
                j.putAll(o("Title", a.title, "Cover", abs(a.cover), "Content", a.content, "PostDate", a.postDate, "Love", a.love,
                        "Hits", a.hits, "Mode", a.mode, "Status", a.status, "Explain", a.explain));
                return j;
            }
            case "user/myalbum.aspx": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                List<Album> mine = new ArrayList<>();
                for (Album a : albums.values()) {
                    if (a.owner == me) {
                        mine.add(a);
                    }
                }
                return page(newestFirst(mine), p.page(), 20, this::albumJson);
            }
            case "user/dianbo.aspx":
                return dianBo(act, p, me);
            case "user/dianboview.aspx": {
                Demand d = demands.get(p.i("Id", 0));
                if (d == null) {
                    return fail(1, "点播不存在");
                }
                JSONArray replies = new JSONArray();
                for (Reply r : newestFirst(d.replies)) {
                    replies.add(o("Avatar", abs(r.user.avatar), "Nickname", r.user.nick, "PostDate", r.postDate, "Content", r.content,
                            "UserGroup", r.user.group, "UserId", r.user.id, "Id", r.id, "Level", r.user.level()));
                }
                return o("Code", 0, "Data", demandJson(d), "ReplayData", replies, "RowCount", replies.size());
            }
            default:
                return null;
        }
    }

    private int goldTurns;

    private JSONObject home() {
        JSONObject h = cat.getJSONObject("home");
        JSONArray ad = new JSONArray();
        for (Object o : h.getJSONArray("ad")) {
            JSONObject e = (JSONObject) o;
            if (e.containsKey("AppId")) {
                JSONObject j = appJson(apps.get(e.getLong("AppId")));
                j.put("Icon", abs("img/banner/app-" + e.getLong("AppId") + ".png"));
                ad.add(j);
            } else {
                Album a = albums.get(e.getLong("AlbumId"));
                ad.add(o("Type", 2, "AppId", a.id, "Title", a.title, "Icon", abs("img/banner/album-" + a.id + ".png")));
            }
        }
        List<JSONObject> newest = new ArrayList<>(apps.values());
        newest.sort(Comparator.comparing((JSONObject a) -> a.getString("PostDate")).reversed());
        JSONArray notice = new JSONArray();
        notice.add(cat.getJSONObject("notice"));
        return o("Code", 0, "AdData", ad, "recommendGame", appArray(appsOf(h.getJSONArray("recommend").toJavaList(Long.class))),
                "newGame", appArray(newest.subList(0, 8)), "goldOlGame", appArray(appsOf(h.getJSONArray("goldOl").toJavaList(Long.class))),
                "bigGame", appArray(appsWhere(a -> a.getLongValue("Size") >= 200 * 1024)),
                "speedGame", appArray(appsOf(h.getJSONArray("speed").toJavaList(Long.class))), "Notice", notice, "displayService", h.getBooleanValue("displayService"));
    }

    private JSONObject appList(Params p) {
        long typeId = p.l("Category", -1) > 0 ? p.l("Category", -1) : p.l("TypeId", -1);
        long classId = p.l("ClassId", -1), style = p.l("Style", -1), cpId = p.l("CPId", -1);
        int sdk = p.i("SdkVersion", 99), minSize = p.i("minSize", -1), maxSize = p.i("maxSize", -1);
        String lang = p.s("Language"), key = p.s("Key").equals("null") ? "" : p.s("Key").toLowerCase(), tag = p.s("Category2");
        List<JSONObject> list = appsWhere(a -> (typeId <= 0 || a.getLongValue("TypeId") == typeId)
                && (classId <= 0 || a.getLongValue("ClassId") == classId) && (style <= 0 || hasStyle(a, style))
                && (cpId <= 0 || a.getLongValue("CPId") == cpId) && a.getIntValue("SdkVersion") <= sdk
                && (lang.isEmpty() || lang.equals("null") || lang.equals(a.getString("Lang")) || lang.equals(a.getString("Language")))
                && (tag.isEmpty() || tag.equals("0") || ("|" + a.getString("Style") + "|").contains("|" + tag + "|"))
                && (minSize < 0 || a.getLongValue("Size") >= minSize * 1024L) && (maxSize < 0 || a.getLongValue("Size") <= maxSize * 1024L)
                && (key.isEmpty() || (a.getString("Title") + "|" + a.getString("Title_E") + "|" + a.getString("PackageName") + "|"
                + typeNames.get(a.getLong("TypeId")) + "|" + a.getString("Author")).toLowerCase().contains(key)));
        String sort = p.s("Sort");
        if (sort.equalsIgnoreCase("new")) {
            list.sort(Comparator.comparing((JSONObject a) -> a.getString("PostDate")).reversed());
        } else if (sort.equalsIgnoreCase("hot")) {
            list.sort(Comparator.comparingInt((JSONObject a) -> a.getIntValue("DownSum")).reversed());
        }
        return appPage(list, p.page());
    }

    /** The lists' Style: 1 破解修改, 2 汉化, 3 big games (200 MB and up, as the home's big section), 7 加速. */
    private static boolean hasStyle(JSONObject a, long style) {
        String tags = "|" + a.getString("Style") + "|";
        return style == 1 ? tags.contains("|破解|") || tags.contains("|修改|") : style == 2 ? tags.contains("|汉化|")
                : style == 3 ? a.getLongValue("Size") >= 200 * 1024 : style == 7 ? tags.contains("|加速|") : a.getLongValue("StyleId") == style;
    }

    /** "pkg,versionCode|..." gives the apps newer than the installed version; "id|id" the apps named. */
    private List<JSONObject> updates(String spec) {
        if (!spec.contains(",")) {
            return appsOf(ids(spec));
        }
        List<JSONObject> list = new ArrayList<>();
        for (String item : spec.split("\\|")) {
            String[] pv = item.split(",");
            for (JSONObject a : apps.values()) {
                if (pv.length == 2 && a.getString("PackageName").equals(pv[0].trim())
                        && a.getIntValue("VersionCode") > Integer.parseInt(pv[1].trim().isEmpty() ? "0" : pv[1].trim())) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    private JSONObject count(String act, Params p) {
        long appId = p.l("AppId", 0);
        if (act.equals("AlbumHits")) {
            Album a = albums.get(p.l("AlbumId", 0));
            if (a == null) {
                return fail(1, "专题不存在");
            }
            a.hits++;
            return o("Code", 0, "Hits", a.hits);
        }
        if (!apps.containsKey(appId)) {
            return fail(1, "应用不存在");
        }
        if (act.equals("DownStart")) {
            downStarts.merge(appId, 1, Integer::sum);
        } else if (act.equals("DownEnd")) {
            apps.get(appId).put("DownSum", apps.get(appId).getIntValue("DownSum") + 1);
        }
        return ok("");
    }

    private JSONObject loggedIn(User u, String message) {
        return o("Code", 0, "Message", message, "Data", o("UserId", u.token));
    }

    private User byOpenId(String qq, String wx) {
        for (User u : users.values()) {
            if ((!qq.isEmpty() && qq.equals(u.qq)) || (!wx.isEmpty() && wx.equals(u.wx))) {
                return u;
            }
        }
        return null;
    }

    private static String openId(Params p, String key) {
        return p.s(key).equals("null") ? "" : p.s(key);
    }

    private User byCredentials(String name, String password) {
        for (User u : users.values()) {
            if ((name.equals(u.userName) || name.equals(u.mobile)) && password.equals(u.password)) {
                return u;
            }
        }
        return null;
    }

    private JSONObject login(Params p) {
        if (p.has("OpenId") || p.has("WxOpenId")) {
            String qq = openId(p, "OpenId"), wx = openId(p, "WxOpenId");
            User u = qq.isEmpty() && wx.isEmpty() ? null : byOpenId(qq, wx);
            return u == null ? fail(1, "该账号尚未绑定，请先绑定手机账号") : loggedIn(u, "登录成功");
        }
        User u = byCredentials(p.s("UserName"), p.s("PassWord"));
        return u == null ? fail(2, "用户名或密码错误") : loggedIn(u, "登录成功");
    }

    private JSONObject marketHandle(String act, Params p, User me, Map<String, byte[]> upload) {
        switch (act) {
            case "bindQQAccount": {
                String qq = openId(p, "OpenId"), wx = openId(p, "WxOpenId");
                User u = p.has("PassWord") ? byCredentials(p.s("UserName"), p.s("PassWord")) : me;
                if (u == null) {
                    return fail(2, p.has("PassWord") ? "手机号或密码错误" : "请先登录");
                }
                User other = byOpenId(qq, wx);
                if (qq.isEmpty() && wx.isEmpty()) {
                    return fail(2, "缺少第三方账号信息");
                }
                if (other != null && other != u) {
                    return fail(2, "该第三方账号已绑定其他用户");
                }
                if (!qq.isEmpty()) {
                    u.qq = qq;
                }
                if (!wx.isEmpty()) {
                    u.wx = wx;
                }
                return loggedIn(u, "绑定成功");
            }
            case "editUserAvatar": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                byte[] data = upload.get("Avatar");
                if (data == null || data.length == 0) {
                    return fail(2, "请选择图片");
                }
                me.avatar = store("avatar", String.valueOf(me.id), p, "Avatar", data);
                return o("Code", 0, "Message", "头像修改成功", "Avatar", abs(me.avatar));
            }
            case "addAlbum": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                if (p.s("Title").isEmpty()) {
                    return fail(2, "请填写专题标题");
                }
                Album a = new Album();
                a.id = ++nextId;
                a.owner = me;
                a.title = p.s("Title");
                a.content = p.s("Content");
                a.appIds = ids(p.s("AppIdList"));
                a.mode = p.i("Mode", 1);
                a.postDate = now();
                a.status = "待审核";
                byte[] data = upload.get("Cover");
                a.cover = data == null || data.length == 0 ? "img/cover/album-" + a.id + ".png" : store("cover", String.valueOf(a.id), p, "Cover", data);
                albums.put(a.id, a);
                return o("Code", 0, "Message", "专题提交成功，请等待审核", "AlbumId", a.id);
            }
            case "editAlbumCover": {
                Album a = ownAlbum(p, me);
                if (a == null) {
                    return fail(2, "专题不存在或无权修改");
                }
                byte[] data = upload.get("Cover");
                if (data == null || data.length == 0) {
                    return fail(2, "请选择图片");
                }
                a.cover = store("cover", String.valueOf(a.id), p, "Cover", data);
                a.status = "编辑中";
                return o("Code", 0, "Message", "封面修改成功", "Cover", abs(a.cover));
            }
            default:
                return fail(9, "未知操作");
        }
    }

    private Album ownAlbum(Params p, User me) {
        Album a = albums.get(p.l("AlbumId", 0));
        return a != null && me != null && a.owner == me ? a : null;
    }

    private JSONObject userInfo(User u) {
        JSONObject rules = cat.getJSONObject("demandRules");
        int unread = 0;
        for (Notice n : u.notices) {
            unread += n.read ? 0 : 1;
        }
        return o("Code", 0, "Data", o("UserId", u.token), "UserId", String.valueOf(u.id), "NickName", u.nick, "UserName", u.userName,
                "Avatar", abs(u.avatar), "Gold", u.gold, "UserGroup", u.group, "Level", u.level(), "City", u.city, "Birthday", u.birthday.replace('-', '/'),
                "Gender", u.gender, "needExp", u.level() * 100 - u.exp, "isBindQQ", !u.qq.isEmpty(), "isBindWX", !u.wx.isEmpty(),
                "PhoneNumber", u.mobile, "Surplus", demandSurplus(u), "maxSum", rules.getIntValue("maxSum"),
                "needGold", rules.getIntValue("needGold"), "MessageTotal", unread);
    }

    private JSONObject get(String act, Params p, User me) {
        switch (act) {
            case "GoldOlGame": {
                // 换一换: each call turns the gold list on by one game, so the grid changes.
                List<Long> gold = cat.getJSONObject("home").getJSONArray("goldOl").toJavaList(Long.class);
                Collections.rotate(gold, -(++goldTurns % gold.size()));
                return page(appsOf(gold), 1, 100, this::appJson);
            }
            case "getNewApp": {
                String since = p.s("LastDateTime");
                return page(appsWhere(a -> a.getString("PostDate").compareTo(since) > 0), 1, 100, this::appJson);
            }
            case "getNewVersion":
                return o("Code", 0, "PageIndex", 1, "Data", appArray(updates(p.s("UpdateInfo"))));
            case "getAppId":
                for (JSONObject a : apps.values()) {
                    if (a.getString("PackageName").equals(p.s("PackageName"))) {
                        return o("Code", 0, "AppId", a.getLongValue("AppId"));
                    }
                }
                return o("Code", 1, "Message", "未收录该应用", "AppId", 0);
            case "getFanLiInfo": {
                JSONObject a = apps.get(p.l("AppId", 0));
                if (a == null || a.getString("FanLiInfo") == null) {
                    return fail(1, "该游戏暂无返利活动");
                }
                return o("Code", 0, "Tag", a.getString("FanLiTag"), "NeedId", a.getBooleanValue("NeedId"));
            }
            case "UserInfoCount": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                int unread = 0;
                for (Notice n : me.notices) {
                    unread += n.read ? 0 : 1;
                }
                return o("Code", 0, "MessageTotal", unread);
            }
            case "CommentReply": {
                Comment c = comments.get(p.l("CommentId", 0));
                if (c == null) {
                    return fail(1, "评论不存在");
                }
                JSONObject j = page(newestFirst(c.replies), p.page(), 10, this::replyJson);
                j.putAll(o("Comment", commentJson(c), "appInfo", appJson(apps.get(c.appId))));
                return j;
            }
            case "AlbumReply": {
                Album a = albums.get(p.l("AlbumId", 0));
                return a == null ? fail(1, "专题不存在") : page(newestFirst(a.replies), p.page(), 10, this::replyJson);
            }
            case "getGiftCodeMessage":
            case "getGiftCode": {
                Gift g = gifts.get(p.i("GiftId", 0));
                if (g == null) {
                    return fail(2, "礼包不存在");
                }
                if (me == null) {
                    return fail(2, "请先登录后再领取礼包");
                }
                int id = g.def.getIntValue("GiftId"), cost = g.def.getIntValue("Gold");
                boolean shared = g.def.getIntValue("isShare") == 1;
                if (me.giftCodes.containsKey(id)) {
                    return act.equals("getGiftCode") ? o("Code", 0, "Message", me.giftCodes.get(id), "Surplus", g.surplus)
                            : fail(2, "您已领取过该礼包，兑换码：" + me.giftCodes.get(id));
                }
                if (!shared && g.surplus <= 0) {
                    return fail(2, "礼包已领完");
                }
                if (me.gold < cost) {
                    return fail(2, "领取该礼包需要" + cost + "金币，您的金币不足");
                }
                if (act.equals("getGiftCodeMessage")) {
                    return cost > 0 ? fail(1, "领取该礼包需要消耗" + cost + "金币，确定领取吗？") : ok("");
                }
                String code = shared ? g.def.getString("Code") : g.codes.remove(0);
                if (!shared) {
                    g.surplus--;
                }
                me.gold -= cost;
                me.giftCodes.put(id, code);
                return o("Code", 0, "Message", code, "Surplus", g.surplus);
            }
            default:
                return fail(9, "未知操作");
        }
    }

    private String favKey(Params p, User me) {
        return me != null ? "u:" + me.id : "i:" + p.s("IMEI");
    }

    private JSONObject commentList(Params p, User me) {
        long appId = p.l("AppId", 0);
        String sort = p.s("Sort");
        List<Comment> all = new ArrayList<>(), shown = new ArrayList<>();
        int good = 0;
        int[] stars = new int[5];
        for (Comment c : newestFirst(new ArrayList<>(comments.values()))) {
            if (c.appId == appId) {
                all.add(c);
                good += c.star >= 3 ? 1 : 0;
                stars[c.star - 1]++;
                if (sort.isEmpty() || (sort.equalsIgnoreCase("Good") == (c.star >= 3))) {
                    shown.add(c);
                }
            }
        }
        shown.sort(Comparator.comparing((Comment c) -> !c.top));
        JSONObject j = page(shown, p.page(), 10, this::commentJson);
        j.putAll(o("GoodCount", good, "BadCount", all.size() - good,
                // The app reads the counts of one to five stars, '|'-separated, and works out the mean itself.
                "CommentStar", stars[0] + "|" + stars[1] + "|" + stars[2] + "|" + stars[3] + "|" + stars[4],
                "UserInfo", me == null ? null : userBrief(me)));
        return j;
    }

    private JSONObject post(String act, Params p, User me) {
        switch (act) {
            case "SendSmsCode": {
                String mobile = p.s("MobileNo"), serial = p.s("Serial");
                String captcha = captchas.remove(serial);
                if (captcha == null || !captcha.equalsIgnoreCase(p.s("ImageVerifyCode"))) {
                    return fail(1, "图片验证码错误");
                }
                if (!mobile.matches("1\\d{10}")) {
                    return fail(1, "请输入正确的手机号");
                }
                boolean register = p.i("CheckExists", 0) == 1;
                if (register && byMobile(mobile) != null) {
                    return fail(1, "该手机号已注册");
                }
                if (!register && byMobile(mobile) == null) {
                    return fail(1, "该手机号尚未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(mobile, new String[]{code, register ? "Register" : "EditPassWord", String.valueOf(System.currentTimeMillis() + 600000)});
                lastSms.put(mobile, code);
                // No SMS goes out: the code is only printed and kept in lastSms for lastSmsCode.
                // It stays valid for 600000 ms (ten minutes) and only for its one purpose, and
                // smsOk drops it once it matches.
                System.out.println("[stubserver] SMS to " + mobile + ": 验证码 " + code);
                return ok("短信已发送");
            }
            case "Register":
            case "EditPassWord": {
                String mobile = p.s("MobileNo"), password = p.s("PassWord");
                if (password.length() < 6) {
                    return fail(1, "密码不能少于6位");
                }
                if (!smsOk(mobile, p.s("VerifyCode"), act)) {
                    return fail(1, "短信验证码错误或已过期");
                }
                User u = byMobile(mobile);
                if (act.equals("EditPassWord")) {
                    if (u == null) {
                        return fail(1, "该手机号尚未注册");
                    }
                    u.password = password;
                    u.token = newToken();
                    return ok("密码重置成功，请重新登录");
                }
                if (u != null) {
                    return fail(1, "该手机号已注册");
                }
                u = new User();
                u.id = 10001;
                while (users.containsKey(u.id)) {
                    u.id++;
                }
                u.token = newToken();
                u.userName = mobile;
                u.mobile = mobile;
                u.password = password;
                u.nick = "玩家" + mobile.substring(mobile.length() - 4);
                u.avatar = "img/avatar/" + u.id + ".png";
                users.put(u.id, u);
                notify(u, null, 3, 0, "欢迎注册，完成每日任务可以获得金币和经验。");
                return ok("注册成功，请登录");
            }
            case "editUserNickName":
            case "editUserGender":
            case "editUserBirthday":
            case "editUserCity": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                String field = act.substring(8), value = p.s(field);
                if (value.isEmpty()) {
                    return fail(1, "内容不能为空");
                }
                if (field.equals("NickName")) {
                    me.nick = value;
                } else if (field.equals("Gender")) {
                    me.gender = value;
                } else if (field.equals("Birthday")) {
                    me.birthday = value;
                } else {
                    me.city = value;
                }
                return ok("修改成功");
            }
            case "editUserName": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                String name = p.s("UserName");
                for (User u : users.values()) {
                    if (u != me && (name.equals(u.userName) || name.equals(u.mobile))) {
                        return fail(1, "该用户名已被使用");
                    }
                }
                if (name.isEmpty()) {
                    return fail(1, "用户名不能为空");
                }
                me.userName = name;
                return ok("修改成功");
            }
            case "editPassWord1": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                if (!me.password.equals(p.s("oldPassWord"))) {
                    return fail(1, "原密码错误");
                }
                if (p.s("PassWord").length() < 6) {
                    return fail(1, "新密码不能少于6位");
                }
                me.password = p.s("PassWord");
                me.token = newToken();
                return ok("密码修改成功，请重新登录");
            }
            case "editMobileNo": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                String mobile = p.s("MobileNo");
                User other = byMobile(mobile);
                if (other != null && other != me) {
                    return fail(1, "该手机号已绑定其他账号");
                }
                // the code was asked for with CheckExists 1, as for a number not yet registered
                if (!smsOk(mobile, p.s("VerifyCode"), "Register")) {
                    return fail(1, "短信验证码错误或已过期");
                }
                me.mobile = mobile;
                return ok("手机号绑定成功");
            }
            case "cancelBindQQ":
            case "cancelBindWX": {
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                boolean qq = act.equals("cancelBindQQ");
                if ((qq ? me.qq : me.wx).isEmpty()) {
                    return fail(1, "尚未绑定");
                }
                if (qq) {
                    me.qq = "";
                } else {
                    me.wx = "";
                }
                return ok("解绑成功");
            }
            case "AddComment": {
                JSONObject app = apps.get(p.l("AppId", 0));
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                if (app == null) {
                    return fail(1, "应用不存在");
                }
                if (p.s("Content").isEmpty()) {
                    return fail(1, "评论内容不能为空");
                }
                Comment c = new Comment();
                c.id = ++nextId;
                c.appId = app.getLongValue("AppId");
                c.user = me;
                c.content = p.s("Content");
                c.star = Math.max(1, Math.min(5, p.i("Star", 3)));
                c.phone = p.s("Phone");
                c.version = p.s("Version");
                c.postDate = now();
                comments.put(c.id, c);
                return o("Code", 0, "Message", "评论成功", "Data", commentJson(c));
            }
            case "EditComment": {
                Comment c = comments.get(p.l("CommentId", 0));
                if (c == null || me == null || c.user != me) {
                    return fail(1, "评论不存在或无权修改");
                }
                c.content = p.s("Content");
                c.star = Math.max(1, Math.min(5, p.i("Star", c.star)));
                c.phone = p.s("Phone");
                return ok("修改成功");
            }
            case "reportComment": {
                Comment c = comments.get(p.l("CommentId", 0));
                if (c == null) {
                    return fail(1, "评论不存在");
                }
                c.status = 110;
                c.explain = p.s("Explain");
                return ok("举报成功");
            }
            case "ApplyTop": {
                Comment c = comments.get(p.l("CommentId", 0));
                if (c == null || me == null || c.user != me) {
                    return fail(1, "只能申请置顶自己的评论");
                }
                if (c.top || c.status == 25) {
                    return fail(1, c.top ? "该评论已置顶" : "已申请置顶，请等待审核");
                }
                c.status = 25;
                return ok("申请已提交，请等待审核");
            }
            case "Good": {
                Comment c = comments.get(p.l("Id", 0));
                if (c == null) {
                    return fail(1, "评论不存在");
                }
                c.good++;
                return o("Code", 0, "Message", "点赞成功", "Good", c.good);
            }
            case "AddReply": {
                Comment c = comments.get(p.has("CommentId") ? p.l("CommentId", 0) : p.l("Id", 0));
                if (c == null) {
                    return fail(1, "评论不存在");
                }
                if (p.s("Content").isEmpty()) {
                    return fail(1, "回复内容不能为空");
                }
                Reply r = new Reply();
                r.id = ++nextId;
                r.parentId = c.id;
                r.user = me;
                r.to = byId(p.s("toUserId"));
                r.content = p.s("Content");
                r.phone = p.s("Phone");
                r.postDate = now();
                c.replies.add(r);
                notify(c.user, me, 1, c.id, (me == null ? "游客" : me.nick) + "回复了你的评论：" + r.content);
                if (r.to != c.user) {
                    notify(r.to, me, 1, c.id, (me == null ? "游客" : me.nick) + "回复了你：" + r.content);
                }
                return o("Code", 0, "Message", "回复成功", "Data", replyJson(r), "Avatar", me == null ? "" : abs(me.avatar),
                        "NickName", me == null ? "游客" : me.nick, "Level", me == null ? 0 : me.level());
            }
            case "Love": {
                JSONObject a = apps.get(p.l("AppId", 0));
                if (a == null) {
                    return fail(1, "应用不存在");
                }
                a.put("Love", a.getIntValue("Love") + 1);
                return o("Code", 0, "Message", "推荐成功", "Love", a.getIntValue("Love"));
            }
            case "AddFavorite":
            case "CancelFavorite": {
                String key = favKey(p, me);
                if (key.equals("i:") || key.equals("i:null")) {
                    return fail(1, "请先登录");
                }
                Set<Long> set = favorites.computeIfAbsent(key, k -> new LinkedHashSet<>());
                for (Long id : ids(p.s("AppId"))) {
                    if (act.equals("CancelFavorite")) {
                        set.remove(id);
                    } else if (apps.containsKey(id)) {
                        set.add(id);
                    }
                }
                return ok(act.equals("AddFavorite") ? "收藏成功" : "已取消收藏");
            }
            case "LoveAlbum": {
                Album a = albums.get(p.l("AlbumId", 0));
                if (a == null) {
                    return fail(1, "专题不存在");
                }
                a.love++;
                return o("Code", 0, "Message", "喜欢成功", "Love", a.love, "ReplySum", a.replies.size());
            }
            case "replyAlbum": {
                Album a = albums.get(p.l("AlbumId", 0));
                if (me == null) {
                    return NOT_LOGGED_IN;
                }
                if (a == null || p.s("Content").isEmpty()) {
                    return fail(1, a == null ? "专题不存在" : "回复内容不能为空");
                }
                Reply r = new Reply();
                r.id = ++nextId;
                r.parentId = a.id;
                r.user = me;
                r.to = byId(p.s("toUserId"));
                r.content = p.s("Content");
                r.phone = p.s("Phone");
                r.postDate = now();
                a.replies.add(r);
                return o("Code", 0, "Message", "回复成功", "ReplySum", a.replies.size());
            }
            case "postAlbum": {
                Album a = albums.get(p.l("AlbumId", 0));
                if (a == null) {
                    return fail(1, "专题不存在");
                }
                if (!a.status.equals("编辑中") && !a.status.equals("未通过")) {
                    return fail(1, "该专题状态为" + a.status + "，无需提交审核");
                }
                a.status = "审核中";
                a.explain = "";
                return ok("提交审核成功");
            }
            case "editAlbumTitle":
            case "editAlbumContent":
            case "editAlbumApp": {
                Album a = ownAlbum(p, me);
                if (a == null) {
                    return fail(1, "专题不存在或无权修改");
                }
                if (act.equals("editAlbumTitle")) {
                    if (p.s("Title").isEmpty()) {
                        return fail(1, "标题不能为空");
                    }
                    a.title = p.s("Title");
                } else if (act.equals("editAlbumContent")) {
                    a.content = p.s("Content");
                } else {
                    a.appIds = ids(p.s("AppIdList"));
                }
                a.status = "编辑中";
                return ok("修改成功");
            }
            default:
                return fail(9, "未知操作");
        }
    }

    private static final String[] TASK_ACTS = {"", "DailyLogin", "DailyDown", "DailyShare", "DailySearchGame"};

    private JSONObject rewardOf(int taskId) {
        for (Object o : cat.getJSONArray("tasks")) {
            if (((JSONObject) o).getIntValue("TaskId") == taskId) {
                return (JSONObject) o;
            }
        }
        return o("Gold", 0, "Exp", 0);
    }

    private JSONObject task(String act, Params p, User me) {
        if (me == null) {
            return NOT_LOGGED_IN;
        }
        String today = today();
        if (!today.equals(me.taskDay)) {
            me.taskDay = today;
            me.tasks.clear();
        }
        int taskNo = Integer.parseInt(today.substring(2).replace("-", "")) * 10;
        int taskId = java.util.Arrays.asList(TASK_ACTS).indexOf(act);
        if (taskId > 0) {
            boolean[] state = me.tasks.computeIfAbsent(taskId, k -> new boolean[2]);
            JSONObject reward = rewardOf(taskId);
            if (state[0]) {
                return fail(1, "今日该任务已完成");
            }
            state[0] = true;
            if (taskId == 1) {
                LocalDate last = me.loginDay.isEmpty() ? null : LocalDate.parse(me.loginDay);
                LocalDate now = LocalDate.now();
                me.streak = last != null && last.plusDays(1).equals(now) && last.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                        == now.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) ? me.streak + 1 : 1;
                me.loginDay = today;
                state[1] = true;
                me.gold += reward.getIntValue("Gold");
                me.exp += reward.getIntValue("Exp");
                return o("Code", 0, "Message", "每日登录奖励已发放", "RewardGold", reward.getString("Gold"), "RewardExp", reward.getString("Exp"));
            }
            return o("Code", 0, "Message", "任务完成，可到任务中心领取奖励", "RewardGold", reward.getString("Gold"), "RewardExp", reward.getString("Exp"));
        }
        JSONObject reply = o("Code", 0);
        if (act.equals("ReceiveAward")) {
            int id = p.i("TaskNo", 0) - taskNo;
            boolean[] state = me.tasks.get(id);
            if (id < 1 || id > 4 || state == null || !state[0]) {
                return fail(1, "任务未完成");
            }
            if (state[1]) {
                return fail(1, "奖励已领取");
            }
            state[1] = true;
            JSONObject reward = rewardOf(id);
            me.gold += reward.getIntValue("Gold");
            me.exp += reward.getIntValue("Exp");
            reply.putAll(o("Message", "领取成功", "RewardGold", reward.getString("Gold"), "RewardExp", reward.getString("Exp")));
        }
        JSONArray list = new JSONArray();
        for (int id = 1; id <= 4; id++) {
            boolean[] state = me.tasks.getOrDefault(id, new boolean[2]);
            JSONObject reward = rewardOf(id);
            list.add(o("TaskId", id, "TaskNo", taskNo + id, "CompleteNum", id == 1 && state[0] ? me.streak : state[0] ? 1 : 0,
                    "TotalNum", 1, "PostDate", today, "isReward", state[1],
                    "TaskReward", "Gold{" + reward.getIntValue("Gold") + "}|Exp{" + reward.getIntValue("Exp") + "}"));
        }
        reply.putAll(o("PageIndex", 1, "RowCount", list.size(), "Data", list));
        return reply;
    }

    private JSONObject dianBo(String act, Params p, User me) {
        JSONObject rules = cat.getJSONObject("demandRules");
        if (act.equals("addDianBo")) {
            if (me == null) {
                return NOT_LOGGED_IN;
            }
            if (p.s("Title").isEmpty()) {
                return fail(1, "请填写游戏名称");
            }
            if (today().equals(me.demandDay)) {
                return fail(1, "每人每天限点播一个游戏");
            }
            if (demandSurplus(me) <= 0) {
                return fail(1, "今日点播名额已满");
            }
            if (me.gold < rules.getIntValue("needGold")) {
                return fail(1, "金币不足，点播需要" + rules.getIntValue("needGold") + "金币");
            }
            Demand d = new Demand();
            d.id = (int) ++nextId;
            d.owner = me;
            d.title = p.s("Title");
            d.url = p.s("Url");
            d.content = p.s("vContent");
            d.status = "等待处理";
            d.explain = "";
            d.postDate = now();
            demands.put(d.id, d);
            me.gold -= rules.getIntValue("needGold");
            me.demandDay = today();
            return ok("点播成功，请等待处理");
        }
        if (act.equals("replyDianBo")) {
            Demand d = demands.get(p.i("DianBoId", 0));
            if (me == null) {
                return NOT_LOGGED_IN;
            }
            if (d == null || p.s("Content").isEmpty()) {
                return fail(1, d == null ? "点播不存在" : "回复内容不能为空");
            }
            Reply r = new Reply();
            r.id = ++nextId;
            r.parentId = d.id;
            r.user = me;
            r.content = p.s("Content");
            r.phone = "";
            r.postDate = now();
            d.replies.add(r);
            notify(d.owner, me, 2, d.id, me.nick + "回复了你的点播：" + r.content);
            return o("Code", 0, "Message", "回复成功", "Avatar", abs(me.avatar), "NickName", me.nick);
        }
        String key = p.s("Key").toLowerCase();
        List<Demand> list = new ArrayList<>();
        for (Demand d : newestFirst(new ArrayList<>(demands.values()))) {
            if ((me == null || d.owner == me) && d.title.toLowerCase().contains(key)) {
                list.add(d);
            }
        }
        JSONObject j = page(list, p.page(), 20, this::demandJson);
        j.putAll(o("Surplus", demandSurplus(me), "maxSum", rules.getIntValue("maxSum"), "needGold", rules.getIntValue("needGold")));
        if (me != null && today().equals(me.demandDay)) {
            // The app reads -2 as "already demanded today" and shows the Message with it.
            j.putAll(o("Surplus", -2, "Message", "您今天已经点播过一个游戏了"));
        }
        return j;
    }
}
