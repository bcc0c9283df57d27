// Stand-in for the app's backend server, which can't be had here: a small JDK HttpServer on
// 127.0.0.1 that speaks the app's command protocol (bodies encrypted with the app's own
// CryptoUtils, the command number as key) and keeps its state in memory. The tests and the start
// command run it and point Constants.API_HOST at it through the "banana.api.host" property.
// It stores uploads and serves them back, and keeps text-extraction tasks; only the speech
// recognition behind a task's text is a plain stand-in (it names the file it heard).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.my.banana.ImageUtils.common.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
    private static final Pattern COMMAND = Pattern.compile("c=(\\d+)");
    private final HttpServer server;
    private final Map<String, JSONObject> coupons = new ConcurrentHashMap<>();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Path storage;
    private volatile boolean available = true;

    private BackendStandIn(int port) throws IOException {
        storage = Files.createTempDirectory("backend-standin");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tuiwen/tts/api/", this::command);
        server.createContext("/sample/", this::sample);
        server.createContext("/upload", this::upload);
        server.createContext("/files/", this::file);
        server.createContext("/tuiwen/tts/export/check", this::check);
        server.start();
    }

    /** Starts on a free port of 127.0.0.1 and sets "banana.api.host" to it. */
    public static BackendStandIn start() throws IOException {
        BackendStandIn backend = new BackendStandIn(0);
        System.setProperty("banana.api.host", backend.url());
        return backend;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A server that is down answers every request with 503. */
    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void stop() {
        server.stop(0);
    }

    private void command(HttpExchange exchange) throws IOException {
        if (!available) {
            send(exchange, 503, "unavailable".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        Matcher matcher = COMMAND.matcher(exchange.getRequestURI().getPath());
        String code = matcher.find() ? matcher.group(1) : "";
        String plain = CryptoUtils.decrypt(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), code);
        JSONObject answer = new JSONObject();
        if (plain == null) {
            answer.put("code", "400");
            answer.put("message", "请求无法解密");
        } else {
            JSONObject request = JSONObject.parseObject(plain);
            Object data = handle(request.getString("cmd"), request.getJSONObject("base"), request.getJSONObject("param"));
            if (data == null) {
                answer.put("code", "404");
                answer.put("message", "未知命令");
            } else if (data instanceof String) {
                answer.put("code", "500");
                answer.put("data", "");
                answer.put("message", data);
            } else {
                answer.put("code", "200");
                answer.put("data", CryptoUtils.encrypt(JSONObject.toJSONString(data), code));
            }
        }
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private Object handle(String cmd, JSONObject base, JSONObject param) {
        switch (cmd) {
            case "chargeList":
                return JSONArray.parseArray(PRODUCTS);
            case "getCoupon": {
                // Each user gets one coupon, valid for three days from the first request.
                JSONObject coupon = coupons.computeIfAbsent(String.valueOf(base.getString("userId")), user -> {
                    JSONObject c = new JSONObject();
                    c.put("price", "20");
                    c.put("end_time", String.valueOf(System.currentTimeMillis() / 1000 + 3 * 24 * 3600));
                    return c;
                });
                JSONObject result = new JSONObject();
                JSONArray list = new JSONArray();
                list.add(coupon);
                result.put("coupo", list);
                return result;
            }
            case "videoTrans": {
                File media = resolve(param.getString("videoPath"));
                if (media == null) {
                    return "文件不存在";
                }
                String taskId = UUID.randomUUID().toString();
                tasks.put(taskId, new Task(media));
                JSONObject result = new JSONObject();
                result.put("taskId", taskId);
                return result;
            }
            case "getTransResult": {
                Task task = tasks.get(param.getString("taskId"));
                if (task == null) {
                    return "任务不存在";
                }
                // The first poll finds the task still running; it ends on the next one. An empty
                // file has nothing to recognise and fails.
                JSONObject result = new JSONObject();
                if (task.polls++ == 0) {
                    result.put("status", "1");
                } else if (task.media.length() == 0) {
                    result.put("status", "3");
                } else {
                    result.put("status", "2");
                    // The text is built only from the file's name and byte count, so two uploads
                    // with the same name and size give the same text whatever they hold, where a
                    // speech recognition service would return the words spoken in the audio.
                    result.put("result", "识别文本: " + task.media.getName() + " (" + task.media.length() + " 字节)");
                }
                return result;
            }
            default:
                return null;
        }
    }

    /** An uploaded file (by its URL here) or a path on this machine; null when there is none. */
    private File resolve(String path) {
        if (path == null) {
            return null;
        }
        File file = path.startsWith(url() + "/files/") ? storage.resolve(path.substring(url().length() + 7)).toFile() : new File(path);
        return file.isFile() ? file : null;
    }

    private void upload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String name = query == null ? "" : new File(query.replaceFirst("^name=", "")).getName();
        Files.write(storage.resolve(name), exchange.getRequestBody().readAllBytes());
        JSONObject answer = new JSONObject();
        answer.put("code", "200");
        answer.put("url", url() + "/files/" + name);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = resolve(url() + exchange.getRequestURI().getPath());
        if (file == null) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        }
    }

    /** Whether the upload a cloud export names is stored here: code 1 yes, 0 no. */
    private void check(HttpExchange exchange) throws IOException {
        if (!available) {
            send(exchange, 503, "unavailable".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        int at = query.indexOf("url=");
        JSONObject answer = new JSONObject();
        answer.put("code", at >= 0 && resolve(query.substring(at + 4)) != null ? 1 : 0);
        send(exchange, 200, answer.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static class Task {
        final File media;
        int polls;

        Task(File media) {
            this.media = media;
        }
    }

    /** A voice sample: one second of a tone whose pitch comes from the sample's name. */
    private void sample(HttpExchange exchange) throws IOException {
        int rate = 16000;
        double pitch = 220 + Math.abs(exchange.getRequestURI().getPath().hashCode()) % 440;
        ByteBuffer wav = ByteBuffer.allocate(44 + rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + rate * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(rate * 2);
        for (int i = 0; i < rate; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * pitch * i / rate) * 8000));
        }
        send(exchange, 200, wav.array(), "audio/wav");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final String PRODUCTS = "["
            + "{\"productId\":\"com.my.banana.coin100\",\"productName\":\"100金币\",\"productType\":\"1\",\"price\":\"10\",\"promotionPrice\":\"6\"},"
            + "{\"productId\":\"com.my.banana.vipmonth\",\"productName\":\"月度会员\",\"productType\":\"2\",\"price\":\"30\",\"promotionPrice\":\"18\"},"
            + "{\"productId\":\"com.my.banana.viplife\",\"productName\":\"终身会员\",\"productType\":\"2\",\"price\":\"298\",\"promotionPrice\":\"128\"},"
            + "{\"productId\":\"com.my.banana.svipmonth\",\"productName\":\"超级会员月卡\",\"productType\":\"3\",\"price\":\"68\",\"promotionPrice\":\"38\"},"
            + "{\"productId\":\"com.my.banana.svipyear\",\"productName\":\"超级会员包年\",\"productType\":\"3\",\"price\":\"398\",\"promotionPrice\":\"198\"},"
            + "{\"productId\":\"com.my.banana.bonus\",\"productName\":\"新人礼包\",\"productType\":\"4\",\"price\":\"0\",\"promotionPrice\":\"0\"}"
            + "]";
}
