package com.telvivia.bizhi1.chat.chatdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer-service conversation kept on the device, in SQLite. Each message has the server's
 * ID, whether the user sent it (or the service replied), its text, its picture (Base64, may be
 * empty) and its time. initOpenHelper only keeps the context; the database opens on first use.
 */
public class ChatDbManager {
    private static final String TABLE = "chat_message";
    private static Context appContext;
    private static SQLiteOpenHelper openHelper;

    public static void initOpenHelper(Context context) {
        appContext = context.getApplicationContext();
    }

    private static synchronized SQLiteDatabase db() {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(appContext, "chat.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT UNIQUE, "
                            + "is_mine INTEGER, content TEXT, img TEXT, time INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper.getWritableDatabase();
    }

    /** Adds a message, or updates the one with the same ID. */
    public static void save(String msgID, boolean isMine, String content, String img, long time) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgID);
        values.put("is_mine", isMine ? 1 : 0);
        values.put("content", content);
        values.put("img", img);
        values.put("time", time);
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The conversation, oldest first: maps of ID, isMine ("1" or "0"), content, img, time. */
    public static List<Map<String, String>> list() {
        List<Map<String, String>> messages = new ArrayList<>();
        Cursor c = db().query(TABLE, new String[]{"msg_id", "is_mine", "content", "img", "time"},
                null, null, null, null, "time ASC, _id ASC");
        try {
            while (c.moveToNext()) {
                Map<String, String> m = new HashMap<>();
                m.put("ID", c.getString(0));
                m.put("isMine", String.valueOf(c.getInt(1)));
                m.put("content", c.getString(2));
                m.put("img", c.getString(3));
                m.put("time", String.valueOf(c.getLong(4)));
                messages.add(m);
            }
        } finally {
            c.close();
        }
        return messages;
    }
}
