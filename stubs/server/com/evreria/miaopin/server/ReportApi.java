// Backend stand-in: a trial's report list, a report's detail, comments, publishing a report,
// message read marks, and the shop owner's bound shop account and products on sale.
package com.evreria.miaopin.server;

import static com.evreria.miaopin.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ReportApi {
    private ReportApi() {
    }

    static void register() {
        on("report/getProbationReportList", r -> {
            JsonObject t = TrialApi.trial(r.need("probationId"));
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject rep : all("reports"))
                if (str(rep, "probationId").equals(str(t, "probationId"))) items.add(reportItem(rep));
            Collections.reverse(items);
            JsonObject detail = pick(t, "probationName", "coverPicture", "shareLink", "shopwebId", "groupId",
                    "productDetailUrl", "productId", "probationId");
            JsonArray pics = arr(t, "probationPicture");
            detail.addProperty("probationPicture", pics.size() > 0 ? pics.get(0).getAsString() : str(t, "coverPicture"));
            detail.addProperty("probationIntroduction", str(t, "probationDescription"));
            detail.addProperty("probationLikeNum", num(t, "likeNum"));
            detail.addProperty("likesStatus", StartApi.liked(t, r.user()));
            return obj("probationReports", page(items, r), "productStory", arr(t, "story"), "betterProductDetail", detail);
        });
        on("report/getProationReportDetail", r -> {
            JsonObject rep = need("reports", "reportId", r.need("reportId"), "报告");
            JsonObject t = find("trials", "probationId", str(rep, "probationId"));
            JsonObject author = find("users", "userId", str(rep, "userId"));
            JsonObject o = pick(rep, "userId", "probationId", "coverPicture", "reportTitle", "score", "shareLink");
            o.addProperty("productId", str(t, "productId"));
            o.addProperty("groupId", str(t, "groupId"));
            o.addProperty("probationDescription", str(t, "probationDescription"));
            o.addProperty("likesStatus", StartApi.liked(rep, r.user()));
            o.addProperty("reportLikeNum", num(rep, "likeNum"));
            JsonArray tags = new JsonArray();
            for (JsonObject tag : all("tags"))
                if (author != null && contains(arr(author, "characterIds"), str(tag, "dictionaryItemId")))
                    tags.add(obj("dictionaryItemName", str(tag, "dictionaryItemName"),
                            "dictionaryItemId", str(tag, "dictionaryItemId"), "isSelected", "1"));
            o.add("probationUserInfo", obj("nickName", str(author, "nickName"), "userHeadImage", str(author, "headImgUrl"),
                    "commentedNum", String.valueOf(comments(rep, "1").size()),
                    "identityStatus", str(author, "identityStatus"), "authenticateName", str(author, "authenticateName"),
                    "userType", num(author, "userType"), "userTags", tags));
            JsonArray details = new JsonArray();
            details.add(obj("reportContentType", "1", "score", "0", "commentNum", String.valueOf(comments(rep, "1").size()),
                    "reportContent", new JsonArray()));
            for (JsonObject c : objects(arr(rep, "contents"))) {
                String type = str(c, "reportContentType");
                JsonArray items = new JsonArray();
                int i = 0;
                for (JsonObject it : objects(arr(c, "items"))) {
                    JsonObject o2 = pick(it, "isText", "reportText", "reportPicture", "sortWeight");
                    o2.addProperty("reportContentType", type);
                    o2.addProperty("reportId", str(rep, "reportId"));
                    o2.addProperty("score", str(c, "score"));
                    o2.addProperty("probationReportPictureId", str(rep, "reportId") + "0" + type + i);
                    o2.addProperty("probationReportTextId", str(rep, "reportId") + "1" + type + i++);
                    items.add(o2);
                }
                details.add(obj("reportContentType", type, "score", str(c, "score"),
                        "commentNum", String.valueOf(comments(rep, type).size()), "reportContent", items));
            }
            o.add("reportContentDetail", details);
            return o;
        });
        on("report/getCommentList", r -> {
            JsonObject rep = need("reports", "reportId", r.need("reportId"), "报告");
            JsonObject viewer = r.user();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject c : comments(rep, r.get("reportContentType"))) {
                JsonObject u = find("users", "userId", str(c, "userId"));
                JsonObject o = pick(c, "commentContent", "userId", "likeNum", "parentCommentId", "reportCommentId",
                        "replyUserId", "reportContentType");
                o.addProperty("headImgUrl", str(u, "headImgUrl"));
                o.addProperty("nickName", str(u, "nickName"));
                o.addProperty("authenticateName", str(u, "authenticateName"));
                o.addProperty("likeStatus", String.valueOf(StartApi.liked(c, viewer)));
                o.addProperty("replyNickName", str(find("users", "userId", str(c, "replyUserId")), "nickName"));
                items.add(o);
            }
            Collections.reverse(items);
            JsonArray page = page(items, r);
            // a page without comments comes back as null, which the app's list reads as the end
            return obj("commentList", page.size() == 0 ? null : page);
        });
        on("report/addComment", r -> {
            JsonObject u = r.login();
            JsonObject rep = need("reports", "reportId", r.need("reportId"), "报告");
            String text = r.get("commentContent").trim();
            if (text.isEmpty()) throw refuse("评论内容不能为空");
            String type = r.get("reportContentType").isEmpty() ? "1" : r.get("reportContentType");
            String parent = r.get("parentCommentId").isEmpty() ? "0" : r.get("parentCommentId");
            if (!parent.equals("0")) need("comments", "reportCommentId", parent, "回复的评论");
            String target = r.get("targetUserId").isEmpty() || r.get("targetUserId").equals("null")
                    ? str(rep, "userId") : r.get("targetUserId");
            String id = String.valueOf(nextId("comments", "reportCommentId", 6001));
            list("comments").add(obj("reportCommentId", Integer.parseInt(id), "reportId", num(rep, "reportId"),
                    "reportContentType", type, "userId", num(u, "userId"), "commentContent", text,
                    "parentCommentId", parent, "replyUserId", parent.equals("0") ? "0" : target,
                    "likeNum", 0, "likedBy", new JsonArray()));
            UserApi.message(find("users", "userId", target), u, 0, "commentContent", text,
                    "reportId", str(rep, "reportId"), "reportContentType", type, "reportCommentId", id,
                    "targetUserId", target);
            return "评论成功";
        });
        on("report/uploadGeneralTemplate", r -> {
            JsonObject u = r.login();
            JsonObject data;
            try {
                data = JsonParser.parseString(r.need("data")).getAsJsonObject();
            } catch (RuntimeException e) {
                if (e instanceof Refused) throw e;
                throw refuse("报告数据格式错误");
            }
            JsonObject t = TrialApi.trial(str(data, "probationId"));
            String title = str(data, "reportTitle").trim();
            if (title.isEmpty()) throw refuse("请填写报告标题");
            JsonArray contents = new JsonArray();
            String description = "";
            for (JsonObject d : objects(data.getAsJsonArray("probationReportDetail"))) {
                String type = str(d, "reportContentType");
                if (!type.matches("\\d+")) continue;
                JsonArray items = new JsonArray();
                for (JsonObject it : objects(d.getAsJsonArray("reportDetail"))) {
                    items.add(pick(it, "isText", "reportText", "reportPicture", "sortWeight"));
                    if (description.isEmpty() && type.equals("2")) description = str(it, "reportText");
                }
                contents.add(obj("reportContentType", type, "score", numeric(str(d, "score")), "items", items));
            }
            int id = nextId("reports", "reportId", 3001);
            String share = BASE + "/h5/report/" + id;
            list("reports").add(obj("reportId", id, "probationId", str(t, "probationId"), "userId", num(u, "userId"),
                    "reportTitle", title, "reportDescription", description,
                    "coverPicture", str(data, "coverPicture").isEmpty() ? str(t, "coverPicture") : str(data, "coverPicture"),
                    "score", numeric(str(data, "totalScore")), "likeNum", 0, "likedBy", new JsonArray(),
                    "shareLink", share, "contents", contents));
            JsonObject e = TrialApi.entry(u, str(t, "probationId"));
            if (e == null) arr(u, "probations").add(e = obj("probationId", str(t, "probationId"), "applyStatus", 4));
            e.addProperty("completed", true);
            e.addProperty("reportStatus", 2);
            e.addProperty("reportId", String.valueOf(id));
            return obj("resultStatus", "2", "resultString", "发布成功", "shareLink", share);
        });
        on("user/updateLikesRead", r -> markRead("likeId", r.need("likeId")));
        on("report/updateCommentRead", r -> markRead("reportCommentId", r.need("reportCommentId")));
        on("user/bindJinyuanbaoAccount", r -> {
            JsonObject u = r.login();
            String account = r.get("account").trim(), password = r.get("password");
            if (account.isEmpty() || password.isEmpty()) return bindResult(1, "请输入账号和密码");
            JsonObject shop = find("shops", "account", account);
            if (shop == null) return bindResult(2, "店铺账号不存在");
            if (!password.equals(str(shop, "password"))) return bindResult(3, "店铺账号或密码错误");
            if (!str(shop, "boundUserId").isEmpty() && !str(shop, "boundUserId").equals(str(u, "userId")))
                return bindResult(4, "该店铺账号已被其他用户绑定");
            shop.addProperty("boundUserId", str(u, "userId"));
            u.addProperty("userBindStatus", 1);
            return bindResult(5, "绑定成功");
        });
        on("user/cancelBindJinyuanbaoAccount", r -> {
            JsonObject u = r.login(), shop = find("shops", "account", r.need("account"));
            if (shop == null || !str(shop, "boundUserId").equals(str(u, "userId"))) throw refuse("未绑定该店铺账号");
            shop.addProperty("boundUserId", "");
            u.addProperty("userBindStatus", 0);
            return new Raw(obj("msg", "解绑成功"));
        });
        on("user/shop", r -> {
            JsonObject shop = shopOf(r.login());
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : all("products"))
                if (str(p, "shopwebId").equals(str(shop, "shopwebId")))
                    items.add(pick(p, "productId", "productDescription", "productName", "distributionMode",
                            "productPendingSellTime", "productLink", "productPicture", "productSellTime",
                            "productReviewId", "productPrice"));
            JsonArray onSale = page(items, r);
            // a page past the end has no result object: PHP's empty array, []
            if (onSale.size() == 0 && r.num("pageNo", 1) > 1) return new JsonArray();
            JsonObject info = pick(shop, "shopImage", "account", "companyId", "shopName");
            info.addProperty("shopwebId", str(shop, "shopwebId"));
            return obj("shopInfo", info, "sellingProducts", onSale, "onSellProducts", onSale);
        });
        on("user/cancelSell", r -> {
            JsonObject shop = shopOf(r.login());
            String id = r.need("productReviewId");
            JsonArray products = list("products");
            for (int i = 0; i < products.size(); i++) {
                JsonObject p = products.get(i).getAsJsonObject();
                if (str(p, "productReviewId").equals(id) && str(p, "shopwebId").equals(str(shop, "shopwebId"))) {
                    products.remove(i);
                    return new Raw(obj("msg", "下架成功"));
                }
            }
            throw refuse("商品不存在");
        });
    }

    private static JsonObject reportItem(JsonObject rep) {
        JsonObject u = find("users", "userId", str(rep, "userId"));
        JsonObject o = pick(rep, "coverPicture", "reportTitle", "reportDescription", "userId", "reportId", "probationId");
        o.addProperty("nickName", str(u, "nickName"));
        o.addProperty("userHeadImage", str(u, "headImgUrl"));
        o.addProperty("authenticateName", str(u, "authenticateName"));
        o.addProperty("replyNum", String.valueOf(comments(rep, "").size()));
        o.addProperty("likeNum", str(rep, "likeNum"));
        return o;
    }

    /** The report's comments of one content type ("" = all), oldest first. */
    private static List<JsonObject> comments(JsonObject rep, String type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : all("comments"))
            if (str(c, "reportId").equals(str(rep, "reportId")) && (type.isEmpty() || str(c, "reportContentType").equals(type)))
                out.add(c);
        return out;
    }

    private static String numeric(String s) {
        try {
            Float.parseFloat(s);
            return s;
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    private static Object markRead(String key, String id) {
        for (JsonObject m : all("messages")) if (str(m, key).equals(id)) m.addProperty("read", "1");
        return null;
    }

    private static JsonObject bindResult(int status, String text) {
        return obj("resultStatus", status, "resultString", text);
    }

    private static JsonObject shopOf(JsonObject u) {
        for (JsonObject s : all("shops")) if (str(s, "boundUserId").equals(str(u, "userId"))) return s;
        throw refuse("尚未绑定店铺账号");
    }
}
