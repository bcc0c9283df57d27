package com.my.banana.ImageUtils.common;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.bl.db.UserManager;
import com.my.banana.common.Constants;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.net.core.NonceUtils;

/**
 * The backend's command protocol: a POST to API_HOST/tuiwen/tts/api/c=NNNN whose body is the JSON
 * {cmd, base, param} encrypted with the command number; the answer is {code, data} with data
 * encrypted the same way.
 */
public class RequestUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Map<String, Object> getBaseParams() {
        Map<String, Object> base = new HashMap<>();
        base.put("app", "banana");
        base.put("version", "1.0");
        base.put("userId", UserManager.userId);
        return base;
    }

    /** Sends one command and returns its decrypted data; a code other than 200 throws. */
    public static String post(String cmd, String code, Map<String, Object> params) throws IOException {
        JSONObject root = new JSONObject();
        root.put("cmd", cmd);
        root.put("base", getBaseParams());
        root.put("param", params);
        String url = Constants.API_HOST + "/tuiwen/tts/api/c=" + code + "&v=3.0&t=" + NonceUtils.getNonce() + "&a=banana";
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), CryptoUtils.encrypt(root.toJSONString(), code));
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            JSONObject answer = JSONObject.parseObject(response.body().string());
            if (!"200".equals(answer.getString("code"))) {
                throw new IOException(answer.getString("message"));
            }
            return CryptoUtils.decrypt(answer.getString("data"), code);
        }
    }
}
