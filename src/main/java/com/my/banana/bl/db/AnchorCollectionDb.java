/*
 * Keeps the anchors the user collected in a SQLite table, one row per add, through one shared
 * helper. Rows are matched on the pair of anchor id and name. add inserts without checking for
 * that pair, so adding it twice gives two rows, and remove then deletes both. list hands the rows
 * back oldest first, and AnchorManager builds its collection list in that order.
 */
package com.my.banana.bl.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.banana.MyApplication;
import com.my.banana.bl.bizinterface.model.AnchorCollectionBean;

import java.util.ArrayList;
import java.util.List;

/** The anchors the user collected, in the app's database. */
public class AnchorCollectionDb extends SQLiteOpenHelper {
    private static AnchorCollectionDb instance;

    /**
     * The file name and version 1 are fixed here, and onUpgrade does nothing, so raising the
     * version would leave the existing table as it is.
     */
    private AnchorCollectionDb() {
        super(MyApplication.getContext(), "anchor_collection.db", null, 1);
    }

    /**
     * synchronized, so two threads calling at the same moment still share one helper and one open
     * database.
     */
    public static synchronized AnchorCollectionDb getInstance() {
        if (instance == null) {
            instance = new AnchorCollectionDb();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collection (id INTEGER PRIMARY KEY AUTOINCREMENT, anchor_id TEXT, name TEXT, type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isCollected(String anchorId, String name) {
        // An existence test that is true when at least one row matches the pair;
        // try-with-resources closes the cursor on both the return and any exception.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM collection WHERE anchor_id = ? AND name = ?", new String[]{anchorId, name})) {
            return cursor.moveToFirst();
        }
    }

    public void add(AnchorCollectionBean bean) {
        ContentValues values = new ContentValues();
        values.put("anchor_id", bean.getAnchorId());
        values.put("name", bean.getName());
        values.put("type", bean.getType());
        getWritableDatabase().insert("collection", null, values);
    }

    public void remove(AnchorCollectionBean bean) {
        // Deletes every row with this id and name, duplicates included; no match deletes nothing.
        getWritableDatabase().delete("collection", "anchor_id = ? AND name = ?", new String[]{bean.getAnchorId(), bean.getName()});
    }

    public List<AnchorCollectionBean> list() {
        List<AnchorCollectionBean> result = new ArrayList<>();
        // Ordering by the autoincrement id gives collection order; an empty table gives an empty
        // list, never null.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT anchor_id, name, type FROM collection ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                AnchorCollectionBean bean = new AnchorCollectionBean();
                bean.setAnchorId(cursor.getString(0));
                bean.setName(cursor.getString(1));
                bean.setType(cursor.getString(2));
                result.add(bean);
            }
        }
        return result;
    }
}
