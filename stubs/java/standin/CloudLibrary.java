/*
 * Part of the stand-in for the cloud server the app talks to (see CloudServer): the model library (types,
 * models and their files, collections, topics, rankings, uploads, manufacturer picks) and print history.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.CloudServer.fail;
import static standin.CloudServer.obj;
import static standin.CloudServer.ok;
import static standin.CloudServer.page;

final class CloudLibrary {

    private static final String PASSED = "PASSED";

    private final CloudServer cloud;
    private final JSONArray types;
    private final List<JSONObject> models;
    private final List<JSONObject> features;
    /** userId → collected model ids, oldest first. */
    private final Map<String, Set<String>> collections = new HashMap<>();
    private final List<JSONObject> history;
    private int nextHistoryId;

    CloudLibrary(CloudServer cloud) throws JSONException {
        this.cloud = cloud;
        types = cloud.seed.getJSONArray("modelTypes");
        models = CloudServer.objects(cloud.seed.getJSONArray("models"));
        features = CloudServer.objects(cloud.seed.getJSONArray("features"));
        JSONObject seeded = cloud.seed.getJSONObject("collections");
        for (String userId : CloudServer.keys(seeded)) {
            JSONArray ids = seeded.getJSONArray(userId);
            for (int i = 0; i < ids.length(); i++) {
                collected(userId).add(ids.getString(i));
            }
        }
        history = CloudServer.objects(cloud.seed.getJSONArray("printHistory"));
        for (JSONObject row : history) {
            nextHistoryId = Math.max(nextHistoryId, Integer.parseInt(row.getString("printHistoryId")));
        }
    }

    Set<String> collected(String userId) {
        Set<String> ids = collections.get(userId);
        if (ids == null) {
            ids = new LinkedHashSet<>();
            collections.put(userId, ids);
        }
        return ids;
    }

    private int collectionCount(String modelId) {
        int count = 0;
        for (Set<String> ids : collections.values()) {
            count += ids.contains(modelId) ? 1 : 0;
        }
        return count;
    }

    private JSONObject model(String modelId) {
        for (JSONObject model : models) {
            if (model.optString("id").equals(modelId)) {
                return model;
            }
        }
        return null;
    }

    /** The model file with this id, with its model under "model", or null. */
    JSONObject modelFile(String fileId) throws JSONException {
        for (JSONObject model : models) {
            for (JSONObject file : CloudServer.objects(model.getJSONArray("files"))) {
                if (file.getString("id").equals(fileId)) {
                    return CloudServer.copy(file).put("model", model);
                }
            }
        }
        return null;
    }

    static String filePath(JSONObject file) throws JSONException {
        return "/files/models/" + file.getString("id") + "/" + file.getString("fileName");
    }

    /** A model file's content by its path; each download counts for its model. */
    byte[] downloadModelFile(String path) {
        try {
            for (JSONObject model : models) {
                for (JSONObject file : CloudServer.objects(model.getJSONArray("files"))) {
                    if (filePath(file).equals(path)) {
                        model.put("downloadCount", model.getInt("downloadCount") + 1);
                        return cloud.files.get("/files/" + file.getString("blob"));
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A model as the lists show it, isCollected for the asking user. */
    private JSONObject row(JSONObject model, String userId) throws JSONException {
        JSONObject owner = cloud.accounts.find(model.getString("userId"));
        String id = model.getString("id");
        return obj("id", id, "name", model.getString("name"), "smallImagePath", model.getString("image"),
                "collectionCount", collectionCount(id), "downloadCount", model.getInt("downloadCount"),
                "description", model.getString("description"), "isCollected", collected(userId).contains(id),
                "createTime", model.getString("createTime"), "modelStatus", model.getString("modelStatus"),
                "userId", model.getString("userId"), "username", owner == null ? "" : owner.getString("username"),
                "userAvatar", owner == null ? "" : owner.optString("smallAvator"));
    }

    private List<JSONObject> rows(List<JSONObject> list, String userId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject model : list) {
            rows.add(row(model, userId));
        }
        return rows;
    }

    private List<JSONObject> passed() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : models) {
            if (PASSED.equals(model.optString("modelStatus"))) {
                list.add(model);
            }
        }
        return list;
    }

    /** orderType latest (default), atmostcollected or atmostdownload. */
    private void order(List<JSONObject> list, String orderType) {
        Comparator<JSONObject> latest = Comparator.comparing(model -> model.optString("createTime"));
        if (orderType.equals("atmostcollected")) {
            list.sort(Comparator.<JSONObject>comparingInt(model -> collectionCount(model.optString("id"))).reversed()
                    .thenComparing(latest.reversed()));
        } else if (orderType.equals("atmostdownload")) {
            list.sort(Comparator.<JSONObject>comparingInt(model -> model.optInt("downloadCount")).reversed()
                    .thenComparing(latest.reversed()));
        } else {
            list.sort(latest.reversed());
        }
    }

    /** The parent of a second-level type, or the type itself when it is first-level; "" when unknown. */
    private String parentType(String typeId) throws JSONException {
        for (JSONObject parent : CloudServer.objects(types)) {
            if (parent.getString("id").equals(typeId)) {
                return typeId;
            }
            for (JSONObject child : CloudServer.objects(parent.getJSONArray("children"))) {
                if (child.getString("id").equals(typeId)) {
                    return parent.getString("id");
                }
            }
        }
        return "";
    }

    /** A model is of type t when t is its own (second-level) type or that type's parent. */
    private boolean ofType(JSONObject model, String typeId) throws JSONException {
        return typeId.isEmpty() || model.getString("typeId").equals(typeId) || parentType(model.getString("typeId")).equals(typeId);
    }

    JSONObject listRecommendModels(CloudServer.Request request) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : passed()) {
            if (model.optBoolean("recommend")) {
                list.add(model);
            }
        }
        order(list, "atmostdownload");
        return ok("").put("total", list.size()).put("rows", new JSONArray(rows(list, request.get("userId"))));
    }

    /** The latest topic and the four users with the most published models. */
    JSONObject listLatestFeatureAndModelStars(CloudServer.Request request) throws JSONException {
        List<JSONObject> sorted = new ArrayList<>(features);
        sorted.sort(Comparator.comparing((JSONObject feature) -> feature.optString("createTime")).reversed());
        JSONArray stars = new JSONArray();
        for (JSONObject star : stars()) {
            if (stars.length() < 4) {
                stars.put(star);
            }
        }
        return ok("").put("featureInfo", sorted.isEmpty() ? new JSONObject() : feature(sorted.get(0))).put("modelStars", stars);
    }

    JSONObject listModelLibrary(CloudServer.Request request) throws JSONException {
        return ok("").put("rows", obj("modelTypes", types));
    }

    /** Published models, filtered by firstModelTypeId or secondModelTypeId, ordered by orderType, paged. */
    JSONObject listModels(CloudServer.Request request) throws JSONException {
        String typeId = request.get("secondModelTypeId").isEmpty() ? request.get("firstModelTypeId") : request.get("secondModelTypeId");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : passed()) {
            if (ofType(model, typeId)) {
                list.add(model);
            }
        }
        order(list, request.get("orderType"));
        return page(request, rows(list, request.get("userId")));
    }

    /** One model with its images and files; every view counts as a read. */
    JSONObject listModelDetails(CloudServer.Request request) throws JSONException {
        JSONObject model = model(request.get("modelId"));
        if (model == null) {
            return fail(request.text("模型不存在", "No such model")).put("rows", new JSONObject());
        }
        model.put("readCount", model.getInt("readCount") + 1);
        JSONObject details = row(model, request.get("userId"));
        details.put("uploadTime", model.getString("createTime")).put("readCount", model.getInt("readCount"));
        details.put("modelImages", new JSONArray().put(obj("bigPath", model.getString("image"))));
        JSONArray files = new JSONArray();
        for (JSONObject file : CloudServer.objects(model.getJSONArray("files"))) {
            String name = file.getString("fileName");
            byte[] content = cloud.files.get("/files/" + file.getString("blob"));
            files.put(obj("id", file.getString("id"), "fileName", name,
                    "fileExt", name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US),
                    "fileSize", size(content == null ? 0 : content.length), "path", filePath(file)));
        }
        details.put("modelFiles", files);
        return ok("").put("rows", details);
    }

    private static String size(int bytes) {
        return bytes < 1024 ? bytes + "B" : String.format(Locale.US, "%.1fKB", bytes / 1024.0);
    }

    /** userId and modelId: collects the model, or uncollects it when already collected. */
    JSONObject operateCollection(CloudServer.Request request) throws JSONException {
        String userId = request.get("userId");
        String modelId = request.get("modelId");
        if (cloud.accounts.find(userId) == null || model(modelId) == null) {
            return fail(request.text("操作失败", "Operation failed"));
        }
        Set<String> ids = collected(userId);
        if (ids.remove(modelId)) {
            return ok(request.text("已取消收藏", "Removed from your collection"));
        }
        ids.add(modelId);
        return ok(request.text("收藏成功", "Collected"));
    }

    /** Published models whose name contains modelName (any case). */
    JSONObject listSearchResult(CloudServer.Request request) throws JSONException {
        String name = request.get("modelName").toLowerCase(Locale.ROOT);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : passed()) {
            if (model.getString("name").toLowerCase(Locale.ROOT).contains(name)) {
                list.add(model);
            }
        }
        order(list, "latest");
        return page(request, rows(list, request.get("userId")));
    }

    private List<JSONObject> featureModels(JSONObject feature) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = feature.getJSONArray("modelIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject model = model(ids.getString(i));
            if (model != null && PASSED.equals(model.optString("modelStatus"))) {
                list.add(model);
            }
        }
        return list;
    }

    private JSONObject feature(JSONObject feature) throws JSONException {
        return obj("createTime", feature.getString("createTime"), "id", feature.getString("id"),
                "image", feature.getString("image"), "intro", feature.getString("intro"),
                "modelsCount", featureModels(feature).size(), "name", feature.getString("name"));
    }

    /** Topics, orderType latest or modelCount, paged. */
    JSONObject listFeatures(CloudServer.Request request) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject feature : features) {
            list.add(feature(feature));
        }
        if (request.get("orderType").equals("modelCount")) {
            list.sort(Comparator.comparingInt((JSONObject feature) -> feature.optInt("modelsCount")).reversed());
        } else {
            list.sort(Comparator.comparing((JSONObject feature) -> feature.optString("createTime")).reversed());
        }
        return page(request, list);
    }

    JSONObject listModelsByFeature(CloudServer.Request request) throws JSONException {
        for (JSONObject feature : features) {
            if (feature.getString("id").equals(request.get("featureId"))) {
                List<JSONObject> list = featureModels(feature);
                order(list, request.get("orderType"));
                return page(request, rows(list, request.get("userId")));
            }
        }
        return fail(request.text("专题不存在", "No such topic"));
    }

    /** Published models that the makers of the user's bound printers recommend. */
    JSONObject listManufacturerRecommendModels(CloudServer.Request request) throws JSONException {
        Set<String> makers = cloud.printers.manufacturersOf(request.get("userId"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : passed()) {
            JSONArray by = model.getJSONArray("manufacturers");
            for (int i = 0; i < by.length(); i++) {
                if (makers.contains(by.getString(i))) {
                    list.add(model);
                    break;
                }
            }
        }
        order(list, request.get("orderType"));
        return page(request, rows(list, request.get("userId")));
    }

    /** Users with published models, most first; count is their number of published models. */
    private List<JSONObject> stars() throws JSONException {
        List<JSONObject> stars = new ArrayList<>();
        for (JSONObject user : cloud.accounts.users) {
            int count = 0;
            for (JSONObject model : passed()) {
                count += model.getString("userId").equals(user.getString("id")) ? 1 : 0;
            }
            if (count > 0) {
                // an unset nickname is the empty string, as for every unset text field
                stars.add(obj("id", user.getString("id"), "username", user.getString("username"),
                        "cnName", user.optString("cnName"), "gender", user.optString("gender"),
                        "smallAvator", user.optString("smallAvator"), "bigAvator", user.optString("bigAvator"), "count", count));
            }
        }
        stars.sort(Comparator.comparingInt((JSONObject star) -> star.optInt("count")).reversed());
        return stars;
    }

    JSONObject listModelsStars(CloudServer.Request request) throws JSONException {
        return page(request, stars());
    }

    JSONObject listOtherUsersUploadedModels(CloudServer.Request request) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : passed()) {
            if (model.getString("userId").equals(request.get("otherUserId"))) {
                list.add(model);
            }
        }
        order(list, "latest");
        return page(request, rows(list, request.get("userId")));
    }

    /** The user's own uploads in every modelStatus (PASSED, WAITINGCHECK, NOTPASS). */
    JSONObject listMobileUploadedModels(CloudServer.Request request) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : models) {
            if (model.getString("userId").equals(request.get("userId"))) {
                list.add(model);
            }
        }
        order(list, "latest");
        return page(request, rows(list, request.get("userId")));
    }

    /** The user's collection, last collected first. */
    JSONObject listCollectedModels(CloudServer.Request request) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (String id : collected(request.get("userId"))) {
            if (model(id) != null) {
                list.add(0, model(id));
            }
        }
        return page(request, rows(list, request.get("userId")));
    }

    /**
     * /modeltype/listMoreModelType[/userId/U][/modelTypeId/T]: info[0] is the second-level types under T's
     * first-level type (the first type when T is missing), info[1].content the published models of T.
     */
    JSONObject listMoreModelType(CloudServer.Request request) throws JSONException {
        String typeId = request.get("modelTypeId");
        String parentId = parentType(typeId);
        if (parentId.isEmpty()) {
            parentId = types.getJSONObject(0).getString("id");
            typeId = parentId;
        }
        JSONArray children = new JSONArray();
        for (JSONObject parent : CloudServer.objects(types)) {
            if (parent.getString("id").equals(parentId)) {
                for (JSONObject child : CloudServer.objects(parent.getJSONArray("children"))) {
                    children.put(obj("id", child.getString("id"), "name", request.text(child.getString("name"), child.getString("enName"))));
                }
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject model : passed()) {
            if (ofType(model, typeId)) {
                list.add(model);
            }
        }
        order(list, "latest");
        List<JSONObject> content = rows(list, request.get("userId"));
        return ok("").put("info", new JSONArray().put(children)
                .put(obj("content", new JSONArray(content), "totalElements", content.size())));
    }

    /** userId and modelFileId: a history row for the file's model, stamped now. */
    JSONObject createPrintHistory(CloudServer.Request request) throws JSONException {
        JSONObject file = modelFile(request.get("modelFileId"));
        if (cloud.accounts.find(request.get("userId")) == null || file == null) {
            return fail(request.text("记录失败", "Could not record the print"));
        }
        history.add(obj("printHistoryId", String.valueOf(++nextHistoryId), "userId", request.get("userId"),
                "modelId", file.getJSONObject("model").getString("id"), "modelFileId", file.getString("id"),
                "printTime", CloudServer.now(), "printSpendTime", ""));
        return ok("");
    }

    /** A finished print of the file fills in printSpendTime (H:MM:SS) on the user's latest row for it. */
    void finishPrint(String userId, String modelFileId, double hours) throws JSONException {
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject entry = history.get(i);
            if (entry.getString("userId").equals(userId) && entry.optString("modelFileId").equals(modelFileId)
                    && entry.getString("printSpendTime").isEmpty()) {
                long seconds = Math.round(hours * 3600);
                entry.put("printSpendTime", String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
                return;
            }
        }
    }

    /** The user's history, newest first, paged; each row also carries its model as the lists show it. */
    JSONObject listUserPrintHistory(CloudServer.Request request) throws JSONException {
        String userId = request.get("userId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : history) {
            JSONObject model = model(entry.getString("modelId"));
            if (entry.getString("userId").equals(userId) && model != null) {
                rows.add(0, row(model, userId).put("printHistoryId", entry.getString("printHistoryId"))
                        .put("printTime", entry.getString("printTime")).put("printSpendTime", entry.getString("printSpendTime")));
            }
        }
        return page(request, rows);
    }

    /** userId and ids ("3,5"): removes those of the user's rows. */
    JSONObject removePrintHistory(CloudServer.Request request) throws JSONException {
        List<String> ids = java.util.Arrays.asList(request.get("ids").split(","));
        int before = history.size();
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject entry = history.get(i);
            if (entry.getString("userId").equals(request.get("userId")) && ids.contains(entry.getString("printHistoryId"))) {
                history.remove(i);
            }
        }
        return history.size() < before ? ok(request.text("删除成功", "Removed")) : fail(request.text("删除失败", "Nothing removed"));
    }
}
