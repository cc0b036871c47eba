// Backend stand-in: accounts (register, log in), profile, my center, another
// user's page and products, delivery address, my trials, messages, identity check.
package com.evreria.miaopin.server;

import static com.evreria.miaopin.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class UserApi {
    /** Verification codes sent per phone number. */
    static final Map<String, String> CODES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static final String[][] APPLY_TEXT = {
            {"待审核", "申请已提交，请等待审核结果"},
            {"申请通过", "请完善收货地址和实名认证，以便发货"},
            {"未通过", "很遗憾，本次申请未通过"},
            {"待发货", "商品即将发出"},
            {"已发货", "商品已发货，收到后请开始试用并写报告"}};
    private static final String[] REPORT_TEXT = {"未写报告", "报告审核中", "报告已发布", "报告未通过"};

    private UserApi() {
    }

    static void register() {
        on("Account/Miaopin/checkAccount", r -> {
            String mobile = phone(r);
            r.need("password");
            if (find("users", "account", mobile) != null) return obj("isUsed", "true", "mobile", mobile, "valid", "");
            return obj("isUsed", "false", "mobile", mobile, "valid", sendCode(mobile));
        });
        on("Account/Miaopin/registerAccount", r -> {
            String mobile = phone(r), password = r.need("password");
            if (find("users", "account", mobile) != null) throw refuse("该手机号已注册，请直接登录");
            if (password.length() < 6) throw refuse("密码至少6位");
            if (!r.need("regValid").equals(CODES.get(mobile))) throw refuse("验证码错误");
            JsonObject u = newUser(String.valueOf(nextId("users", "userId", 10001)));
            u.addProperty("account", mobile);
            u.addProperty("password", password);
            return obj("userId", str(u, "userId"));
        });
        on("v100/user/login", r -> {
            String account = r.need("account"), password = r.need("password");
            JsonObject u = find("users", "account", account);
            if (u == null) throw refuse("账号不存在");
            if (!password.equals(str(u, "password"))) throw refuse("密码错误");
            if (!r.get("clientId").isEmpty()) u.addProperty("clientId", r.get("clientId"));
            return obj("loginSuccess", "1", "nickName", str(u, "nickName"), "userId", str(u, "userId"),
                    "userName", account, "completedUserInfo", str(u, "nickName").isEmpty() ? 0 : 1,
                    "userHeadImage", str(u, "headImgUrl"));
        });
        on("user/getPersonalData", r -> {
            JsonObject u = r.login();
            if (str(u, "nickName").isEmpty()) return JsonNull.INSTANCE; // profile unfinished: "result":null
            return obj("personalData", pick(u, "cityId", "headImgUrl", "nickName", "provinceId"));
        });
        on("v100/user/personalData", r -> {
            JsonObject u = r.user();
            String id = r.get("userId");
            if (u == null && (id.isEmpty() || id.equals("0"))) throw new Refused(10002, "请先登录");
            String nick = urlDecode(r.need("nickName")).trim();
            if (nick.isEmpty()) throw refuse("昵称不能为空");
            if (u == null) u = newUser(id);
            u.addProperty("nickName", nick);
            if (!r.get("headImgUrl").isEmpty()) u.addProperty("headImgUrl", r.get("headImgUrl"));
            u.addProperty("provinceId", r.num("provinceId", 0));
            u.addProperty("cityId", r.num("cityId", 0));
            return null;
        });
        on("user/myCenter", r -> center(r.login()));
        on("user/hisCenter", r -> {
            JsonObject u = need("users", "userId", r.need("hisUserId"), "用户");
            JsonObject o = pick(u, "userType", "nickName", "identityStatus", "headImgUrl", "authenticateName", "integral");
            o.addProperty("reportStatus", completed(u));
            o.addProperty("probationNum", arr(u, "probations").size());
            o.addProperty("likedNum", likedNum(u));
            o.add("labels", labels(u));
            o.add("hisProducts", products(u, r.user()));
            JsonArray reports = new JsonArray();
            for (JsonObject rep : all("reports"))
                if (str(rep, "userId").equals(str(u, "userId")))
                    reports.add(obj("reportId", num(rep, "reportId"), "coverPicture", str(rep, "coverPicture"),
                            "probationName", str(TrialApi.trial(str(rep, "probationId")), "probationName")));
            o.add("hisProbations", reports);
            return o;
        });
        on("user/hisProducts", r -> {
            JsonObject u = need("users", "userId", r.need("hisUserId"), "用户");
            return obj("hisProducts", page(objects(products(u, r.user())), r));
        });
        on("user/getDeliveryAddress", r -> {
            JsonObject u = r.login(), a = u.getAsJsonObject("address");
            if (a == null) return null;
            JsonObject o = a.deepCopy();
            o.addProperty("userId", num(u, "userId"));
            o.addProperty("provinceName", StartApi.regionName(str(a, "provinceId")));
            o.addProperty("cityName", StartApi.regionName(str(a, "cityId")));
            o.addProperty("areaName", StartApi.regionName(str(a, "areaId")));
            return obj("deliveryAddress", o);
        });
        on("probation/updateDeliveryAddress", r -> {
            JsonObject u = r.login();
            String name = urlDecode(r.need("deliveryName")), mobile = r.need("mobilePhone");
            if (!mobile.matches("1\\d{10}")) throw refuse("手机号格式不正确");
            for (String k : new String[] {"provinceId", "cityId", "areaId"})
                if (StartApi.regionName(r.need(k)).isEmpty()) throw refuse("地区不存在: " + r.get(k));
            if (u.get("address") == null) award(u, "收货地址");
            u.add("address", obj("deliveryName", name, "mobilePhone", mobile, "provinceId", r.num("provinceId", 0),
                    "cityId", r.num("cityId", 0), "areaId", r.num("areaId", 0),
                    "addressDetail", urlDecode(r.need("addressDetail"))));
            return null;
        });
        on("user/myProbationList", r -> {
            JsonObject u = r.login();
            JsonArray open = new JsonArray(), done = new JsonArray();
            for (JsonObject e : objects(arr(u, "probations")))
                (flag(e, "completed") ? done : open).add(probationInfo(u, e));
            if (open.isEmpty() && done.isEmpty()) return JsonNull.INSTANCE; // no trials: "result":null
            return obj("uncompletion", open, "completion", done);
        });
        on("user/getMyMessages", r -> {
            JsonObject u = r.login();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject m : all("messages")) {
                if (!str(m, "toUserId").equals(str(u, "userId"))) continue;
                JsonObject o = m.deepCopy();
                o.remove("toUserId");
                JsonObject from = find("users", "userId", str(m, "userId"));
                if (from != null) o.add("nickName", from.get("nickName"));
                if (from != null) o.add("headImgUrl", from.get("headImgUrl"));
                mine.add(o);
            }
            mine.sort(Comparator.comparingLong((JsonObject m) -> m.get("creationTime").getAsLong()).reversed());
            return obj("getMyMessages", page(mine, r));
        });
        on("user/authIdentity", r -> {
            JsonObject u = r.login();
            u.addProperty("authIdentityImage", r.need("authIdentityImage"));
            u.addProperty("identityStatus", 1);
            return null;
        });
    }

    private static String phone(StubServer.Req r) {
        String mobile = r.need("mobile");
        if (!mobile.matches("1\\d{10}")) throw refuse("手机号格式不正确");
        return mobile;
    }

    private static String sendCode(String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(mobile, code);
        return code;
    }

    private static JsonObject newUser(String id) {
        JsonObject u = obj("userId", id.matches("\\d{1,9}") ? (Object) Integer.parseInt(id) : id, "account", "", "password", "", "nickName", "", "headImgUrl", "",
                "userType", 0, "identityStatus", 0, "authenticateName", "", "integral", 0, "provinceId", 0, "cityId", 0,
                "birthday", 0, "industryId", 0, "characterIds", new JsonArray(), "probationInfoDone", false,
                "userBindStatus", 0, "couponStatus", 0, "couponLink", str(db, "couponLink"),
                "orders", new JsonArray(), "probations", new JsonArray());
        list("users").add(u);
        return u;
    }

    static JsonObject center(JsonObject u) {
        List<JsonObject> entries = objects(arr(u, "probations"));
        JsonArray infos = new JsonArray();
        for (JsonObject e : entries) if (!flag(e, "completed")) infos.add(probationInfo(u, e));
        List<JsonObject> orders = objects(arr(u, "orders"));
        JsonObject firstOpen = null;
        int open = 0;
        for (JsonObject o : orders)
            if (!flag(o, "completed") && open++ == 0) firstOpen = o;
        int unread = 0;
        for (JsonObject m : all("messages"))
            if (str(m, "toUserId").equals(str(u, "userId")) && !str(m, "read").equals("1")) unread++;
        JsonArray integrals = new JsonArray();
        for (JsonObject rule : all("integralRules")) {
            String what = str(rule, "resourceText");
            boolean available = what.equals("试客信息") ? !flag(u, "probationInfoDone")
                    : what.equals("实名认证") ? num(u, "identityStatus") != 2 : u.get("address") == null;
            JsonObject i = pick(rule, "resourceName", "resourceText", "point");
            i.addProperty("userId", str(u, "userId"));
            i.addProperty("awardTimes", "1");
            i.addProperty("available", available);
            integrals.add(i);
        }
        JsonObject c = pick(u, "userType", "nickName", "identityStatus", "headImgUrl", "integral", "authenticateName",
                "userBindStatus", "couponStatus", "couponLink");
        c.addProperty("reportStatus", String.valueOf(completed(u)));
        c.addProperty("messageNum", unread);
        c.addProperty("probationNum", String.valueOf(entries.size()));
        c.addProperty("likedNum", String.valueOf(likedNum(u)));
        c.addProperty("bindAccountStatus", num(u, "userBindStatus"));
        c.addProperty("myOrder", "");
        c.addProperty("deliveryAddressDetail", addressText(u));
        c.addProperty("endTime", 0);
        c.addProperty("myUncompletionOrderNumber", open);
        c.addProperty("myAllOrderNumber", orders.size());
        c.addProperty("myProductsNumber", products(u, null).size());
        c.addProperty("myProbationNum", entries.size());
        c.add("myProbationInfos", infos);
        if (firstOpen != null)
            c.add("myUncompletionOrders", pick(firstOpen, "productId", "orderStatus", "orderId", "orderDetails",
                    "productPicture", "productName"));
        c.add("userIntegrals", integrals);
        return c;
    }

    /** Adds the points of the integral rule (试客信息, 实名认证, 收货地址) to the user. */
    static void award(JsonObject u, String what) {
        u.addProperty("integral", num(u, "integral") + num(find("integralRules", "resourceText", what), "point"));
    }

    /** One of my trials as the trial lists and my center read it. */
    static JsonObject probationInfo(JsonObject u, JsonObject e) {
        JsonObject t = TrialApi.trial(str(e, "probationId"));
        int apply = num(e, "applyStatus"), report = num(e, "reportStatus");
        boolean done = flag(e, "completed");
        String[] text = done ? new String[] {"已完成", REPORT_TEXT[Math.min(report, 3)]} : APPLY_TEXT[Math.min(apply, 4)];
        JsonObject o = pick(t, "probationId", "coverPicture", "probationName", "probationTitle", "productId", "endTime");
        o.addProperty("reportId", str(e, "reportId"));
        o.addProperty("applyStatus", apply);
        o.addProperty("reportStatus", report);
        o.addProperty("expressName", str(e, "expressName"));
        o.addProperty("expressOrderId", str(e, "expressOrderId"));
        o.addProperty("addressDelivery", addressText(u));
        o.addProperty("identityStatus", num(u, "identityStatus"));
        o.addProperty("applyStatusText", text[0]);
        o.addProperty("applyStatusMsg", text[1]);
        return o;
    }

    static String addressText(JsonObject u) {
        JsonObject a = u.getAsJsonObject("address");
        if (a == null) return "";
        return StartApi.regionName(str(a, "provinceId")) + StartApi.regionName(str(a, "cityId"))
                + StartApi.regionName(str(a, "areaId")) + str(a, "addressDetail");
    }

    private static int completed(JsonObject u) {
        int n = 0;
        for (JsonObject e : objects(arr(u, "probations"))) if (flag(e, "completed")) n++;
        return n;
    }

    /** Likes the user's reports have received. */
    static int likedNum(JsonObject u) {
        int n = 0;
        for (JsonObject rep : all("reports"))
            if (str(rep, "userId").equals(str(u, "userId"))) n += num(rep, "likeNum");
        return n;
    }

    /** The names of the user's characters (tags). */
    static JsonArray labels(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject t : all("tags"))
            if (contains(arr(u, "characterIds"), str(t, "dictionaryItemId"))) out.add(str(t, "dictionaryItemName"));
        return out;
    }

    private static JsonArray products(JsonObject owner, JsonObject viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject p : all("products"))
            if (str(p, "userId").equals(str(owner, "userId"))) out.add(StartApi.product(p, viewer));
        return out;
    }

    /** Adds a message for `to` from `from` (isLike 0 reply, 1 like), unless it is the same user. */
    static void message(JsonObject to, JsonObject from, int isLike, Object... fields) {
        if (to == null || from == null || str(to, "userId").equals(str(from, "userId"))) return;
        JsonObject m = obj(fields);
        m.addProperty("likeId", String.valueOf(nextId("messages", "likeId", 9001)));
        m.addProperty("toUserId", num(to, "userId"));
        m.addProperty("userId", num(from, "userId"));
        m.addProperty("isLike", isLike);
        m.addProperty("read", "0");
        m.addProperty("creationTime", System.currentTimeMillis());
        list("messages").add(m);
    }
}
