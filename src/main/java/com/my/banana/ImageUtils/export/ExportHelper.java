package com.my.banana.ImageUtils.export;

import android.app.AlertDialog;
import android.content.Context;

import com.my.banana.bl.db.CoinDb;
import com.my.banana.bl.db.ExportFileUtils;
import com.my.banana.bl.db.TTSData;
import com.my.banana.common.Constants;

import java.util.List;

/** Charges coins for an export after the user agrees. */
public class ExportHelper {
    /** Where exports go, shown in the coin dialog. */
    public static String exportFlag = Constants.DEFAULT_FILE_PATH;
    private final Context context;

    private ExportHelper(Context context) {
        this.context = context;
    }

    public static ExportHelper getInstance(Context context) {
        return new ExportHelper(context);
    }

    public List<TTSData> loadTtsData() {
        return ExportFileUtils.getInstance(context).loadAll();
    }

    /** Asks to spend price coins on the work; confirm takes them, cancel leaves them. */
    public void exportData(TTSData ttsData, int price, String voiceName, String exportFlag, CoinConsumeCallback callback) {
        int balance = CoinDb.getInstance(context).getCoinBalance();
        new AlertDialog.Builder(context)
                .setTitle("导出《" + voiceName + "》")
                .setMessage("需要消耗" + price + "金币（余额" + balance + "），保存到 存储卡/" + exportFlag)
                .setPositiveButton("确定", (d, which) -> {
                    CoinDb.getInstance(context).consume(price);
                    callback.onConfirm();
                })
                .setNegativeButton("取消", (d, which) -> callback.onCancel())
                .show();
    }
}
