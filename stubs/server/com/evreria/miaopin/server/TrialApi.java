// Backend stand-in: a trial's detail, applicants, story and successful users; applying;
// the trial-applicant data form (industries, characters, region, birthday); market product
// details; a shop's warehouse and review; feedback; another user's reports; likes.
package com.evreria.miaopin.server;

import static com.evreria.miaopin.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class TrialApi {
    private TrialApi() {
    }

    static void register() {
        on("probation/getProbationDetail", r -> {
            JsonObject t = trial(r.need("probationId")), u = r.user();
            JsonObject o = pick(t, "probationTitle", "probationPrice", "productId", "shopwebId", "groupId",
                    "probationPicture", "probationName", "publishedTime", "probationDescription", "productDetailUrl",
                    "activityFlow", "activityInstroduction", "probationStatus", "shareLink", "probationAmount");
            o.addProperty("probationLikeNum", num(t, "likeNum"));
            o.addProperty("likeStatus", StartApi.liked(t, u));
            o.addProperty("applyStatus", u != null && entry(u, str(t, "probationId")) != null ? 1 : 0);
            o.addProperty("probationEnd", flag(t, "ended") ? 0 : 1);
            return o;
        });
        on("probation/getProbationUser", r -> {
            JsonObject t = trial(r.need("probationId"));
            JsonArray users = new JsonArray();
            for (JsonObject u : applicants(t))
                users.add(obj("headImgUrl", str(u, "headImgUrl"), "userId", num(u, "userId"),
                        "applyStatus", num(entry(u, str(t, "probationId")), "applyStatus")));
            return obj("probationUserTotal", users.size(), "probationUsers", users);
        });
        on("probation/getProductStory", r -> obj("productStorys", arr(trial(r.need("probationId")), "story")));
        on("user/completedProbationUsers", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement id : arr(trial(r.need("probationId")), "successUsers")) {
                JsonObject u = find("users", "userId", id.getAsString());
                if (u == null) continue;
                JsonObject o = pick(u, "userType", "nickName", "identityStatus", "headImgUrl", "integral",
                        "authenticateName", "userId");
                o.addProperty("probationNum", arr(u, "probations").size());
                o.addProperty("likedNum", UserApi.likedNum(u));
                o.addProperty("reportStatus", reportsOf(u).size());
                out.add(o);
            }
            return obj("completedProbationUserList", out);
        });
        on("user/applyQualification", r -> {
            JsonObject u = r.login(), t = trial(r.need("probationId"));
            JsonObject refused = check(u, t);
            return refused != null ? refused : applyResult(4, "确认申请",
                    "申请将消耗" + num(t, "point") + "妙豆，确认申请吗？");
        });
        on("user/applyProbation", r -> {
            JsonObject u = r.login(), t = trial(r.need("probationId"));
            JsonObject refused = check(u, t);
            if (refused != null) return refused;
            u.addProperty("integral", num(u, "integral") - num(t, "point"));
            arr(u, "probations").add(obj("probationId", str(t, "probationId"), "applyStatus", 0, "reportStatus", 0,
                    "completed", false));
            return applyResult(5, "申请成功", "申请已提交，请等待审核结果");
        });
        on("user/probationUserInfo", r -> {
            JsonObject u = r.login();
            JsonObject industry = find("industries", "industryId", str(u, "industryId"));
            return obj("birthday", num(u, "birthday"),
                    "address", obj("provinceId", num(u, "provinceId"), "cityId", num(u, "cityId"),
                            "provinceName", StartApi.regionName(str(u, "provinceId")),
                            "cityName", StartApi.regionName(str(u, "cityId"))),
                    "userCareer", obj("industryId", num(u, "industryId"), "industryName", str(industry, "industryName")));
        });
        on("user/getIndustrys", r -> obj("industryList", list("industries")));
        on("user/getUserCharacters", r -> {
            JsonObject u = r.user();
            JsonArray items = new JsonArray();
            for (JsonObject tag : all("tags")) {
                JsonObject o = tag.deepCopy();
                o.addProperty("isSelected", u != null && contains(arr(u, "characterIds"), str(tag, "dictionaryItemId")) ? "1" : "0");
                items.add(o);
            }
            return obj("allItems", items);
        });
        on("user/authProbationUser", r -> {
            JsonObject u = r.login();
            if (StartApi.regionName(r.get("provinceId")).isEmpty() || StartApi.regionName(r.get("cityId")).isEmpty())
                throw refuse("请选择所在地区");
            int birthday = r.num("birthday", 0);
            if (birthday < 1900 || birthday > 2100) throw refuse("请选择出生年份");
            if (find("industries", "industryId", r.get("industryId")) == null) throw refuse("请选择职业");
            u.addProperty("provinceId", r.num("provinceId", 0));
            u.addProperty("cityId", r.num("cityId", 0));
            u.addProperty("birthday", birthday);
            u.addProperty("industryId", r.num("industryId", 0));
            if (r.arrays.containsKey("dictionaryItemIds")) setCharacters(u, r.arrays.get("dictionaryItemIds"));
            if (!flag(u, "probationInfoDone")) {
                u.addProperty("probationInfoDone", true);
                UserApi.award(u, "试客信息");
            }
            return null;
        });
        on("market/getMarketProductDetails", r -> {
            JsonObject p = need("products", "productId", r.need("productId"), "商品");
            JsonObject o = StartApi.product(p, r.user());
            o.addProperty("interceptLink", str(p, "productLink"));
            return o;
        });
        on("user/warehouseProducts", r -> {
            String shop = r.need("shopwebId");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject w : all("warehouse")) if (str(w, "shopwebId").equals(shop)) items.add(w);
            JsonArray page = page(items, r);
            // a page past the end has no result object: PHP's empty array, []
            return page.size() == 0 && r.num("pageNo", 1) > 1 ? new JsonArray() : obj("warehouseProducts", page);
        });
        on("user/commitProductCheck", r -> {
            String id = r.need("productId"), shop = r.need("shopwebId");
            JsonObject w = null;
            for (JsonObject o : all("warehouse"))
                if (str(o, "productId").equals(id) && str(o, "shopwebId").equals(shop)) w = o;
            if (w == null) throw refuse("商品不存在");
            if (num(w, "reviewStatus") == 2) throw refuse("该商品已在审核中");
            if (num(w, "reviewStatus") == 3) throw refuse("该商品已通过审核");
            w.addProperty("reviewStatus", 2);
            w.addProperty("losePassReason", "");
            return new Raw(obj("msg", "提交成功，等待审核"));
        });
        on("system/addFeedbook", r -> {
            String text = r.get("feedbookText").trim();
            if (text.isEmpty()) throw refuse("请填写反馈内容");
            list("feedbacks").add(obj("userId", r.get("userId"), "userMobile", r.get("userMobile"), "userQq",
                    r.get("userQq"), "feedbookText", text, "feedbookPicture", r.get("feedbookPicture")));
            return null;
        });
        on("user/hisProbationList", r -> {
            JsonObject u = need("users", "userId", r.need("hisUserId"), "用户");
            JsonArray out = new JsonArray();
            for (JsonObject rep : reportsOf(u))
                out.add(obj("reportTitle", str(rep, "reportTitle"), "coverPicture", str(rep, "coverPicture"),
                        "probationid", str(rep, "probationId"), "reportId", str(rep, "reportId"),
                        "probationName", str(find("trials", "probationId", str(rep, "probationId")), "probationName"),
                        "userId", num(u, "userId")));
            return obj("hisProbationList", out);
        });
        on("user/addLikes", r -> {
            JsonObject u = r.login(), target = likeTarget(r);
            String type = r.get("likeObjectType"), count = type.equals("10") ? "likeNumber" : "likeNum";
            if (contains(arr(target, "likedBy"), str(u, "userId"))) throw refuse("你已经赞过了");
            arr(target, "likedBy").add(str(u, "userId"));
            target.addProperty(count, num(target, count) + 1);
            if (type.equals("9"))
                UserApi.message(find("users", "userId", str(target, "userId")), u, 1, "likeObjectType", "9",
                        "likeObjectId", str(target, "reportId"), "likeContent", str(target, "reportTitle"),
                        "reportId", str(target, "reportId"));
            if (type.equals("7"))
                UserApi.message(find("users", "userId", str(target, "userId")), u, 1, "likeObjectType", "7",
                        "likeObjectId", str(target, "reportCommentId"), "likeContent", str(target, "commentContent"),
                        "reportId", str(target, "reportId"), "reportContentType", str(target, "reportContentType"),
                        "reportCommentId", str(target, "reportCommentId"), "targetUserId", str(target, "userId"));
            return new Raw(obj("msg", "点赞成功"));
        });
        on("user/removeLikes", r -> {
            JsonObject u = r.login(), target = likeTarget(r);
            String count = r.get("likeObjectType").equals("10") ? "likeNumber" : "likeNum";
            if (!contains(arr(target, "likedBy"), str(u, "userId"))) throw refuse("你还没有赞过");
            remove(arr(target, "likedBy"), str(u, "userId"));
            target.addProperty(count, Math.max(0, num(target, count) - 1));
            return null;
        });
    }

    static JsonObject trial(String id) {
        return need("trials", "probationId", id, "试用");
    }

    /** The user's own record of a trial (applied, shipped, reported...), or null. */
    static JsonObject entry(JsonObject u, String probationId) {
        for (JsonObject e : objects(arr(u, "probations"))) if (str(e, "probationId").equals(probationId)) return e;
        return null;
    }

    /** The users who applied for the trial. */
    static List<JsonObject> applicants(JsonObject t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : all("users")) if (entry(u, str(t, "probationId")) != null) out.add(u);
        return out;
    }

    static List<JsonObject> reportsOf(JsonObject u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rep : all("reports")) if (str(rep, "userId").equals(str(u, "userId"))) out.add(rep);
        return out;
    }

    /** Why the user may not apply for the trial (an applyResult), or null if they may. */
    private static JsonObject check(JsonObject u, JsonObject t) {
        int point = num(t, "point"), integral = num(u, "integral");
        if (flag(t, "ended")) return applyResult(5, "申请已结束", "该试用已结束申请");
        if (entry(u, str(t, "probationId")) != null) return applyResult(5, "已申请", "你已经申请过该试用，请等待审核结果");
        if (!flag(u, "probationInfoDone")) return applyResult(2, "完善试客信息", "申请试用前请先完善试客信息");
        if (str(t, "qualificationType").equals("1") && num(u, "userType") != 1)
            return applyResult(1, "达人专享", "该试用仅限试用达人申请");
        if (integral < point) return applyResult(0, "妙豆不足", "申请需要" + point + "妙豆，你现在有" + integral + "妙豆");
        return null;
    }

    private static JsonObject applyResult(int status, String title, String content) {
        return obj("applyResult", obj("resultStatus", status, "resultTitle", title, "resultContent", content));
    }

    private static void setCharacters(JsonObject u, JsonArray ids) {
        JsonArray kept = new JsonArray();
        for (JsonElement id : ids)
            if (find("tags", "dictionaryItemId", id.getAsString()) != null) kept.add(id.getAsString());
        u.add("characterIds", kept);
    }

    private static JsonObject likeTarget(StubServer.Req r) {
        String id = r.need("likeObjectId");
        switch (r.need("likeObjectType")) {
            case "7": return need("comments", "reportCommentId", id, "评论");
            case "8": return need("trials", "probationId", id, "试用");
            case "9": return need("reports", "reportId", id, "报告");
            case "10": return need("products", "productId", id, "商品");
            default: throw refuse("不支持的点赞类型: " + r.get("likeObjectType"));
        }
    }
}
