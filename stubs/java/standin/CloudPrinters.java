/*
 * Part of the stand-in for the cloud server the app talks to (see CloudServer): printers bound on the cloud.
 * Each printer keeps its own state (OctoPrint-like: Operational, Printing, Paused; heaters with actual and
 * target temperatures; head position; fan; the running job; its SD card) and the cloud relays the app's
 * commands to it, slices models for it and keeps per-user slicing arguments.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.CloudServer.fail;
import static standin.CloudServer.obj;
import static standin.CloudServer.ok;

/**
 * Keeps the seeded printers as Printer objects, finds them by printerId or by trimmed serial
 * number (ignoring case), and answers each app request with an ok or fail JSON whose messages come
 * in the request's language. Most handlers first require bind, since they act only when the
 * request's userId equals the printer's boundUserId; command handlers also need the printer
 * online. Each status or printing-info reading moves every heater at most 40 degrees towards its
 * target, and each printing-info reading while Printing advances the job by progressStep; at 100
 * it reports the print to the library and ends the job. slice starts a job at once for names
 * containing ".gco" and otherwise stores one slicing task per printer, which listSliceResult
 * consumes to start the job, so it must come after slice. Values a user adds through
 * createCustomSliceParameter are kept per user and merged by listSliceArguments into a copy of the
 * profile with the printer's overrides, and unbind drops them.
 */
final class CloudPrinters {

    static final String OPERATIONAL = "Operational";
    static final String PRINTING = "Printing";
    static final String PAUSED = "Paused";
    private static final double ROOM = 25;
    /** Degrees a heater moves towards its target between two readings. */
    private static final double HEAT_STEP = 40;
    /** The slicing argument each createcustomsliceparameters type (the app's edit code) stands for. */
    private static final String[] TYPE_KEYS = {null, "everythickness", "filldensities", "bedtemperaturer",
            "printspeeds", "seallayercounts", "exosporiumcounts", "pumpbackspeeds", "pumpbackdistances",
            "supportangles", "supportsurfacelayercounts", "fillcounts", "xydistances", "zdistances",
            "emptywalkspeeds", "bottomlayerspeeds", "printtemperaturer", "headCount", "depth", "width", "height",
            "nozzleSize", "filementDiameter", "pumpback", "machineCenterIsZero"};

    static final class Printer {
        final JSONObject seed;
        final String id;
        final String serial;
        String boundUserId;
        String alias;
        String state = OPERATIONAL;
        /** Heaters: 0 tool0, 1 tool1, 2 bed. */
        final double[] actual = {ROOM, ROOM, ROOM};
        final double[] target = new double[3];
        final double[] position = new double[3];
        final double[] extruded = new double[2];
        int fan;
        JSONObject job;
        JSONObject slicing;
        final List<String> commands = new ArrayList<>();
        /** userId → slicing arguments the user changed: key → added values, or the flag of a switch. */
        final Map<String, JSONObject> custom = new HashMap<>();

        Printer(JSONObject seed) throws JSONException {
            this.seed = seed;
            id = seed.getString("printerId");
            serial = seed.getString("serialNumber");
            boundUserId = seed.isNull("boundUserId") ? null : seed.getString("boundUserId");
            alias = seed.optString("alias");
        }

        boolean online() {
            return seed.optBoolean("online");
        }

        int tools() {
            return seed.optInt("tools", 1);
        }

        boolean hasBed() {
            return seed.optBoolean("hasBed");
        }

        /** Heaters move towards their targets (or cool towards the room) each time the printer is read. */
        void warm() {
            for (int i = 0; i < 3; i++) {
                double goal = Math.max(target[i], ROOM);
                actual[i] += Math.max(-HEAT_STEP, Math.min(HEAT_STEP, goal - actual[i]));
            }
        }

        private JSONObject heater(int index) throws JSONException {
            return obj("actual", actual[index], "target", target[index]);
        }

        /** The printer's status as listprinterstatus answers it (rows): state null and no temperatures when offline. */
        JSONObject status() throws JSONException {
            if (!online()) {
                return obj("state", null, "temperature", new JSONObject(), "stateStr", "Offline");
            }
            JSONObject flags = obj("closedOrError", false, "error", false, "operational", true,
                    "paused", state.equals(PAUSED), "printing", state.equals(PRINTING), "ready", state.equals(OPERATIONAL));
            JSONObject temperature = obj("bed", hasBed() ? heater(2) : null, "tool0", heater(0),
                    "tool1", tools() > 1 ? heater(1) : null);
            return obj("state", obj("text", state, "flags", flags), "temperature", temperature, "stateStr", state);
        }

        void startJob(String name, String modelFileId, String userId, double hours, double toolTemp, double bedTemp) throws JSONException {
            job = obj("name", name, "modelFileId", modelFileId, "userId", userId, "completion", 0, "hours", hours);
            state = PRINTING;
            target[0] = toolTemp;
            target[2] = hasBed() ? bedTemp : 0;
        }

        void endJob() {
            job = null;
            state = OPERATIONAL;
            target[0] = target[1] = target[2] = 0;
        }

        JSONObject inspect() throws JSONException {
            return obj("printerId", id, "serialNumber", serial, "boundUserId", boundUserId, "alias", alias,
                    "online", online(), "stateStr", state, "status", status(),
                    "position", obj("x", position[0], "y", position[1], "z", position[2]),
                    "extruded", obj("tool0", extruded[0], "tool1", extruded[1]), "fan", fan,
                    "job", job == null ? null : CloudServer.copy(job), "slicing", slicing == null ? null : CloudServer.copy(slicing),
                    "commands", new JSONArray(commands), "custom", new JSONObject(custom));
        }
    }

    private final CloudServer cloud;
    private final List<Printer> printers = new ArrayList<>();
    private final JSONObject profile;

    CloudPrinters(CloudServer cloud) throws JSONException {
        this.cloud = cloud;
        profile = cloud.seed.getJSONObject("sliceProfile");
        for (JSONObject seed : CloudServer.objects(cloud.seed.getJSONArray("printers"))) {
            printers.add(new Printer(seed));
        }
    }

    Printer byId(String printerId) {
        for (Printer printer : printers) {
            if (printer.id.equals(printerId)) {
                return printer;
            }
        }
        return null;
    }

    private Printer bySerial(String serial) {
        for (Printer printer : printers) {
            if (printer.serial.equalsIgnoreCase(serial.trim())) {
                return printer;
            }
        }
        return null;
    }

    /** The request's printer (printerId) when it is bound to the request's userId, else null. */
    private Printer bound(CloudServer.Request request) {
        Printer printer = byId(request.get("printerId"));
        return printer != null && request.get("userId").equals(printer.boundUserId) ? printer : null;
    }

    Set<String> manufacturersOf(String userId) throws JSONException {
        Set<String> makers = new LinkedHashSet<>();
        for (Printer printer : printers) {
            if (userId.equals(printer.boundUserId)) {
                makers.add(printer.seed.getString("manufacturerName"));
            }
        }
        return makers;
    }

    private static JSONObject notBound(CloudServer.Request request) throws JSONException {
        return fail(request.text("未绑定该打印机", "This printer is not bound to you"));
    }

    private static JSONObject offline(CloudServer.Request request) throws JSONException {
        return fail(request.text("打印机不在线", "The printer is offline"));
    }

    /** printerSerialNumber → rows {typeImagePath, manufacturerName, typeName}; rows is empty for an unknown serial. */
    JSONObject listBrandInfo(CloudServer.Request request) throws JSONException {
        Printer printer = bySerial(request.get("printerSerialNumber"));
        JSONObject rows = printer == null ? new JSONObject() : obj("typeImagePath", printer.seed.getString("typeImagePath"),
                "manufacturerName", printer.seed.getString("manufacturerName"), "typeName", printer.seed.getString("typeName"));
        return ok("").put("rows", rows);
    }

    JSONObject bind(CloudServer.Request request) throws JSONException {
        Printer printer = bySerial(request.get("printerSerialNumber"));
        if (cloud.accounts.find(request.get("userId")) == null) {
            return fail(request.text("请先登录", "Please log in first"));
        }
        if (printer == null) {
            return fail(request.text("序列号无效", "Unknown serial number"));
        }
        if (printer.boundUserId != null) {
            return fail(request.text("该打印机已被绑定", "This printer is already bound"));
        }
        printer.boundUserId = request.get("userId");
        printer.alias = request.get("printerAlias");
        return ok(request.text("绑定成功", "Bound"));
    }

    /** userId and printerSerialNumber; the user's slicing arguments for it go too. */
    JSONObject unbind(CloudServer.Request request) throws JSONException {
        Printer printer = bySerial(request.get("printerSerialNumber"));
        if (printer == null || !request.get("userId").equals(printer.boundUserId)) {
            return notBound(request);
        }
        printer.custom.remove(printer.boundUserId);
        printer.boundUserId = null;
        printer.alias = "";
        printer.slicing = null;
        return ok(request.text("解绑成功", "Unbound"));
    }

    JSONObject listBound(CloudServer.Request request) throws JSONException {
        JSONArray rows = new JSONArray();
        for (Printer printer : printers) {
            if (request.get("userId").equals(printer.boundUserId)) {
                rows.put(obj("printerId", printer.id, "manufacturerName", printer.seed.getString("manufacturerName"),
                        "printerTypeName", printer.seed.getString("typeName"), "printerAlias", printer.alias,
                        "printerTypeImage", printer.seed.getString("typeImagePath"),
                        "printerSerialNumber", printer.serial, "status", printer.online()));
            }
        }
        return ok("").put("rows", rows);
    }

    JSONObject listStatus(CloudServer.Request request) throws JSONException {
        Printer printer = bound(request);
        if (printer == null) {
            return notBound(request);
        }
        printer.warm();
        return ok("").put("rows", printer.status());
    }

    /** The running job; each reading while printing advances it by the seed's progressStep, and 100 ends it. */
    JSONObject listPrintingInfo(CloudServer.Request request) throws JSONException {
        Printer printer = bound(request);
        if (printer == null) {
            return notBound(request);
        }
        if (!printer.online()) {
            return offline(request);
        }
        printer.warm();
        JSONObject info = new JSONObject();
        JSONObject job = printer.job;
        if (job != null) {
            int completion = job.getInt("completion");
            if (printer.state.equals(PRINTING)) {
                completion = Math.min(100, completion + cloud.seed.optInt("progressStep", 10));
                job.put("completion", completion);
            }
            // printTime in hours, as the app reads it ("1.2500" is 1:15:00)
            String hours = String.format(Locale.US, "%.4f", job.getDouble("hours") * completion / 100);
            info = obj("job", obj("file", obj("name", job.getString("name"))),
                    "progress", obj("completion", completion, "printTime", hours));
        }
        JSONObject status = printer.status();
        JSONObject reply = ok("").put("printing", job != null).put("info", info)
                .put("status", obj("stateStr", status.getString("stateStr"), "temperature", status.get("temperature")));
        if (job != null && job.getInt("completion") >= 100) {
            if (!job.isNull("modelFileId")) {
                cloud.library.finishPrint(job.getString("userId"), job.getString("modelFileId"), job.getDouble("hours"));
            }
            printer.endJob();
        }
        return reply;
    }

    /** A command the printer takes only when it is online and bound to the user. */
    private Printer commandable(CloudServer.Request request) {
        Printer printer = bound(request);
        return printer != null && printer.online() ? printer : null;
    }

    private static JSONObject done(CloudServer.Request request) throws JSONException {
        return ok(request.text("指令已发送", "Command sent"));
    }

    /** command jog with x, y or z (mm), or home with axesValue "x,y" or "z"; not while a job runs. */
    JSONObject operatePrintHead(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        if (printer.job != null) {
            return fail(request.text("打印中，无法移动", "The printer is busy with a job"));
        }
        String[] axes = {"x", "y", "z"};
        if (request.get("command").equals("jog")) {
            for (int i = 0; i < 3; i++) {
                if (!request.get(axes[i]).isEmpty()) {
                    printer.position[i] += Double.parseDouble(request.get(axes[i]));
                }
            }
        } else if (request.get("command").equals("home")) {
            for (String axis : request.get("axesValue").split(",")) {
                for (int i = 0; i < 3; i++) {
                    if (axes[i].equals(axis.trim())) {
                        printer.position[i] = 0;
                    }
                }
            }
        } else {
            return fail(request.text("未知指令", "Unknown command"));
        }
        return done(request);
    }

    private static int tool(Printer printer, String name) {
        int index = name.equals("tool0") ? 0 : name.equals("tool1") ? 1 : -1;
        return index < printer.tools() ? index : -1;
    }

    /** command extrude with tool and amount (mm, negative retracts), or target with targetsValue {"targets":{"tool0":N}}. */
    JSONObject operateTool(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        if (request.get("command").equals("extrude")) {
            int tool = tool(printer, request.get("tool"));
            if (tool < 0 || printer.job != null) {
                return fail(request.text("无法挤出", "Cannot extrude now"));
            }
            printer.extruded[tool] += Double.parseDouble(request.get("amount"));
        } else if (request.get("command").equals("target")) {
            JSONObject targets = new JSONObject(request.get("targetsValue")).getJSONObject("targets");
            for (String name : CloudServer.keys(targets)) {
                if (tool(printer, name) < 0) {
                    return fail(request.text("没有该喷头", "No such tool"));
                }
            }
            for (String name : CloudServer.keys(targets)) {
                printer.target[tool(printer, name)] = targets.getDouble(name);
            }
        } else {
            return fail(request.text("未知指令", "Unknown command"));
        }
        return done(request);
    }

    /** command target with target (℃). */
    JSONObject operateBed(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        if (!printer.hasBed() || !request.get("command").equals("target")) {
            return fail(request.text("该打印机没有热床", "This printer has no heated bed"));
        }
        printer.target[2] = Double.parseDouble(request.get("target"));
        return done(request);
    }

    /** A G-code line in command; M106 S<n> sets the fan, M107 stops it. */
    JSONObject operateArbitraryCommand(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        String command = request.get("command").trim().toUpperCase(Locale.US);
        if (command.isEmpty()) {
            return fail(request.text("指令为空", "Empty command"));
        }
        printer.commands.add(command);
        if (command.startsWith("M106")) {
            int s = command.indexOf(" S");
            printer.fan = s < 0 ? 255 : Integer.parseInt(command.substring(s + 2).split(" ")[0]);
        } else if (command.startsWith("M107")) {
            printer.fan = 0;
        }
        return done(request);
    }

    /** command pause (toggles Printing and Paused) or cancel. */
    JSONObject operateJob(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        if (printer.job == null) {
            return fail(request.text("没有正在打印的任务", "No job is running"));
        }
        if (request.get("command").equals("pause")) {
            printer.state = printer.state.equals(PAUSED) ? PRINTING : PAUSED;
        } else if (request.get("command").equals("cancel")) {
            printer.endJob();
        } else {
            return fail(request.text("未知指令", "Unknown command"));
        }
        return done(request);
    }

    /** The entries directly in path ("/" is the card's root): rows {name, origin, size, path, directory}. */
    JSONObject listSdCardFiles(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        String dir = request.get("path").isEmpty() ? "/" : request.get("path");
        String prefix = dir.endsWith("/") ? dir : dir + "/";
        JSONArray rows = new JSONArray();
        Set<String> folders = new LinkedHashSet<>();
        for (JSONObject file : CloudServer.objects(printer.seed.getJSONArray("sdFiles"))) {
            String path = file.getString("path");
            if (!path.startsWith(prefix)) {
                continue;
            }
            String rest = path.substring(prefix.length());
            if (rest.contains("/")) {
                String name = rest.substring(0, rest.indexOf('/'));
                if (folders.add(name)) {
                    rows.put(obj("name", name, "origin", "sdcard", "size", "", "path", prefix + name, "directory", true));
                }
            } else {
                rows.put(obj("name", rest, "origin", "sdcard", "size", file.getString("size"), "path", path, "directory", false));
            }
        }
        return ok("").put("rows", rows);
    }

    /** filePath of a file on the card: the printer prints it when it is free. */
    JSONObject printSdCardFile(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request);
        }
        if (printer.job != null) {
            return fail(request.text("打印机忙", "The printer is busy"));
        }
        for (JSONObject file : CloudServer.objects(printer.seed.getJSONArray("sdFiles"))) {
            if (file.getString("path").equals(request.get("filePath"))) {
                String path = file.getString("path");
                printer.startJob(path.substring(path.lastIndexOf('/') + 1), null, request.get("userId"),
                        file.optDouble("hours", 1), 210, 60);
                return ok(request.text("开始打印", "Printing"));
            }
        }
        return fail(request.text("文件不存在", "No such file"));
    }

    /** The printer's profile with its own overrides (sliceOverrides in the seed). */
    private JSONObject profileOf(Printer printer) throws JSONException {
        JSONObject merged = CloudServer.copy(profile);
        JSONObject overrides = printer.seed.optJSONObject("sliceOverrides");
        if (overrides != null) {
            for (String key : CloudServer.keys(overrides)) {
                Object value = overrides.get(key);
                if (value instanceof JSONObject) {
                    for (String name : CloudServer.keys((JSONObject) value)) {
                        merged.getJSONObject(key).put(name, ((JSONObject) value).get(name));
                    }
                } else {
                    merged.put(key, value);
                }
            }
        }
        return merged;
    }

    /**
     * The user's slicing arguments for the printer, remarks in the request's language: numeric ones with
     * banCustomEdit/maxValue/minValue/recommendValue/remark/unit/values (plus values the user added), choice
     * ones with others[{name, enName, value}], the pumpback and machineCenterIsZero switches, and hotbedType.
     */
    JSONObject listSliceArguments(CloudServer.Request request) throws JSONException {
        Printer printer = bound(request);
        if (printer == null) {
            return notBound(request);
        }
        JSONObject arguments = profileOf(printer);
        JSONObject custom = printer.custom.get(printer.boundUserId);
        for (String key : CloudServer.keys(arguments)) {
            JSONObject argument = arguments.optJSONObject(key);
            if (argument == null) {
                continue;
            }
            JSONObject remark = argument.optJSONObject("remark");
            if (remark != null) {
                argument.put("remark", request.text(remark.getString("zh"), remark.getString("en")));
            }
            if (custom != null && custom.has(key)) {
                Object mine = custom.get(key);
                if (mine instanceof JSONArray) {
                    for (int i = 0; i < ((JSONArray) mine).length(); i++) {
                        argument.getJSONArray("values").put(((JSONArray) mine).getString(i));
                    }
                } else {
                    argument.put(key.equals("pumpback") ? "isPumpback" : key, mine);
                }
            }
        }
        return arguments.put("success", true);
    }

    /** userId, printerId, type (the app's edit code 1-24) and value: adds a value, or sets a switch (23, 24). */
    JSONObject createCustomSliceParameter(CloudServer.Request request) throws JSONException {
        Printer printer = bound(request);
        if (printer == null) {
            return notBound(request);
        }
        int type = request.number("type", 0);
        if (type < 1 || type >= TYPE_KEYS.length) {
            return fail(request.text("未知参数", "Unknown argument"));
        }
        String key = TYPE_KEYS[type];
        JSONObject argument = profileOf(printer).getJSONObject(key);
        if (argument.getBoolean("banCustomEdit")) {
            return fail(request.text("该参数不可修改", "This argument cannot be changed"));
        }
        JSONObject custom = printer.custom.get(printer.boundUserId);
        if (custom == null) {
            custom = new JSONObject();
            printer.custom.put(printer.boundUserId, custom);
        }
        String value = request.get("value").trim();
        if (key.equals("pumpback") || key.equals("machineCenterIsZero")) {
            if (!value.equals("true") && !value.equals("false")) {
                return fail(request.text("参数值无效", "Invalid value"));
            }
            custom.put(key, Boolean.parseBoolean(value));
            return ok(request.text("修改成功", "Saved"));
        }
        try {
            Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fail(request.text("参数值无效", "Invalid value"));
        }
        JSONArray values = argument.getJSONArray("values");
        JSONArray mine = custom.optJSONArray(key);
        for (int i = 0; i < values.length(); i++) {
            if (values.getString(i).equals(value)) {
                return ok(request.text("修改成功", "Saved"));
            }
        }
        if (mine == null) {
            custom.put(key, mine = new JSONArray());
        }
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getString(i).equals(value)) {
                return ok(request.text("修改成功", "Saved"));
            }
        }
        mine.put(value);
        return ok(request.text("添加成功", "Added"));
    }

    /**
     * userId, printerId, modelFileId, parameters (the app's numbered slicing JSON, or ""), isCura. A G-code
     * file needs no slicing: the printer fetches it and starts at once, answered as success false, isExisted
     * true and a msg with 下载 ("download"), which is how the model-details and choose-printer screens read it.
     * Any other file gets a slicing task (success true), whose result listsliceresult gives.
     */
    JSONObject slice(CloudServer.Request request) throws JSONException {
        Printer printer = commandable(request);
        if (printer == null) {
            return offline(request).put("isExisted", false);
        }
        JSONObject file = cloud.library.modelFile(request.get("modelFileId"));
        if (file == null) {
            return fail(request.text("模型文件不存在", "No such model file")).put("isExisted", false);
        }
        if (printer.job != null || printer.slicing != null) {
            return fail(request.text("打印机忙", "The printer is busy")).put("isExisted", false);
        }
        JSONObject parameters;
        try {
            parameters = request.get("parameters").isEmpty() ? new JSONObject() : new JSONObject(request.get("parameters"));
        } catch (JSONException e) {
            return fail(request.text("切片参数无效", "Invalid slicing parameters")).put("isExisted", false);
        }
        String name = file.getString("fileName");
        double hours = cloud.seed.optDouble("modelFileHours", 1);
        if (name.toLowerCase(Locale.US).contains(".gco")) {
            printer.startJob(name, file.getString("id"), request.get("userId"), hours, 210, 60);
            return fail("文件已存在，打印机正在下载 (the printer is downloading the file)").put("isExisted", true);
        }
        printer.slicing = obj("userId", request.get("userId"), "modelFileId", file.getString("id"),
                "fileName", name, "parameters", parameters);
        return ok(request.text("切片任务已创建", "Slicing")).put("isExisted", false);
    }

    /**
     * userId, printerId, modelFileId: the slicing task is done at its first reading. The printer then prints
     * the result (name.gcode) at the print (key 19) and bed (key 5) temperatures the parameters gave.
     */
    JSONObject listSliceResult(CloudServer.Request request) throws JSONException {
        Printer printer = bound(request);
        if (printer == null) {
            return notBound(request);
        }
        JSONObject task = printer.slicing;
        if (task == null || !task.getString("modelFileId").equals(request.get("modelFileId"))) {
            return fail(request.text("没有切片任务", "No slicing task"));
        }
        printer.slicing = null;
        JSONObject parameters = task.getJSONObject("parameters");
        String name = task.getString("fileName");
        printer.startJob(name.substring(0, name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.')) + ".gcode",
                task.getString("modelFileId"), task.getString("userId"), cloud.seed.optDouble("modelFileHours", 1),
                parameters.optDouble("19", 210), parameters.optDouble("5", 60));
        return ok(request.text("切片完成", "Sliced"));
    }

    JSONObject cancelSlicing(CloudServer.Request request) throws JSONException {
        Printer printer = bound(request);
        if (printer == null) {
            return notBound(request);
        }
        if (printer.slicing == null) {
            return fail(request.text("没有切片任务", "No slicing task"));
        }
        printer.slicing = null;
        return ok(request.text("已取消切片", "Slicing cancelled"));
    }
}
