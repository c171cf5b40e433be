/*
 * Stands for the cloud server the app talks to: accounts, the model library, printers bound on the cloud
 * (status, remote control, slicing), print history and feedback. A JDK HTTP server on a free loopback port
 * with its state in memory, seeded from standin/cloud-seed.json on the class path. Point the app at it with
 * System.setProperty("tdprinter.cloud", server.url()), which HttpUtil reads on every call.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CloudServer {

    /** One request: query and form fields (multipart text parts too), uploaded files, the reply language. */
    static final class Request {
        final String path;
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        /** The field's value, "" when it was not sent. */
        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }

        boolean zh() {
            return !get("locale").startsWith("en");
        }

        String text(String zh, String en) {
            return zh() ? zh : en;
        }

        int number(String name, int fallback) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    interface Endpoint {
        JSONObject handle(Request request) throws JSONException;
    }

    private HttpServer server;
    final JSONObject seed;
    final CloudAccounts accounts;
    final CloudLibrary library;
    final CloudPrinters printers;
    /** Served files by path: the seed's blobs under /files/, and uploaded avatars. */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();

    private CloudServer() throws JSONException, IOException {
        seed = new JSONObject(readSeed());
        JSONObject blobs = seed.getJSONObject("blobs");
        for (String name : keys(blobs)) {
            JSONObject blob = blobs.getJSONObject(name);
            files.put("/files/" + name, blob.has("base64") ? Base64.getDecoder().decode(blob.getString("base64"))
                    : blob.getString("text").getBytes(StandardCharsets.UTF_8));
        }
        accounts = new CloudAccounts(this);
        library = new CloudLibrary(this);
        printers = new CloudPrinters(this);
    }

    /** Starts a fresh cloud, with the seed's state, on a free loopback port. */
    public static CloudServer start() throws IOException {
        CloudServer cloud;
        try {
            cloud = new CloudServer();
        } catch (JSONException e) {
            throw new IOException("bad cloud seed", e);
        }
        cloud.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.routes();
        cloud.server.start();
        return cloud;
    }

    /** The base address, e.g. http://127.0.0.1:41234 (no trailing slash, as HttpUtil expects). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The fields (query, form or multipart text) of the last request to a path such as "/mobile/login", or null. */
    public synchronized Map<String, String> lastRequest(String path) {
        Map<String, String> fields = lastRequests.get(path);
        return fields == null ? null : new LinkedHashMap<>(fields);
    }

    /** A copy of a user's record (every profile field, password, third-party ids), or null. */
    public synchronized JSONObject user(String userId) {
        return copy(accounts.find(userId));
    }

    /** The ids of the models a user has collected, latest first. */
    public synchronized List<String> collections(String userId) {
        return new ArrayList<>(library.collected(userId));
    }

    /** A printer's state: binding, stateStr, temperatures, position, fan, job, slicing task, commands; or null. */
    public synchronized JSONObject printer(String printerId) {
        try {
            CloudPrinters.Printer printer = printers.byId(printerId);
            return printer == null ? null : printer.inspect();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void routes() {
        // accounts
        route("/mobile/login", accounts::login);
        route("/mobile/register", accounts::register);
        route("/mobile/update", accounts::update);
        route("/mobile/updatepassword", accounts::updatePassword);
        route("/mobile/resetpassword", accounts::resetPassword);
        route("/mobile/updateavatar", accounts::updateAvatar);
        route("/mobile/createfeedback", accounts::createFeedback);
        // model library
        route("/mobile/listrecommendmodels", library::listRecommendModels);
        route("/mobile/listlastestfeatureandmodelstars", library::listLatestFeatureAndModelStars);
        route("/mobile/listmodellibrary", library::listModelLibrary);
        route("/mobile/listmodels", library::listModels);
        route("/mobile/listlatestormostcollectionmodels", library::listModels);
        route("/mobile/listmodeldetails", library::listModelDetails);
        route("/mobile/operatecollection", library::operateCollection);
        route("/mobile/listsearchresult", library::listSearchResult);
        route("/mobile/listfeatures", library::listFeatures);
        route("/mobile/listmodelsbyfeature", library::listModelsByFeature);
        route("/mobile/listmanufacturerrecommendmodels", library::listManufacturerRecommendModels);
        route("/mobile/listmodelsstars", library::listModelsStars);
        route("/mobile/listotherusersuploadedmodels", library::listOtherUsersUploadedModels);
        route("/mobile/listmobileuploadedmodels", library::listMobileUploadedModels);
        route("/mobile/listcollectedmodels", library::listCollectedModels);
        route("/modeltype/listMoreModelType", library::listMoreModelType);
        route("/mobile/createprinthistory", library::createPrintHistory);
        route("/mobile/listuserprinthis", library::listUserPrintHistory);
        route("/mobile/removeprinthistory", library::removePrintHistory);
        // printers
        route("/mobile/listprinterbrandinfo", printers::listBrandInfo);
        route("/mobile/bindprinter", printers::bind);
        route("/mobile/unbindprinter", printers::unbind);
        route("/mobile/listuserbindedprinters", printers::listBound);
        route("/mobile/listprinterstatus", printers::listStatus);
        route("/mobile/listprintinginfo", printers::listPrintingInfo);
        route("/mobile/operaprinter", printers::operatePrintHead);
        route("/mobile/operaprintert", printers::operateTool);
        route("/mobile/operaprinterbed", printers::operateBed);
        route("/mobile/operaprinterarbitrarycommand", printers::operateArbitraryCommand);
        route("/mobile/operaprinterjob", printers::operateJob);
        route("/mobile/listprintersdcardfiles", printers::listSdCardFiles);
        route("/mobile/operateprinterprintsdcardfile", printers::printSdCardFile);
        route("/mobile/listusersliceargument", printers::listSliceArguments);
        route("/mobile/createcustomsliceparameters", printers::createCustomSliceParameter);
        route("/mobile/sliceing", printers::slice);
        route("/mobile/listsliceresult", printers::listSliceResult);
        route("/mobile/cancelslicing", printers::cancelSlicing);
        server.createContext("/files/", this::serveFile);
    }

    /**
     * One handler per path. The listMoreModelType path carries its ids as path segments
     * (/userId/U/modelTypeId/T), which become fields; every other path must match exactly.
     */
    private void route(final String path, final Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                String requested = exchange.getRequestURI().getPath();
                Request request = new Request(path);
                if (!requested.equals(path)) {
                    String[] segments = requested.substring(path.length()).split("/");
                    if (!path.startsWith("/modeltype/") || segments.length % 2 == 0 || segments[0].length() > 0) {
                        send(exchange, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    for (int i = 1; i + 1 < segments.length; i += 2) {
                        request.fields.put(segments[i], decode(segments[i + 1]));
                    }
                }
                readFields(exchange, request);
                JSONObject reply;
                synchronized (this) {
                    lastRequests.put(path, new LinkedHashMap<>(request.fields));
                    reply = endpoint.handle(request);
                }
                send(exchange, 200, "application/json;charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] content;
        synchronized (this) {
            String path = decode(exchange.getRequestURI().getRawPath());
            content = files.get(path);
            if (content == null) {
                content = library.downloadModelFile(path);
            }
        }
        if (content == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            String path = exchange.getRequestURI().getPath();
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", content);
        }
    }

    private static void readFields(HttpExchange exchange, Request request) throws IOException {
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), request.fields);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), request.fields);
        }
    }

    private static void parseUrlEncoded(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                fields.put(decode(pair), "");
            } else {
                fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    /** multipart/form-data: text parts become fields, parts with a file name become files. */
    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headerParameter(headers, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headerParameter(headers, "filename") != null) {
                request.files.put(name, bytes);
            } else {
                request.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParameter(String headers, String name) {
        String key = " " + name + "=\"";
        int start = headers.indexOf(key);
        if (start < 0) {
            key = ";" + name + "=\"";
            start = headers.indexOf(key);
        }
        return start < 0 ? null : headers.substring(start + key.length(), headers.indexOf('"', start + key.length()));
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    private static String readSeed() throws IOException {
        InputStream in = CloudServer.class.getResourceAsStream("/standin/cloud-seed.json");
        if (in == null) {
            throw new IOException("standin/cloud-seed.json is not on the class path");
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    // Small JSON helpers shared by the endpoint classes

    /** An object from name/value pairs; a Java null becomes JSON null. */
    static JSONObject obj(Object... namesAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            object.put((String) namesAndValues[i], value == null ? JSONObject.NULL : value);
        }
        return object;
    }

    static JSONObject ok(String msg) throws JSONException {
        return obj("success", true, "msg", msg);
    }

    static JSONObject fail(String msg) throws JSONException {
        return obj("success", false, "msg", msg);
    }

    /** A page of rows: page and rows (size) from the request, 1 and 10 when missing; total is the full count. */
    static JSONObject page(Request request, List<JSONObject> rows) throws JSONException {
        int page = Math.max(1, request.number("page", 1));
        int size = Math.max(1, request.number("rows", 10));
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * size; i < rows.size() && i < page * size; i++) {
            slice.put(rows.get(i));
        }
        return obj("success", true, "msg", "", "page", page, "total", rows.size(), "rows", slice);
    }

    static List<String> keys(JSONObject object) {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> it = object.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        return names;
    }

    static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static JSONObject copy(JSONObject object) {
        try {
            return object == null ? null : new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
