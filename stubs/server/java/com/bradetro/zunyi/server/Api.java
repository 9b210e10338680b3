// Stand-in for the app's backend server: its state (seeded from data/state/ and the served
// channel files) and the methods of login.do, FunctionServlet, UpdateServlet and the weather.
package com.bradetro.zunyi.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
final class Api {
    static final class Reply {
        static final Reply NOT_FOUND = new Reply(404, "text/plain;charset=utf-8", new byte[0]);
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object v) {
            return new Reply(200, "application/json;charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final String base;
    private final File data;
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final List<Map<String, Object>> reports, comments, topics, actions, messages, orders, communities;
    private final Map<String, Object> weather, seckill;
    private final List<Object> departments, defaultGovern;
    /** Items by contentid: news (with the posters), goods (with medicines), housework. */
    private final Map<String, Map<String, Object>> news = new LinkedHashMap<>(), goods = new LinkedHashMap<>(),
            housework = new LinkedHashMap<>();
    private final Map<String, Integer> clicks = new HashMap<>();
    private final Map<String, List<String>> votes = new HashMap<>();
    private final Map<String, Request.Upload> uploads = new HashMap<>();
    final Map<String, String> deviceIds = new HashMap<>();
    final List<Map<String, String>> openings = new ArrayList<>();
    String version, apk;
    private int seq;

    Api(String base, File data) {
        this.base = base;
        this.data = data;
        for (Object u : (List<Object>) read("state/users.json")) {
            users.put((String) ((Map<String, Object>) u).get("username"), (Map<String, Object>) u);
        }
        reports = (List<Map<String, Object>>) read("state/reports.json");
        comments = (List<Map<String, Object>>) read("state/comments.json");
        topics = (List<Map<String, Object>>) read("state/topics.json");
        actions = (List<Map<String, Object>>) read("state/actions.json");
        messages = (List<Map<String, Object>>) read("state/messages.json");
        orders = (List<Map<String, Object>>) read("state/orders.json");
        communities = (List<Map<String, Object>>) read("state/communities.json");
        weather = (Map<String, Object>) read("state/weather.json");
        seckill = (Map<String, Object>) read("state/seckill.json");
        Map<String, Object> v = (Map<String, Object>) read("state/version.json");
        version = (String) v.get("version");
        apk = (String) v.get("src");
        defaultGovern = (List<Object>) read("state/govern.json");

        Map<String, Object> config = (Map<String, Object>) read("app/appJson/channel.json");
        departments = (List<Object>) config.get("govern");
        List<String> goodsDirs = new ArrayList<>();
        for (String key : Arrays.asList("goods", "medicine")) {
            for (Object c : (List<Object>) config.get(key)) {
                String dir = ((String) ((Map<String, Object>) c).get("itemurl")).substring(base.length());
                goodsDirs.add(new File(data, dir).getPath());
                index(new File(data, dir), goods);
            }
        }
        goods.put((String) seckill.get("contentid"), seckill);
        File hw = new File(data, "app/appJson/85/1606");
        index(hw, housework);
        indexNews(new File(data, "app/appJson"), goodsDirs, hw.getPath());
        for (Object o : (List<Object>) ((Map<String, Object>) read("app/appJson/poster.json")).get("contentList")) {
            Map<String, Object> p = (Map<String, Object>) o;
            news.putIfAbsent((String) p.get("contentid"), map("contentid", p.get("contentid"), "channelid",
                    p.get("channelid"), "title", p.get("title"), "desc", p.get("desc"), "picsrc", p.get("picsrc"),
                    "localLink", p.get("localLink"), "shareLink", p.get("shareLink"), "type", 0, "types", 1));
        }
    }

    private Object read(String rel) {
        try {
            String text = new String(Files.readAllBytes(new File(data, rel).toPath()), StandardCharsets.UTF_8);
            return Json.parse(text.replace("{BASE}", base));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds the contentList items of every time_N.json in dir to the index. */
    private void index(File dir, Map<String, Map<String, Object>> into) {
        File[] files = dir.listFiles((d, n) -> n.matches("time_\\d+\\.json"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            String rel = data.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            for (Object o : (List<Object>) ((Map<String, Object>) read(rel)).get("contentList")) {
                Map<String, Object> item = (Map<String, Object>) o;
                into.putIfAbsent((String) item.get("contentid"), item);
            }
        }
    }

    private void indexNews(File dir, List<String> goodsDirs, String houseworkDir) {
        File[] subs = dir.listFiles(File::isDirectory);
        if (subs == null) return;
        Arrays.sort(subs);
        for (File sub : subs) {
            if (!goodsDirs.contains(sub.getPath()) && !sub.getPath().equals(houseworkDir)) index(sub, news);
            indexNews(sub, goodsDirs, houseworkDir);
        }
    }

    List<Map<String, Object>> reports() {
        return reports;
    }

    Object user(String username, String field) {
        Map<String, Object> u = users.get(username);
        return u == null ? null : u.get(field);
    }

    Reply upload(String name) {
        Request.Upload u = uploads.get(name);
        return u == null ? Reply.NOT_FOUND : new Reply(200, "application/octet-stream", u.data);
    }

    Reply method(String method, Request r) {
        Map<String, Object> user = users.get(r.get("username"));
        switch (method) {
            case "regi": {
                if (user != null) return message(1);
                String code;
                do {
                    code = "ZY" + (1001 + seq++);
                } while (owner(code) != null);
                users.put(r.get("username"), map("username", r.get("username"), "pwd", r.get("pwd"),
                        "nickname", r.get("nickname"), "src", save(r.files.get("src")), "sex", (long) r.getInt("sex", 0),
                        "phone", r.get("phone"), "isVolunteer", 0L, "recommendcode", code, "community", "",
                        "readcount", 0L, "sharecount", 0L, "recommendcount", 0L, "reportcount", 0L, "score", 0L,
                        "collect", new ArrayList<>()));
                return message(0);
            }
            case "check":
                if (user == null) return message(401);
                if (!r.get("pwd").equalsIgnoreCase((String) user.get("pwd"))) return message(402);
                return Reply.json(map("message", 200, "userinfo", pick(user, "username", "nickname", "src", "sex",
                        "isVolunteer", "recommendcode", "phone")));
            case "updateUser":
                if (user == null) return message(400);
                user.put("nickname", r.decoded("nickname"));
                user.put("sex", (long) r.getInt("sex", 0));
                if (r.files.containsKey("usericon")) user.put("src", save(r.files.get("usericon")));
                return message(200);
            case "getSMSVerificationCode":
                if (user == null || !r.get("phone").equals(user.get("phone"))) return message(400);
                SmsGateway.send(r.get("phone"));
                return message(200);
            case "resetPassway":
                if (user == null || !r.get("phone").equals(user.get("phone"))) return message(401);
                if (!r.get("messagecode").equals(SmsGateway.lastCode(r.get("phone")))) return message(402);
                user.put("pwd", r.get("pwd"));
                return message(200);
            case "getAppUserList":
                return list(users.keySet().stream().filter(n -> n.contains(r.get("username")))
                        .map(n -> (Object) map("username", n)).collect(Collectors.toList()));
            case "setAppUserDeviceid":
                deviceIds.put(r.get("username"), r.get("channelid"));
                return message(200);
            case "recordOpenApp":
                openings.add(new LinkedHashMap<>(r.params));
                return message(200);
            case "findVersion":
                return Reply.json(map("version", version, "src", apk));
            case "weather": {
                Object w = weather.get(r.get("cityCode"));
                return w == null ? Reply.NOT_FOUND : Reply.json(map("weatherinfo", w));
            }

            // favourites, comments, clicks and scores
            case "collectStateWithArticle":
                return Reply.text(String.valueOf(user != null && favourite(user, r.get("linkid")) != null));
            case "collect":
                if (user == null) return message(500);
                if (favourite(user, r.get("linkid")) == null) {
                    ((List<Object>) user.get("collect")).add(0, map("linkid", r.get("linkid"),
                            "channelid", r.get("channelid"), "localLink", r.get("localLink")));
                }
                return message(200);
            case "delCollect":
                if (user == null) return message(500);
                ((List<Object>) user.get("collect")).remove(favourite(user, r.get("linkid")));
                return message(200);
            case "getCollection": {
                List<Object> out = new ArrayList<>();
                if (user != null) {
                    for (Object o : (List<Object>) user.get("collect")) {
                        Map<String, Object> f = (Map<String, Object>) o;
                        Map<String, Object> item = news.get(f.get("linkid"));
                        out.add(item != null ? item : map("contentid", f.get("linkid"), "channelid",
                                f.get("channelid"), "title", "", "localLink", f.get("localLink"), "type", 0, "types", 1));
                    }
                }
                return list(out);
            }
            case "findCommentList":
                return Reply.json(map("k", comments.stream().filter(c -> r.get("linkId").equals(c.get("linkid")))
                        .map(c -> pick(c, "username", "date", "comment")).collect(Collectors.toList())));
            case "comment":
                if (user == null) return message(500);
                comments.add(0, map("linkid", r.get("linkid"), "channelid", r.get("channelid"),
                        "username", r.get("username"), "date", now("yyyy-MM-dd HH:mm"), "comment", r.get("comment")));
                return message(200);
            case "recordClickInfo": {
                String id = r.get("linkid");
                Map<String, Object> item = news.get(id);
                int n = clicks.getOrDefault(id, item != null && item.get("clickcount") != null
                        ? ((Number) item.get("clickcount")).intValue() : 0) + 1;
                clicks.put(id, n);
                return Reply.json(map("result", "true", "message", "ok", "clickcount", String.valueOf(n)));
            }
            case "vote": {
                // posted by the poll page's PostVote(username, linkid)
                if (user == null) return message(400);
                List<String> voters = votes.computeIfAbsent(r.get("linkid"), k -> new ArrayList<>());
                if (voters.contains(r.get("username"))) return message(402);
                voters.add(r.get("username"));
                return Reply.json(map("message", 200, "count", voters.size()));
            }
            case "score": {
                if (user == null) return message(400);
                switch (r.get("type")) {
                    case "0": return points(user, "readcount", 1);
                    case "2": return points(user, "reportcount", 5);
                    case "3": return points(user, "sharecount", 2);
                    case "5": {
                        Map<String, Object> owner = owner(r.get("recommendcode"));
                        return owner == null || owner == user ? message(400) : points(owner, "recommendcount", 10);
                    }
                    default: return message(400);
                }
            }
            case "getScore": {
                Map<String, Object> out = new LinkedHashMap<>();
                for (String k : Arrays.asList("readcount", "sharecount", "recommendcount", "reportcount", "score")) {
                    out.put(k, user == null ? 0L : user.get(k));
                }
                return Reply.json(out);
            }

            // reports around, likes, communities
            case "report": {
                if (user == null) return Reply.json(map("result", false));
                List<Object> pics = new ArrayList<>();
                for (int i = 0; r.files.containsKey("file" + i); i++) pics.add(save(r.files.get("file" + i)));
                double[] at = point(r.get("jingdu"), r.get("weidu"));
                reports.add(0, map("id", "r" + (1000 + seq++), "username", r.get("username"), "title", r.decoded("title"),
                        "desc", r.decoded("description"), "datetime", r.decoded("datetime"), "flag", r.get("flag"),
                        "lat", at[0], "lng", at[1], "location", r.get("location"), "manypic", pics,
                        "praise", new ArrayList<>()));
                return Reply.json(map("result", true));
            }
            case "findReport": {
                double[] at = point(r.get("start"), r.get("end"));
                List<Map<String, Object>> mine = reports.stream()
                        .filter(x -> r.get("username").isEmpty() || r.get("username").equals(x.get("username")))
                        .sorted((a, b) -> ((String) b.get("datetime")).compareTo((String) a.get("datetime")))
                        .collect(Collectors.toList());
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> x : page(mine, r.getInt("p", 1), 5)) {
                    Map<String, Object> u = users.get(x.get("username"));
                    out.add(map("id", x.get("id"), "username", x.get("username"), "nickname", u.get("nickname"),
                            "time", reformat((String) x.get("datetime")), "title", x.get("title"), "desc", x.get("desc"),
                            "location", x.get("location"), "distance", distance(at, x), "usersrc", u.get("src"),
                            "manypic", x.get("manypic"), "sex", String.valueOf(u.get("sex")),
                            "praisecount", ((List<Object>) x.get("praise")).size(), "isVolunteer", u.get("isVolunteer")));
                }
                return Reply.json(map("k", out));
            }
            case "updateAppReportState": {
                Map<String, Object> x = find(reports, "id", r.get("reportid"));
                if (x == null || user == null) return message(400);
                List<Object> praise = (List<Object>) x.get("praise");
                if (praise.contains(r.get("username"))) return message(402);
                praise.add(r.get("username"));
                return message(200);
            }
            case "getCommunityMessageList": {
                double[] at = point(r.get("jingdu"), r.get("weidu"));
                Map<String, Object> near = null;
                for (Map<String, Object> c : communities) {
                    if (near == null || distance(at, c) < distance(at, near)) near = c;
                }
                return Reply.text(near == null ? "" : (String) near.get("name"));
            }
            case "selectCommunity":
                if (user == null) return message(400);
                user.put("community", r.get("community"));
                return message(200);

            // government and its message board
            case "getGovernList": {
                List<Object> ids = user != null && user.get("govern") != null ? (List<Object>) user.get("govern") : defaultGovern;
                List<Object> useful = new ArrayList<>(), useless = new ArrayList<>();
                for (Object id : ids) {
                    Map<String, Object> d = find((List<Map<String, Object>>) (List<?>) departments, "appid", id);
                    if (d != null) useful.add(d);
                }
                for (Object d : departments) {
                    if (!useful.contains(d)) useless.add(d);
                }
                return Reply.json(map("useful", useful, "useless", useless));
            }
            case "saveAppuser2Govern":
                if (user == null) return message(400);
                user.put("govern", new ArrayList<Object>(Arrays.asList(r.get("ids").split(";"))));
                return message(200);
            case "topicLeaveMessage": {
                List<Object> out = new ArrayList<>();
                List<Map<String, Object>> of = topics.stream().filter(t -> r.get("govern").equals(t.get("to")))
                        .collect(Collectors.toList());
                for (Map<String, Object> t : page(of, r.getInt("p", 1), 10)) {
                    Map<String, Object> from = users.get(t.get("from"));
                    Map<String, Object> topic = new LinkedHashMap<>(t);
                    topic.put("usericon", from == null ? "" : from.get("src"));
                    out.add(topic);
                }
                return Reply.json(out);
            }
            case "question2Govern":
                if (user == null) return message(400);
                topics.add(0, map("topicid", "t" + (1000 + seq++), "from", r.get("username"), "to", r.decoded("govern"),
                        "datetime", now("yyyy-MM-dd HH:mm"), "info",
                        new ArrayList<Object>(Arrays.asList(map("question", r.decoded("question"), "answer", "")))));
                return message(200);
            case "recive2Govern": {
                Map<String, Object> t = find(topics, "topicid", r.get("topicid"));
                if (t == null || !r.get("username").equals(t.get("from"))) return message(400);
                ((List<Object>) t.get("info")).add(map("question", r.decoded("message"), "answer", ""));
                return message(200);
            }

            // volunteers, meetings, messages
            case "updateVolunteerState":
                if (user == null) return message(400);
                user.put("isVolunteer", 1L);
                user.put("volunteer", map("truename", r.decoded("truename"), "IDcard", r.get("IDcard"),
                        "shequ", r.get("shequ"), "danwei", r.get("danwei"), "sex", r.get("sex")));
                return message(200);
            case "getVisitList":
                return list(page(actions.stream().filter(a -> r.get("flag").equals(String.valueOf(a.get("flag"))))
                        .collect(Collectors.toList()), r.getInt("p", 1), 10));
            case "myMessage":
                return list(page(messages.stream().filter(m -> "".equals(m.get("to")) || r.get("username").equals(m.get("to")))
                        .collect(Collectors.toList()), r.getInt("p", 1), 10));

            // goods, news search, orders and payment
            case "searchGoods":
                return list(goods.values().stream().filter(g -> ((String) g.get("name")).contains(r.get("goodsname")))
                        .collect(Collectors.toList()));
            case "secondKillGoods": {
                Map<String, Object> g = new LinkedHashMap<>(seckill);
                long t = System.currentTimeMillis();
                SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
                g.put("killstart", f.format(new Date(t - 3600_000L)));
                g.put("killend", f.format(new Date(t + 86400_000L)));
                return list(Arrays.asList(g));
            }
            case "searchData":
                return list(news.values().stream().filter(n -> r.get("channelid").equals(n.get("channelid"))
                        && ((String) n.get("title")).contains(r.get("title"))).collect(Collectors.toList()));
            case "getOrderid":
                return user == null ? Reply.json(map("result", false)) : order(user, r);
            case "getOrderListWithUsername":
                return list(page(orders.stream().filter(o -> r.get("username").equals(o.get("username")))
                        .collect(Collectors.toList()), r.getInt("p", 1), 5));
            case "updateOrderStateWithUsername": {
                Map<String, Object> o = find(orders, "orderid", r.get("orderid"));
                if (o == null || !r.get("username").equals(o.get("username"))) return message(400);
                o.put("orderflag", (long) r.getInt("orderflag", 0));
                return message(200);
            }
            case "getValidateMessage":
                return pay(find(orders, "orderid", r.get("orderid")), r.get("paytype"));
            default:
                return Reply.NOT_FOUND;
        }
    }

    /** A goods order (type 0, goods from params) or a housework booking (type 1), priced here. */
    private Reply order(Map<String, Object> user, Request r) {
        Map<String, Object> o = map("orderid", "ZY" + now("yyyyMMddHHmmss") + (seq++), "username", user.get("username"),
                "orderflag", 0L, "orderdate", now("yyyy-MM-dd HH:mm:ss"), "receiveaddress", r.decoded("reciveaddress"),
                "receivephone", r.get("recivephone"));
        List<Object> items = new ArrayList<>();
        double sum = 0;
        if (r.get("type").equals("1")) {
            Map<String, Object> hw = housework.get(r.get("contentid"));
            if (hw == null) return Reply.json(map("result", false));
            double hours = r.getDouble("workhours"), price = ((Number) hw.get("pricing")).doubleValue();
            sum = price * Math.max(hours, 1);
            Map<String, Object> g = new LinkedHashMap<>(hw);
            g.put("count", (long) Math.max(hours, 1));
            items.add(g);
            o.putAll(map("type", 1L, "premoney", price, "receiveusername", user.get("nickname"), "phone", hw.get("phone"),
                    "consumerRequire", map("channelid", "1606", "workdate", r.get("workdate"), "worktime",
                            r.get("worktime"), "workhours", hours, "workcontent", r.decoded("workcontent"))));
        } else {
            for (Object p : (List<Object>) Json.parse(r.get("params"))) {
                Map<String, Object> want = (Map<String, Object>) p;
                Map<String, Object> g = goods.get(String.valueOf(want.get("contentid")));
                if (g == null) return Reply.json(map("result", false));
                g = new LinkedHashMap<>(g);
                long count = Long.parseLong(String.valueOf(want.get("count")));
                g.put("count", count);
                sum += ((Number) g.get("pricing")).doubleValue() * count;
                items.add(g);
            }
            o.putAll(map("type", 0L, "receiveusername", r.decoded("reciveusername"), "phone", "",
                    "consumerRequire", map()));
        }
        sum = Math.round(sum * 100) / 100.0;
        o.put("moneysum", sum);
        o.putIfAbsent("premoney", sum);
        o.put("goodsinfo", items);
        o.put("merchantReply", map());
        orders.add(0, o);
        return Reply.json(map("result", true, "orderid", o.get("orderid"), "moneysum", sum));
    }

    /** The parameters each pay method reads: UnionPay 0, WeChat 1, Alipay 2 (a URL-encoded order string). */
    private Reply pay(Map<String, Object> o, String type) {
        if (o == null) return message(400);
        String id = (String) o.get("orderid");
        // Each pay answer is built here from the order id alone. A real UnionPay tn comes from
        // UnionPay's servers, and a real WeChat prepayid comes from WeChat's unified order call.
        // This code contacts neither.
        switch (type) {
            case "0":
                return Reply.json(map("tn", "TN" + id));
            case "1": {
                Map<String, Object> req = map("appid", "YOUR_WECHAT_APP_ID", "noncestr", md5(id + System.nanoTime()).substring(0, 16),
                        "package", "Sign=WXPay", "partnerid", "1000000001", "prepayid", "wx" + id,
                        "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                req.put("sign", md5(req.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("&"))).toUpperCase());
                return Reply.json(map("k", Arrays.asList(req)));
            }
            case "2": {
                String name = (String) ((Map<String, Object>) ((List<Object>) o.get("goodsinfo")).get(0)).get("name");
                String info = "out_trade_no=\"" + id + "\"&subject=\"" + name + "\"&total_fee=\"" + o.get("moneysum") + "\"";
                try {
                    return Reply.text(URLEncoder.encode(info, "UTF-8"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            default:
                return message(400);
        }
    }

    private Reply points(Map<String, Object> user, String counter, long points) {
        user.put(counter, ((Number) user.get(counter)).longValue() + 1);
        user.put("score", ((Number) user.get("score")).longValue() + points);
        return message(200);
    }

    private Map<String, Object> owner(String recommendcode) {
        for (Map<String, Object> u : users.values()) {
            if (recommendcode.equals(u.get("recommendcode"))) return u;
        }
        return null;
    }

    private static Map<String, Object> favourite(Map<String, Object> user, String linkid) {
        return find((List<Map<String, Object>>) (List<?>) user.get("collect"), "linkid", linkid);
    }

    /** Stores an uploaded file and returns its URL on this server, or "" for none. */
    private String save(Request.Upload u) {
        if (u == null) return "";
        String ext = u.name.lastIndexOf('.') < 0 ? "" : u.name.substring(u.name.lastIndexOf('.'));
        String name = "u" + (seq++) + ext;
        uploads.put(name, u);
        return base + "upload/" + name;
    }

    /** The app sends latitude and longitude in either order (its defaults are swapped): around here the latitude is the smaller. */
    private static double[] point(String a, String b) {
        double x, y;
        try {
            x = Double.parseDouble(a);
            y = Double.parseDouble(b);
        } catch (NumberFormatException e) {
            return new double[]{0, 0};
        }
        return new double[]{Math.min(x, y), Math.max(x, y)};
    }

    /** Metres between a point and a record with lat and lng. */
    private static int distance(double[] at, Map<String, Object> x) {
        double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(((Number) x.get("lat")).doubleValue());
        double dLng = Math.toRadians(((Number) x.get("lng")).doubleValue() - at[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    private static <T> List<T> page(List<T> all, int p, int size) {
        int from = (Math.max(p, 1) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            if (String.valueOf(m.get(key)).equals(String.valueOf(value))) return m;
        }
        return null;
    }

    private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, m.get(k));
        return out;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply message(int code) {
        return Reply.json(map("message", code));
    }

    private static Reply list(List<?> items) {
        return Reply.json(map("contentList", items));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String reformat(String datetime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(datetime));
        } catch (ParseException e) {
            return datetime;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
