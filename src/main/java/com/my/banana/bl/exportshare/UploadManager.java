/*
 * Sends a local file's bytes as a POST to API_HOST/upload, with the remote name as a query
 * parameter. The work runs on a TaskExecutor thread and the callback runs on that same thread.
 * Callers that touch the UI must post back to the main thread, as uploadToOss does. The answer is
 * read as fastjson: a code field of "200" gives the url field, and anything else gives the message
 * field.
 */
package com.my.banana.bl.exportshare;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.common.Constants;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.utils.TaskExecutor;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a local file to the backend's storage under a name; the callback gets the file's
 * remote URL, on a background thread.
 */
public class UploadManager {
    private static UploadManager instance;
    /**
     * One OkHttpClient serves every upload, so its connection pool is shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void upload(Context context, String localPath, String remoteName, SaveCallback callback) {
        TaskExecutor.getInstance().execute(() -> {
            // addQueryParameter percent-encodes the name, so names such as type_time.mp3 reach the
            // server intact.
            HttpUrl url = HttpUrl.get(Constants.API_HOST + "/upload").newBuilder().addQueryParameter("name", remoteName).build();
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/octet-stream"), new File(localPath))).build();
            try (Response response = client.newCall(request).execute()) {
                // The HTTP status is not checked here; only the code field in the body decides
                // between success and failure.
                JSONObject answer = JSONObject.parseObject(response.body().string());
                if ("200".equals(answer.getString("code"))) {
                    callback.onSuccess(answer.getString("url"));
                } else {
                    callback.onFailed(answer.getString("message"));
                }
            } catch (Exception e) {
                // Any exception, from the network, a missing body or a body that is not JSON, goes
                // to onFailed; String.valueOf turns a null message into "null".
                callback.onFailed(String.valueOf(e.getMessage()));
            }
        });
    }
}
