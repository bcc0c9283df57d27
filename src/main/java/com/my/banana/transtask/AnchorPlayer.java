/*
 * Turns an audio or video file into extracted text through a two-step exchange with the server.
 * extractAudio picks the route: wav and mp3 audio is uploaded as it is, other audio is first
 * converted to mp3 in the cache directory, and a video path is submitted as given.
 * submitVideoTrans posts an encrypted videoTrans request on a TaskExecutor thread and reads back a
 * taskId. pollTransResult then asks for that task's status every five seconds until it completes,
 * fails or reaches maxRetries, using the shared retryCount. Outcomes reach the ResultCallback as
 * code 2 with the result text or code 3 with a message.
 */
package com.my.banana.transtask;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.ImageUtils.callback.ResultCallback;
import com.my.banana.ImageUtils.common.CryptoUtils;
import com.my.banana.ImageUtils.common.RequestUtils;
import com.my.banana.bl.exportshare.UploadManager;
import com.my.banana.bl.ffmpeg.FfmpgeCMD;
import com.my.banana.common.Constants;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.common.utils.TaskExecutor;
import com.my.banana.core.config.RemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sdk.net.core.NonceUtils;
import lib.common.util.log.Logger;

/**
 * Implements Constants so that API_HOST can be used unqualified.
 */
public class AnchorPlayer implements Constants {
    ResultCallback callback;
    OkHttpClient client;
    Activity activity;
    /**
     * Upper bound on status requests per task, read from remote config once at construction.
     */
    private final int maxRetries;
    /**
     * Counts status requests for the current task; submitVideoTrans resets it to zero before
     * polling starts.
     */
    private int retryCount;
    /**
     * File that uploadAudio sends; extractAudio sets it, and it is replaced by the converted mp3
     * when conversion runs.
     */
    String audioPath;

    public AnchorPlayer(Activity context, ResultCallback cb) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The 180-second timeouts let long uploads and slow server processing finish within one
        // request.
        builder.connectTimeout(180, TimeUnit.SECONDS);
        builder.readTimeout(180, TimeUnit.SECONDS);
        builder.writeTimeout(180, TimeUnit.SECONDS);

        // Keeps up to 20 idle connections for 5 minutes, so repeated polls to the same host can
        // reuse a connection.
        builder.connectionPool(new ConnectionPool(20, 5, TimeUnit.MINUTES));

        client = builder.build();

        //创建任务提取,从远程配置中获取最大重试次数
        maxRetries = RemoteConfig.getInstance().getMaxExtractCopyRequestNum();
        // 初始化计数器
        retryCount = 0;
        this.callback =cb;
        activity = context;
    }

    /**
     * Runs synchronously on the caller's worker thread, blocking on the network and on sleep. With
     * maxRetries 3, calls one to three send requests, and a fourth call reports the timeout after
     * three five-second waits.
     */
    private void pollTransResult(String taskId) {
        // A maxRetries of zero or less reports the timeout before any request is sent.
        if (retryCount >= maxRetries) {
            if (callback != null) {
                callback.onResult(3, "提取超时!");
            }
            return;
        }

        retryCount++;

        // c=1053 in the query matches the "1053" passed to both encrypt and decrypt for this
        // command.
        String url = API_HOST + "/tuiwen/tts/api/c=1053&v=3.0&t=" + NonceUtils.getNonce() + "&a=banana";
        Map<String, Object> params = new HashMap<>();
        params.put("taskId", taskId);

        JSONObject root = new JSONObject();
        root.put("cmd", "getTransResult");
        root.put("base", RequestUtils.getBaseParams());
        root.put("param", params);

        String requestJson = root.toJSONString();
        // The body is the encrypted string rather than raw JSON, even though the content type says
        // JSON.
        String postData = CryptoUtils.encrypt(requestJson, "1053");

        Logger.log(url);
        Logger.log(requestJson);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
        requestBuilder.post(body);
        Request request = requestBuilder.build();

        try {
            Response response = client.newCall(request).execute();
            String responseBody = response.body().string();
            // The body is read fully before close, so responseBody stays usable.
            response.close();

            // If the activity is gone or finishing, this returns with no callback and polling
            // stops.
            if (this.activity == null || activity.isFinishing()) return;
            Logger.log(responseBody);
            org.json.JSONObject obj = new org.json.JSONObject(responseBody);
            // The outer envelope is plain JSON, and only its data field is decrypted.
            if ("200".equals(obj.getString("code"))) {
                String data = CryptoUtils.decrypt(obj.getString("data"), "1053");
                org.json.JSONObject taskResult = new org.json.JSONObject(data);
                String status = taskResult.getString("status");
                // Status "2" means done and "3" means failed; any other value keeps polling.
                if (status.equals("2")) {
                    //已完成
                    String result = taskResult.getString("result");
                    callback.onResult(2, result);
                } else if (status.equals("3")) {
                    //失败
                    callback.onResult(3, "提取失败!");
                } else {
                    //未完成
                    // 递归调用，重新提交请求
                    Thread.sleep(5000);
                    // Each pending status adds a stack frame, and maxRetries bounds the depth.
                    pollTransResult(taskId);
                }
            } else {
                callback.onResult(3, "提取失败!");
            }
        } catch (Exception e) {
            // Network errors, missing fields, decrypt errors or an interrupted sleep all end
            // polling with code 3.
            e.printStackTrace();
            if (callback != null) {
                callback.onResult(3, "提取失败!");
            }
        }
    }

    /**
     * Returns at once; the request, and any polling that follows, run on the executor thread.
     */
    private void submitVideoTrans(String videoPath) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String url = API_HOST + "/tuiwen/tts/api/c=1054&v=3.0&t=" + NonceUtils.getNonce() + "&a=banana";
                Map<String, Object> params = new HashMap<>();
                params.put("videoPath", videoPath);

                JSONObject root = new JSONObject();
                root.put("cmd", "videoTrans");
                root.put("base", RequestUtils.getBaseParams());
                root.put("param", params);

                String requestJson = root.toJSONString();
                String postData = CryptoUtils.encrypt(requestJson, "1054");
                Logger.log(url);
                Logger.log(requestJson);

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), postData);
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
                requestBuilder.post(body);
                Request request = requestBuilder.build();

                try {
                    Response response = client.newCall(request).execute();
                    String responseBody = response.body().string();

                    if (activity == null || activity.isFinishing()) return;
                    Logger.log(responseBody);
                    org.json.JSONObject obj = new org.json.JSONObject(responseBody);
                    if (obj.getString("code").equals("200")) {
                        String data = CryptoUtils.decrypt(obj.getString("data"), "1054");
                        org.json.JSONObject taskData = new org.json.JSONObject(data);
                        String taskId = taskData.getString("taskId");
                        // The reset gives each new task the full maxRetries budget.
                        retryCount = 0;
                        // Polling runs on this same thread, so this response is closed only after
                        // polling returns.
                        pollTransResult(taskId);
                    } else {
                        // Uses the server's message when one is present, and otherwise the generic
                        // failure text.
                        try {
                            String msg = obj.getString("message");
                            callback.onResult(3, msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onResult(3, "提取失败!");
                        }
                    }
                    response.close();
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(3, "提取失败!");
                    }
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * The extension check is case-sensitive and runs on the raw path, so "a.WAV" goes through
     * conversion.
     */
    public void extractAudio(String path, boolean isAudio) {
        if (isAudio) {
            audioPath = path;
            if (path.endsWith("wav")) {
                uploadAudio("wav");
            } else if (path.endsWith("mp3")) {
                uploadAudio("mp3");
            } else {
                // Other formats are converted to mp3 before uploading
                FfmpgeCMD.convertAudio(path, AppStorage.getCacheDir() + "extract.mp3", new SaveCallback() {
                    @Override
                    public void onSuccess(String mediaPath) {
                        audioPath = AppStorage.getCacheDir() + "extract.mp3";
                        uploadAudio("mp3");
                    }
                });
            }
        } else {
            // A video path is sent as videoPath unchanged, with no upload step.
            audioPath = path;
            submitVideoTrans(path);
        }
    }

    /**
     * Requires audioPath to be set first. The remote name uses whole seconds: at 1700000000123 ms
     * with ext "mp3", it becomes extract_1700000000.mp3.
     */
    public void uploadAudio(String ext) {
        UploadManager.getInstance(activity).upload(activity, audioPath, "extract_" + System.currentTimeMillis() / 1000 + "." + ext, new SaveCallback() {
            @Override
            public void onSuccess(String remotePath) {
                // The uploaded file's remote path goes into the same videoTrans command that video
                // files use.
                submitVideoTrans(remotePath);
            }
        });
    }

}
