/*
 * Keeps recordings in a private preferences file as Gson JSON, keyed by id; saving with an id
 * already present overwrites that entry.
 */
package com.my.banana.bl.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.my.banana.bl.bizinterface.model.RealInfo;

/** The store of recordings, one JSON entry per recording keyed by its id. */
public class RealInfoDao {
    private final SharedPreferences prefs;

    private RealInfoDao(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("real_info", Context.MODE_PRIVATE);
    }

    public static RealInfoDao getInstance(Context context) {
        return new RealInfoDao(context);
    }

    public void save(RealInfo info) {
        // commit writes synchronously, so the entry is on disk when save returns; downloadRealInfo
        // calls it from its background task.
        prefs.edit().putString(info.id, new Gson().toJson(info)).commit();
    }

    public RealInfo getRealInfoById(String id) {
        String json = prefs.getString(id, null);
        // A missing id gives null rather than an empty object.
        return json == null ? null : new Gson().fromJson(json, RealInfo.class);
    }
}
