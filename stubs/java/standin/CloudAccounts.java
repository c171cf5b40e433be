/*
 * Part of the stand-in for the cloud server the app talks to (see CloudServer): user accounts (register,
 * password and third-party login, profile, password change and reset, avatar upload) and feedback.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static standin.CloudServer.fail;
import static standin.CloudServer.obj;
import static standin.CloudServer.ok;

final class CloudAccounts {

    /** The profile fields /mobile/update accepts, under the names the app sends. */
    private static final String[] PROFILE = {"cnName", "phone", "email", "gender", "birthday", "area", "address"};

    private final CloudServer cloud;
    final List<JSONObject> users;
    final List<JSONObject> feedback = new ArrayList<>();
    private int nextId;
    private int avatarCount;

    CloudAccounts(CloudServer cloud) throws JSONException {
        this.cloud = cloud;
        users = CloudServer.objects(cloud.seed.getJSONArray("users"));
        for (JSONObject user : users) {
            nextId = Math.max(nextId, Integer.parseInt(user.getString("id")));
        }
    }

    JSONObject find(String userId) {
        return findBy("id", userId);
    }

    /** The user whose field equals value; never matches an empty value. */
    JSONObject findBy(String field, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject user : users) {
            if (value.equals(user.optString(field))) {
                return user;
            }
        }
        return null;
    }

    /** The user as login returns it; an unset cnName is null, which the app reads as "no nickname". */
    private static JSONObject info(JSONObject user) throws JSONException {
        String cnName = user.optString("cnName");
        return obj("id", user.getString("id"), "username", user.getString("username"),
                "cnName", cnName.isEmpty() ? null : cnName, "birthday", user.optString("birthday"),
                "phone", user.optString("phone"), "gender", user.optString("gender"), "email", user.optString("email"),
                "smallAvator", user.optString("smallAvator"), "bigAvator", user.optString("bigAvator"),
                "area", user.optString("area"), "address", user.optString("address"));
    }

    private JSONObject newUser(String username) throws JSONException {
        JSONObject user = obj("id", String.valueOf(++nextId), "username", username, "password", "");
        for (String field : PROFILE) {
            user.put(field, "");
        }
        user.put("smallAvator", "").put("bigAvator", "");
        users.add(user);
        return user;
    }

    /** loginType NORMAL: paramValue is the user name, phone or e-mail. Others: the platform's id field. */
    JSONObject login(CloudServer.Request request) throws JSONException {
        String type = request.get("loginType");
        JSONObject user;
        if (type.equals("NORMAL") || type.isEmpty()) {
            String name = request.get("paramValue");
            user = findBy("username", name);
            if (user == null) {
                user = findBy("phone", name);
            }
            if (user == null) {
                user = findBy("email", name);
            }
            if (user == null || user.getString("password").isEmpty()
                    || !user.getString("password").equals(request.get("password"))) {
                return fail(request.text("用户名或密码错误", "Wrong user name or password"));
            }
        } else {
            String field = thirdPartyField(type);
            if (field == null || request.get(field).isEmpty()) {
                return fail(request.text("不支持的登录方式", "Unknown login type"));
            }
            user = findBy(field, request.get(field));
            if (user == null) {
                user = newUser(type.toLowerCase() + "_" + (nextId + 1));
                user.put(field, request.get(field));
                user.put("cnName", request.get("cnName"));
                user.put("smallAvator", request.get("smallAvator"));
                user.put("bigAvator", request.get("smallAvator"));
            }
        }
        return ok(request.text("登录成功", "Logged in")).put("info", info(user));
    }

    private static String thirdPartyField(String loginType) {
        switch (loginType) {
            case "QQ":
                return "tencentQq";
            case "WECHAT":
                return "tencentWeChat";
            case "WEIBO":
                return "sinaWeibo";
            case "GOOGLEPLUS":
                return "googlePlus";
            default:
                return null;
        }
    }

    /** username and password, plus phone or email; each of the three must be new. */
    JSONObject register(CloudServer.Request request) throws JSONException {
        String username = request.get("username");
        if (username.isEmpty() || request.get("password").isEmpty()) {
            return fail(request.text("用户名和密码不能为空", "User name and password are required"));
        }
        if (findBy("username", username) != null) {
            return fail(request.text("用户名已存在", "This user name is taken"));
        }
        if (findBy("phone", request.get("phone")) != null || findBy("email", request.get("email")) != null) {
            return fail(request.text("该手机号或邮箱已注册", "This phone or e-mail is already registered"));
        }
        JSONObject user = newUser(username);
        user.put("password", request.get("password"));
        user.put("phone", request.get("phone"));
        user.put("email", request.get("email"));
        return ok(request.text("注册成功", "Registered"));
    }

    /**
     * userId plus any profile fields. A password is taken only as the account's first one (a third-party
     * account binding a phone or e-mail); changing it goes through /mobile/updatepassword.
     */
    JSONObject update(CloudServer.Request request) throws JSONException {
        JSONObject user = find(request.get("userId"));
        if (user == null) {
            return fail(request.text("用户不存在", "No such user"));
        }
        for (String unique : new String[]{"phone", "email"}) {
            JSONObject owner = findBy(unique, request.get(unique));
            if (owner != null && owner != user) {
                return fail(request.text("该手机号或邮箱已被绑定", "This phone or e-mail is bound to another account"));
            }
        }
        for (String field : PROFILE) {
            if (request.fields.containsKey(field)) {
                user.put(field, request.get(field));
            }
        }
        if (!request.get("password").isEmpty() && user.getString("password").isEmpty()) {
            user.put("password", request.get("password"));
        }
        return ok(request.text("修改成功", "Saved"));
    }

    JSONObject updatePassword(CloudServer.Request request) throws JSONException {
        JSONObject user = find(request.get("userId"));
        if (user == null) {
            return fail(request.text("用户不存在", "No such user"));
        }
        if (!user.getString("password").equals(request.get("oldPassword"))) {
            return fail(request.text("原密码错误", "The old password is wrong"));
        }
        if (request.get("newPassword").isEmpty()) {
            return fail(request.text("新密码不能为空", "The new password is empty"));
        }
        user.put("password", request.get("newPassword"));
        return ok(request.text("密码修改成功", "Password changed"));
    }

    /** phone and newPassword: the app has checked the SMS code before it asks. */
    JSONObject resetPassword(CloudServer.Request request) throws JSONException {
        JSONObject user = findBy("phone", request.get("phone"));
        if (user == null) {
            return fail(request.text("该手机号未注册", "No account has this phone number"));
        }
        if (request.get("newPassword").isEmpty()) {
            return fail(request.text("新密码不能为空", "The new password is empty"));
        }
        user.put("password", request.get("newPassword"));
        return ok(request.text("密码重置成功", "Password reset"));
    }

    /** Multipart userId and avatar: keeps the image and answers its path, served under /files/avatars/. */
    JSONObject updateAvatar(CloudServer.Request request) throws JSONException {
        JSONObject user = find(request.get("userId"));
        byte[] image = request.files.get("avatar");
        if (user == null || image == null || image.length == 0) {
            return fail(request.text("上传失败", "Upload failed"));
        }
        String path = "/files/avatars/" + user.getString("id") + "-" + (++avatarCount) + ".png";
        cloud.files.put(path, image);
        user.put("smallAvator", path).put("bigAvator", path);
        return ok(request.text("头像已更新", "Avatar updated")).put("smallAvator", path).put("bigAvator", path);
    }

    JSONObject createFeedback(CloudServer.Request request) throws JSONException {
        if (request.get("content").trim().isEmpty()) {
            return fail(request.text("反馈内容不能为空", "Feedback is empty"));
        }
        feedback.add(obj("userId", request.get("userId"), "content", request.get("content"),
                "contactWay", request.get("contactWay"), "createTime", CloudServer.now()));
        return ok(request.text("感谢您的反馈", "Thank you for your feedback"));
    }
}
