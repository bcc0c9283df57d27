/*
 * Keeps voice works in a private preferences file as Gson JSON, keyed by the work's time in ms, so
 * saving a work with an existing time replaces the older entry. loadAll parses every entry back
 * and does no sorting, so the order is the map's iteration order.
 */
package com.my.banana.bl.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/** The store of voice works, one JSON entry per work keyed by its time. */
public class ExportFileUtils {
    private final SharedPreferences prefs;

    private ExportFileUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("works", Context.MODE_PRIVATE);
    }

    public static ExportFileUtils getInstance(Context context) {
        return new ExportFileUtils(context);
    }

    public void saveData(TTSData data) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(String.valueOf(data.time), new Gson().toJson(data)).apply();
    }

    public List<TTSData> loadAll() {
        List<TTSData> works = new ArrayList<>();
        for (Object json : prefs.getAll().values()) {
            works.add(new Gson().fromJson((String) json, TTSData.class));
        }
        return works;
    }
}
