// Backend stand-in: the start screens' methods (featured trials, trial and market lists,
// regions, version check, banners, web-login lookup, push binding, logout).
package com.evreria.miaopin.server;

import static com.evreria.miaopin.server.StubServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class StartApi {
    private StartApi() {
    }

    static void register() {
        on("probation/getBetterProducts", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : all("trials")) {
                if (!flag(t, "featured")) continue;
                JsonArray heads = new JsonArray();
                for (JsonObject u : TrialApi.applicants(t))
                    heads.add(obj("headImage", str(u, "headImgUrl"), "userId", str(u, "userId")));
                JsonObject o = pick(t, "coverPicture", "probationId", "probationTitle", "productId");
                o.add("headImgUrls", heads);
                items.add(o);
            }
            return obj("betterProducts", page(items, r), "banners", list("banners"));
        });
        on("probation/getProbationProducts", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject t : all("trials")) {
                JsonObject o = pick(t, "probationName", "coverPicture", "endTime", "probationId", "productId");
                o.add("probationCondition", GSON.toJsonTree(List.of(obj("qualificationType", str(t, "qualificationType"),
                        "point", str(t, "point"), "probationId", str(t, "probationId")))));
                items.add(o);
            }
            return obj("probaitonList", page(items, r));
        });
        on("market/getMarketProducts", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject p : all("products")) items.add(product(p, r.user()));
            return obj("products", page(items, r));
        });
        on("user/getRegionNodes", r -> obj("regions", list("regions")));
        on("system/getCurrentVersion", r -> {
            JsonObject v = db.getAsJsonObject("version");
            if (!newVersion || v == null || num(v, "versionNumber") <= r.num("versionNumber", 0))
                return obj("downloadUrl", "");
            return v;
        });
        on("user/getOldUserInfo", r -> {
            JsonObject u = r.user();
            if (u == null)
                return obj("userId", "0", "nickName", "", "password", md5("h5" + r.get("userId")), "headImgUrl", "");
            u.addProperty("clientId", r.get("clientId"));
            return obj("userId", str(u, "userId"), "nickName", str(u, "nickName"),
                    "password", md5(str(u, "password")), "headImgUrl", str(u, "headImgUrl"));
        });
        on("user/updateMsgCenterRead", r -> {
            String id = r.need("messageCenterId");
            for (JsonObject m : all("messages")) {
                JsonObject c = m.getAsJsonObject("messageCenter");
                if (c != null && id.equals(str(c, "messageCenterId"))) {
                    c.addProperty("unread", 0);
                    m.addProperty("read", "1");
                }
            }
            return null;
        });
        on("user/updateUserPush", r -> {
            r.need("clientId");
            if (r.user() != null) r.user().addProperty("clientId", r.get("clientId"));
            return null;
        });
        on("user/logout", r -> {
            if (r.user() != null) r.user().remove("clientId");
            return null;
        });
    }

    /** A market product as the lists and the user pages read it, with the viewer's like state. */
    static JsonObject product(JsonObject p, JsonObject viewer) {
        JsonObject o = pick(p, "productId", "productName", "productDescription", "productPrice", "productAddress",
                "productPicture", "productLink", "shopName", "sealPicture", "cityName", "shopwebId", "userId",
                "activityProduct", "distributionMode", "likeNumber");
        JsonObject owner = find("users", "userId", str(p, "userId"));
        o.addProperty("shopkeeperHeadImage", str(owner, "headImgUrl"));
        o.addProperty("shopImage", str(owner, "headImgUrl"));
        o.addProperty("likeStatus", liked(p, viewer));
        return o;
    }

    static int liked(JsonObject thing, JsonObject viewer) {
        return viewer != null && contains(arr(thing, "likedBy"), str(viewer, "userId")) ? 1 : 0;
    }

    /** The name of a region id anywhere in the tree, or "". */
    static String regionName(String id) {
        return regionName(list("regions"), id);
    }

    private static String regionName(JsonArray nodes, String id) {
        if (nodes == null) return "";
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "id").equals(id)) return str(n, "alias");
            String sub = regionName(n.getAsJsonArray("nodes"), id);
            if (!sub.isEmpty()) return sub;
        }
        return "";
    }
}
