// Part of the stand-in for the app's backend server (see BackendServer): its endpoints and state.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The backend's endpoints, by m/a, over the seed data and the in-memory state. Replies are
 * {code, msg, result}: code 1 = success, 401 = no valid token, 0 = refused. A refused or
 * unauthorised reply carries result [] (an empty list to list readers, and getJSONObject throws).
 */
class Endpoints {

    static final int PAGE = 6;

    private final BackendServer server;
    private final JSONObject seed;
    private final Random random = new Random();
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    /** Codes still usable, and the last code sent to each phone. */
    private final Map<String, String> codes = new HashMap<>();
    final Map<String, String> sent = new HashMap<>();
    /** Per user id: read and deleted message ids; saved papers by paper id ({info, time}). */
    private final Map<Integer, Set<String>> read = new HashMap<>(), deleted = new HashMap<>();
    private final Map<Integer, Map<String, JSONObject>> saved = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private int uploads;

    Endpoints(BackendServer server, JSONObject seed) {
        this.server = server;
        this.seed = seed;
        for (JSONObject u : all("users")) {
            users.add(newUser(u));
        }
        server.files.put(apkPath(), BackendServer.apk(seed.getJSONObject("version").getString("name")));
    }

    Object answer(String m, String a, BackendServer.Req r) {
        JSONObject user = tokens.get(r.get("token"));
        Object out = route(m + "/" + a, r, user);
        if (out instanceof JSONObject) {
            System.out.println("[stand-in] " + m + "/" + a + " -> " + ((JSONObject) out).get("code"));
        }
        return out;
    }

    private Object route(String call, BackendServer.Req r, JSONObject u) {
        switch (call) {
            case "banner/":
                return ok(banners(r.get("pid"), r.get("sid")));
            case "news/":
                return ok(news(r));
            case "project_item/":
                return ok(classify("projects", ""));
            case "subject_item/":
                return ok(classify("subjects", r.get("typeid")));
            case "major_item/":
                return ok(classify("majors", r.get("typeid")));
            case "book_item/show_all":
                return ok(classify("book_cates", ""));
            case "system_item/show_all":
                return ok(systems());
            case "subject_item/code": {
                JSONObject subject = find("subjects", r.get("id"));
                return subject != null && !r.get("code").isEmpty() && r.get("code").equals(subject.getString("code"))
                        ? reply(1, "验证成功", "") : fail("验证码错误！");
            }
            case "questions_answers/": {
                JSONObject paper = find("papers", r.get("eid"));
                return paper == null ? fail("试卷不存在！") : ok(questions(paper));
            }
            case "book/":
                return ok(books(r));
            case "setting/":
                return ok(obj("tel", seed.getString("tel")));
            case "help/":
                return ok(pages("help"));
            case "about/":
                return ok(pages("about"));
            case "andriod/": {
                JSONObject v = seed.getJSONObject("version");
                return ok(obj("version", v.getIntValue("code"), "name", v.getString("name"),
                        "info", v.getString("info"), "apk_url", server.url() + apkPath().substring(1)));
            }
            case "news/show":
            case "book/show":
            case "message/show":
            case "about/show":
            case "help/show":
            case "agreement/show":
                return page(call.substring(0, call.indexOf('/')), r.get("id"), u);
            case "user/verify_send":
                return verifySend(r.get("act"), r.get("phone"));
            case "user/check_verify":
                return codeOk(r.get("username"), r.get("verify")) ? reply(1, "验证成功", "") : fail("验证码错误！");
            case "user/user_register":
                return register(r.get("username"), r.get("password"), r.get("verify"));
            case "user/login": {
                JSONObject found = user(r.get("username"));
                return found == null || !found.getString("password").equals(r.get("password"))
                        ? fail("用户名或密码错误！") : reply(1, "登录成功", login(found));
            }
            case "user/forget_password": {
                JSONObject found = user(r.get("username"));
                if (found == null) return fail("该手机号未注册！");
                if (!codeOk(r.get("username"), r.get("verify"))) return fail("验证码错误！");
                if (r.get("password").length() < 6) return fail("密码不能少于6位！");
                found.put("password", r.get("password"));
                codes.remove(r.get("username"));
                return reply(1, "密码重置成功！", "");
            }
            default:
                break;
        }
        if (u == null) {
            return reply(401, "请先登录！", new JSONArray());
        }
        switch (call) {
            case "examination/":
                return ok(papers(r.get("mid"), r.get("syid")));
            case "writeread/writeread":
                return save(u, r.get("eid"), r.get("info"));
            case "writeread/examination_show": {
                JSONObject s = savedOf(u).get(r.get("eid"));
                return s == null ? fail("暂无考试记录！") : ok(obj("info", s.getJSONArray("info")));
            }
            case "writeread/examination_list":
                return ok(page(history(u), r.num("p")));
            case "message/": {
                JSONArray list = messages(u);
                return reply(1, list.isEmpty() ? "暂无消息！" : "成功", list);
            }
            case "message/delete":
                return deleteMessages(u, r.get("id"));
            case "message/count": {
                int unread = 0;
                for (Object o : messages(u)) {
                    unread += ((JSONObject) o).getIntValue("status") == 2 ? 0 : 1;
                }
                return ok(unread);
            }
            case "user/user_edit":
                return edit(u, r);
            case "user/change_username":
                return changePhone(u, r.get("s_username"), r.get("s_verify"), r.get("d_username"), r.get("d_verify"));
            case "user/up_img_avatar": {
                byte[] image = r.files.isEmpty() ? null : r.files.values().iterator().next();
                if (image == null || image.length == 0) return fail("请选择图片！");
                String path = "/upload/avatar_" + u.getIntValue("id") + "_" + (++uploads) + ".jpg";
                server.files.put(path, image);
                u.put("img", server.url() + path.substring(1));
                return reply(1, "上传成功", u.getString("img"));
            }
            case "feedback/add": {
                String content = r.get("content").trim();
                if (content.isEmpty()) return fail("反馈内容不能为空！");
                feedback.add(obj("uid", u.getIntValue("id"), "content", content, "time", now()));
                return reply(1, "提交成功，感谢您的反馈！", "");
            }
            default:
                return fail("未知接口：" + call);
        }
    }

    // ---- replies and seed helpers

    private static JSONObject reply(int code, String msg, Object result) {
        return obj("code", code, "msg", msg, "result", result);
    }

    private static JSONObject ok(Object result) {
        return reply(1, "成功", result);
    }

    private static JSONObject fail(String msg) {
        return reply(0, msg, new JSONArray());
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private List<JSONObject> all(String key) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = seed.getJSONArray(key);
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private JSONObject find(String key, String id) {
        for (JSONObject o : all(key)) {
            if (o.getString("id").equals(id)) return o;
        }
        return null;
    }

    private static JSONArray page(List<JSONObject> list, int p) {
        JSONArray out = new JSONArray();
        for (int i = Math.max(p, 0) * PAGE; i < list.size() && i < (Math.max(p, 0) + 1) * PAGE; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    private static boolean has(JSONObject o, String key, String word) {
        return o.getString(key) != null && o.getString(key).contains(word);
    }

    private String img(String colour) {
        return server.url() + "img/" + colour + ".png";
    }

    private String pageUrl(String m, Object id) {
        return server.url() + "index.php?g=app&m=" + m + "&a=show&id=" + id;
    }

    private String apkPath() {
        return "/files/app-" + seed.getJSONObject("version").getIntValue("code") + ".apk";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    // ---- content

    /** Banners of the whole app (pid 0), of the project pid and of the subject sid. */
    private JSONArray banners(String pid, String sid) {
        JSONArray out = new JSONArray();
        for (JSONObject b : all("banners")) {
            if ((b.getIntValue("pid") == 0 || b.getString("pid").equals(pid))
                    && (b.getIntValue("sid") == 0 || b.getString("sid").equals(sid))) {
                out.add(obj("img", img(b.getString("img"))));
            }
        }
        return out;
    }

    private JSONArray news(BackendServer.Req r) {
        String word = r.get("keyword");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : all("news")) {
            if (has(n, "title", word) || has(n, "intro", word)) {
                list.add(obj("id", n.get("id"), "cate_id", n.get("cate_id"), "title", n.get("title"),
                        "author", n.get("author"), "intro", n.get("intro"), "img", img(n.getString("img")),
                        "h5url", pageUrl("news", n.get("id"))));
            }
        }
        return page(list, r.num("p"));
    }

    private JSONArray books(BackendServer.Req r) {
        String cate = r.get("cate_id"), word = r.get("keyword");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : all("books")) {
            if ((cate.isEmpty() || b.getString("cate_id").equals(cate)) && (has(b, "title", word) || has(b, "intro", word))) {
                list.add(obj("id", b.get("id"), "cate_id", b.get("cate_id"), "title", b.get("title"),
                        "img", img(b.getString("img")), "h5url", pageUrl("book", b.get("id"))));
            }
        }
        return page(list, r.num("p"));
    }

    /** Category items {id, ordid, typeid, name}, only those under typeid when it is given. */
    private JSONArray classify(String key, String typeid) {
        JSONArray out = new JSONArray();
        for (JSONObject o : all(key)) {
            Object type = o.containsKey("typeid") ? o.get("typeid") : 0;
            if (typeid.isEmpty() || String.valueOf(type).equals(typeid)) {
                out.add(obj("id", o.get("id"), "ordid", out.size() + 1, "typeid", type, "name", o.get("name")));
            }
        }
        return out;
    }

    private JSONArray systems() {
        JSONArray out = new JSONArray();
        for (JSONObject s : all("systems")) {
            JSONArray items = new JSONArray();
            for (Object o : s.getJSONArray("item")) {
                JSONObject i = (JSONObject) o;
                items.add(obj("id", i.get("id"), "typeid", s.get("id"), "name", i.get("name"), "ordid", items.size() + 1));
            }
            out.add(obj("id", s.get("id"), "name", s.get("name"), "item", items));
        }
        return out;
    }

    private Object kindOf(String syid) {
        for (JSONObject s : all("systems")) {
            for (Object o : s.getJSONArray("item")) {
                if (((JSONObject) o).getString("id").equals(syid)) return s.get("id");
            }
        }
        return 0;
    }

    private JSONArray papers(String mid, String syid) {
        JSONArray out = new JSONArray();
        for (JSONObject p : all("papers")) {
            if (!p.getString("mid").equals(mid) || !p.getString("syid").equals(syid)) continue;
            JSONObject major = find("majors", mid);
            JSONObject subject = find("subjects", major.getString("typeid"));
            int[] counts = new int[5];
            for (Object q : questions(p)) {
                counts[((JSONObject) q).getIntValue("type")]++;
            }
            out.add(obj("name", p.get("name"), "id", p.get("id"), "typeid", kindOf(syid), "sid", subject.get("id"),
                    "pid", subject.get("typeid"), "mid", p.get("mid"), "syid", p.get("syid"),
                    "type1", obj("count", counts[1]), "type2", obj("count", counts[2]),
                    "type3", obj("count", counts[3]), "type4", obj("count", counts[4]),
                    "exam_limit", p.getIntValue("limit"), "subject", subject.get("name"),
                    "hour", str(p, "hour"), "standard", str(p, "standard"), "rule", str(p, "rule")));
        }
        return out;
    }

    private static String str(JSONObject o, String key) {
        return o.getString(key) == null ? "" : o.getString(key);
    }

    /** The paper's entries: type 1 single, 2 multiple, 3 true/false (A = 对, B = 错), 4 case, 0 a note. */
    private JSONArray questions(JSONObject paper) {
        JSONArray out = new JSONArray();
        for (Object id : paper.getJSONArray("qids")) {
            JSONObject q = find("questions", String.valueOf(id));
            out.add(obj("id", q.get("id"), "type", q.get("type"), "questions", q.get("questions"),
                    "analysis", str(q, "analysis"), "a", str(q, "a"), "b", str(q, "b"), "c", str(q, "c"),
                    "d", str(q, "d"), "e", str(q, "e"), "f", str(q, "f"), "g", str(q, "g"), "answers", str(q, "answers")));
        }
        return out;
    }

    private JSONArray pages(String key) {
        JSONArray out = new JSONArray();
        for (JSONObject o : all(key)) {
            out.add(obj("id", o.get("id"), "title", o.get("title"), "h5url", pageUrl(key, o.get("id"))));
        }
        return out;
    }

    /** The HTML page of a news item, book, message (read by the token's user), about or help entry. */
    private String page(String m, String id, JSONObject u) {
        if (m.equals("agreement")) return BackendServer.html("用户协议", "<p>" + BackendServer.esc(seed.getString("agreement")) + "</p>");
        JSONObject o = find(m.equals("message") ? "messages" : m.equals("book") ? "books" : m, id);
        if (o == null) return BackendServer.html("页面不存在", "");
        if (m.equals("message")) {
            if (u != null) readOf(u).add(id);
            return BackendServer.html(o.getString("info"), "<p>" + BackendServer.esc(o.getString("body")) + "</p><p>"
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.getLongValue("add_time") * 1000)) + "</p>");
        }
        String text = "<p>" + BackendServer.esc(o.containsKey("intro") ? o.getString("intro") : o.getString("body")) + "</p>";
        String image = o.containsKey("img") ? "<img src=\"" + img(o.getString("img")) + "\" width=\"100%\">" : "";
        String by = o.containsKey("author") ? "<p>" + BackendServer.esc(o.getString("author")) + "</p>" : "";
        return BackendServer.html(o.getString("title"), by + image + text);
    }

    // ---- users

    private JSONObject newUser(JSONObject u) {
        return obj("id", u.getIntValue("id"), "username", u.getString("username"),
                "password", u.getString("password"), "name", str(u, "name"), "nickname", str(u, "nickname"),
                "gender", u.getIntValue("gender"), "vip", u.getIntValue("vip"), "img", str(u, "img"),
                "chat", String.format("%08d", random.nextInt(100000000)));
    }

    private JSONObject user(String phone) {
        for (JSONObject u : users) {
            if (u.getString("username").equals(phone)) return u;
        }
        return null;
    }

    /** A new token for the user, and the user as the app reads it (password = chat password). */
    private JSONObject login(JSONObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return withToken(u, token);
    }

    private static JSONObject withToken(JSONObject u, String token) {
        return obj("token", token, "id", u.get("id"), "username", u.get("username"), "name", u.get("name"),
                "nickname", u.get("nickname"), "password", u.get("chat"), "gender", u.get("gender"),
                "vip", u.get("vip"), "img", u.get("img"));
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    private JSONObject verifySend(String act, String phone) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式错误！");
        boolean known = user(phone) != null;
        if (known && (act.equals("regist") || act.equals("to_change_username"))) return fail("该手机号已注册！");
        if (!known && (act.equals("forget_password") || act.equals("change_username"))) return fail("该手机号未注册！");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sent.put(phone, code);
        System.out.println("[stand-in] SMS to " + phone + " (" + act + "): " + code);
        return reply(1, "验证码已发送", "");
    }

    private JSONObject register(String phone, String password, String code) {
        if (!phone.matches("1\\d{10}")) return fail("手机号格式错误！");
        if (user(phone) != null) return fail("该手机号已注册！");
        if (!codeOk(phone, code)) return fail("验证码错误！");
        if (password.length() < 6) return fail("密码不能少于6位！");
        int id = 1;
        for (JSONObject u : users) {
            id = Math.max(id, u.getIntValue("id") + 1);
        }
        JSONObject u = newUser(obj("id", id, "username", phone, "password", password,
                "nickname", "用户" + phone.substring(7), "gender", 1));
        users.add(u);
        codes.remove(phone);
        return reply(1, "注册成功", login(u));
    }

    private JSONObject edit(JSONObject u, BackendServer.Req r) {
        if (!r.get("password").isEmpty()) {
            if (!r.get("oldpassword").equals(u.getString("password"))) return fail("原密码错误！");
            if (r.get("password").length() < 6) return fail("密码不能少于6位！");
            u.put("password", r.get("password"));
        }
        for (String key : new String[]{"name", "nickname"}) {
            if (r.p.containsKey(key)) u.put(key, r.get(key));
        }
        if (r.p.containsKey("gender")) u.put("gender", r.num("gender"));
        return reply(1, "修改成功", withToken(u, r.get("token")));
    }

    private JSONObject changePhone(JSONObject u, String oldPhone, String oldCode, String phone, String code) {
        if (!oldPhone.equals(u.getString("username"))) return fail("原手机号不正确！");
        if (!codeOk(oldPhone, oldCode) || !codeOk(phone, code)) return fail("验证码错误！");
        if (!phone.matches("1\\d{10}")) return fail("手机号格式错误！");
        if (user(phone) != null) return fail("该手机号已注册！");
        u.put("username", phone);
        codes.remove(oldPhone);
        codes.remove(phone);
        return reply(1, "手机号更换成功！", "");
    }

    // ---- messages and saved papers of a user

    private Set<String> readOf(JSONObject u) {
        return read.computeIfAbsent(u.getIntValue("id"), k -> new HashSet<>());
    }

    private Set<String> deletedOf(JSONObject u) {
        return deleted.computeIfAbsent(u.getIntValue("id"), k -> new HashSet<>());
    }

    private Map<String, JSONObject> savedOf(JSONObject u) {
        return saved.computeIfAbsent(u.getIntValue("id"), k -> new HashMap<>());
    }

    private JSONArray messages(JSONObject u) {
        JSONArray out = new JSONArray();
        for (JSONObject m : all("messages")) {
            String id = m.getString("id");
            if (!deletedOf(u).contains(id)) {
                out.add(obj("id", m.get("id"), "info", m.get("info"), "add_time", m.get("add_time"),
                        "status", readOf(u).contains(id) ? 2 : 1, "h5url", pageUrl("message", id)));
            }
        }
        return out;
    }

    private JSONObject deleteMessages(JSONObject u, String ids) {
        int n = 0;
        for (String id : ids.split(",")) {
            if (find("messages", id.trim()) != null && deletedOf(u).add(id.trim())) n++;
        }
        return n == 0 ? fail("删除失败！") : reply(1, "删除成功", n);
    }

    private JSONObject save(JSONObject u, String eid, String info) {
        JSONArray answers;
        try {
            answers = JSON.parseArray(info);
        } catch (RuntimeException e) {
            answers = null;
        }
        if (find("papers", eid) == null || answers == null || answers.isEmpty()) return fail("提交失败！");
        savedOf(u).put(eid, obj("info", answers, "time", now()));
        return reply(1, "提交成功", "");
    }

    /** Every paper with this user's state: 33 not started, 11 all answered (case questions take no answer), 22 begun. */
    private List<JSONObject> history(JSONObject u) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : all("papers")) {
            JSONObject s = savedOf(u).get(p.getString("id"));
            int state = 33;
            if (s != null) {
                state = 11;
                for (Object o : s.getJSONArray("info")) {
                    JSONObject q = (JSONObject) o;
                    if (q.getIntValue("type") != 4 && !q.getBooleanValue("isAnswer")) state = 22;
                }
            }
            JSONObject subject = find("subjects", find("majors", p.getString("mid")).getString("typeid"));
            list.add(obj("id", p.get("id"), "title", p.get("name"),
                    "subject", subject.get("name"), "time", s == null ? p.get("time") : s.get("time"), "state", state));
        }
        return list;
    }
}
