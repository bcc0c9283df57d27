package com.my.banana.core.config;

import com.alibaba.fastjson.JSONObject;
import com.my.banana.MyApplication;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Switches and limits the app reads from remote_config.json in its assets. */
public class RemoteConfig {
    private static RemoteConfig instance;
    private final JSONObject values;

    private RemoteConfig(JSONObject values) {
        this.values = values;
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            try (InputStream in = MyApplication.getContext().getAssets().open("remote_config.json")) {
                instance = new RemoteConfig(JSONObject.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                instance = new RemoteConfig(new JSONObject());
            }
        }
        return instance;
    }

    public boolean isSbcEnable() {
        return values.getBooleanValue("sbcEnable");
    }

    /** How many times an extraction task is polled before it times out. */
    public int getMaxExtractCopyRequestNum() {
        return values.getIntValue("maxExtractCopyRequestNum");
    }

    /** Short of coins, the pay centre is offered instead of the VIP dialog. */
    public boolean isShowPayCash() {
        return values.getBooleanValue("showPayCash");
    }

    /** The coins a recording's export costs. */
    public int getRecordPrice() {
        return values.getIntValue("recordPrice");
    }
}
