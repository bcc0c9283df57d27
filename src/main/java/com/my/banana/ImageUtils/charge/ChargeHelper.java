package com.my.banana.ImageUtils.charge;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.utils.AppStorage;

import java.io.IOException;
import java.util.List;

import utilkit.storage.prefs.SpUtils;

/**
 * The member centre's product cache: written by ChargeListRequest, fresh for one day.
 */
public class ChargeHelper {
    static final String KEY = "charge_key^";
    private static final long MAX_AGE_MS = 24 * 60 * 60 * 1000L;
    private final Context context;

    private ChargeHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ChargeHelper getInstance(Context context) {
        return new ChargeHelper(context);
    }

    /** The cached products while fresh, else null. */
    public List<ChargeInfo> getChargeList() {
        if (isExpired()) {
            return null;
        }
        String json = NumericUtil.readFile(AppStorage.getChargeDir(), KEY);
        return json == null ? null : new Gson().fromJson(json, new TypeToken<List<ChargeInfo>>() {
        }.getType());
    }

    public void saveChargeList(String json) throws IOException {
        NumericUtil.writeFile(AppStorage.getChargeDir(), KEY, json);
        SpUtils.put(context, "charge_time", System.currentTimeMillis());
    }

    /** True when no fresh product list is cached. */
    public boolean isExpired() {
        return System.currentTimeMillis() - (long) SpUtils.get(context, "charge_time", 0L) > MAX_AGE_MS;
    }

    /** True until a payment has gone through. */
    public boolean isFirstCharge() {
        return !(boolean) SpUtils.get(context, "charged", false);
    }
}
