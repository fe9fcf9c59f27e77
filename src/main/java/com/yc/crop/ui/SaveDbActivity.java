package com.yc.crop.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.yc.basis.base.BasisBaseActivity;
import com.yc.crop.db.HistoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that record saved files. dbHelper is ready before initView and is closed
 * in onDestroy (a later call opens the database again).
 */
public abstract class SaveDbActivity extends BasisBaseActivity {

    protected DbHelper dbHelper;

    @Override
    protected void create(Bundle savedInstanceState) {
        dbHelper = new DbHelper(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        if (dbHelper != null) dbHelper.close();
        super.onDestroy();
    }

    /**
     * The history table of history.db: one row per saved file with its path and type (1 picture).
     */
    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, "history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, type INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /** Adds a row and returns its id, or -1 when the insert failed. */
        public long save(String url, int type) {
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("type", type);
            return getWritableDatabase().insert("history", null, values);
        }

        public void delete(int id) {
            getWritableDatabase().delete("history", "id = ?", new String[]{String.valueOf(id)});
        }

        /** Rows of the given type, newest first. */
        public List<HistoryEntity> getDataEntities(int type) {
            List<HistoryEntity> list = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT id, url, type FROM history WHERE type = ? ORDER BY id DESC",
                    new String[]{String.valueOf(type)})) {
                while (cursor.moveToNext()) {
                    HistoryEntity entity = new HistoryEntity();
                    entity.id = cursor.getInt(0);
                    entity.url = cursor.getString(1);
                    entity.type = cursor.getInt(2);
                    list.add(entity);
                }
            }
            return list;
        }
    }
}
