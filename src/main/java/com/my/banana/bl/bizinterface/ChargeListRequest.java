/*
 * Fetches the member centre's products on a background executor, parses them into ChargeInfo, and
 * stores the raw answer through ChargeHelper, which also stamps the cache time. The result or the
 * failure is then posted to the main thread.
 */
package com.my.banana.bl.bizinterface;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.my.banana.ImageUtils.charge.ChargeHelper;
import com.my.banana.ImageUtils.common.RequestUtils;
import com.my.banana.bl.bizinterface.model.ChargeInfo;
import com.my.banana.common.utils.TaskExecutor;

import java.util.HashMap;
import java.util.List;

/** Asks the backend for the products (command chargeList) and caches them; answers on the main thread. */
public class ChargeListRequest {
    private final Context context;

    public interface Callback {
        void onFailed(String e);

        void onSuccess(List<ChargeInfo> result);
    }

    public ChargeListRequest(Context context) {
        this.context = context;
    }

    public void request(Callback callback) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread calls
        // request.
        Handler main = new Handler(Looper.getMainLooper());
        TaskExecutor.getInstance().execute(() -> {
            try {
                String data = RequestUtils.post("chargeList", "1060", new HashMap<>());
                List<ChargeInfo> list = new Gson().fromJson(data, new TypeToken<List<ChargeInfo>>() {
                }.getType());
                // Saved only after parsing succeeds, so an answer that cannot be parsed never
                // refreshes the cache or its timestamp.
                ChargeHelper.getInstance(context).saveChargeList(data);
                main.post(() -> callback.onSuccess(list));
            } catch (Exception e) {
                // Any exception ends here: network, a backend code other than 200, parsing or the
                // cache write. A missing message arrives as the text "null".
                main.post(() -> callback.onFailed(String.valueOf(e.getMessage())));
            }
        });
    }
}
