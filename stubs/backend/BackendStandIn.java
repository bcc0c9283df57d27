// Stand-in for the app's backend server, which can't be had here: a small JDK HttpServer on
// 127.0.0.1 that speaks the app's command protocol (bodies encrypted with the app's own
// CryptoUtils, the command number as key) and keeps its state in memory. The tests and the start
// command run it and point Constants.API_HOST at it through the "banana.api.host" property.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.my.banana.ImageUtils.common.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStandIn {
    private static final Pattern COMMAND = Pattern.compile("c=(\\d+)");
    private final HttpServer server;
    private final Map<String, JSONObject> coupons = new ConcurrentHashMap<>();
    private volatile boolean available = true;

    private BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tuiwen/tts/api/", this::command);
        server.createContext("/sample/", this::sample);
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
            default:
                return null;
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
