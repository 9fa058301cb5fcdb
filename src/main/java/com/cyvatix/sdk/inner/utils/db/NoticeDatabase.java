/*
 * Stores notices in one SQLite table through a single shared instance. Reads and writes go through
 * db(), which reopens the writable database whenever it is closed, so callers need not call open
 * first. showNotice reads every row, closes the database, and asks ControlUI to display the notice
 * using the context from the latest getInstance call. Callers pair the transaction methods
 * themselves: beginTransaction, then endTransaction, which always commits.
 */
package com.cyvatix.sdk.inner.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvatix.sdk.inner.platform.ControlUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告数据库。Rows are numbered by a plain INTEGER PRIMARY KEY, so after deleteAll the next
 * notice is row 1.
 */
public class NoticeDatabase extends SQLiteOpenHelper {

    private static NoticeDatabase instance;
    private Context context;
    private SQLiteDatabase db;

    private NoticeDatabase(Context context) {
        // Uses the application context, so the helper does not hold on to an activity; version 1
        // means onCreate runs only when the database file does not exist yet.
        super(context.getApplicationContext(), "sdk_notice.db", null, 1);
    }

    /**
     * The context of the latest call is kept, for showNotice.
     */
    public static synchronized NoticeDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NoticeDatabase(context);
        }
        // Overwritten on every call, even when the instance already exists, so showNotice uses
        // whichever context was passed last.
        instance.context = context;
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // notice_id is not unique, so inserting the same server id twice stores two rows.
        db.execSQL("CREATE TABLE notice (_id INTEGER PRIMARY KEY, notice_id TEXT, content TEXT, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        db = getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        // Clears the field after closing so that db() knows to reopen.
        super.close();
        db = null;
    }

    private SQLiteDatabase db() {
        // The isOpen check also catches a handle that was closed without going through close().
        if (db == null || !db.isOpen()) {
            open();
        }
        return db;
    }

    public Notice findById(String noticeId) {
        Cursor cursor = db().query("notice", null, "notice_id = ?", new String[]{noticeId}, null, null, null);
        try {
            // Returns null when no row has this notice id.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            // Closed in finally so a read error does not leave the cursor open.
            cursor.close();
        }
    }

    public long insert(Notice notice) {
        ContentValues values = new ContentValues();
        values.put("notice_id", notice.getId());
        values.put("content", notice.getContent());
        values.put("status", notice.getStatus());
        // Returns the new row's _id, or -1 when the insert fails; this _id is the rowId that
        // updateStatus expects.
        return db().insert("notice", null, values);
    }

    public void deleteAll() {
        db().delete("notice", null, null);
    }

    /**
     * 按存入顺序返回全部公告
     */
    public List<Notice> getNotices() {
        List<Notice> notices = new ArrayList<>();
        // Ordering by _id returns the rows in the order they were inserted.
        Cursor cursor = db().query("notice", null, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                notices.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return notices;
    }

    public void updateStatus(long rowId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        // Matches on the local _id, not on the server's notice_id.
        db().update("notice", values, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    /**
     * Commits the open transaction; does nothing outside one.
     */
    public void endTransaction() {
        if (db().inTransaction()) {
            // Uses the field directly because db() just above has made sure it is open.
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Shows the first notice unless the player chose not to see it again.
     */
    public void showNotice() {
        List<Notice> notices = getNotices();
        // The database is closed before the UI is shown; later reads reopen it through db().
        close();
        // Only the first notice in insertion order decides; any status other than "1", including
        // null, lets it show.
        if (!notices.isEmpty() && !"1".equals(notices.get(0).getStatus())) {
            ControlUI.getInstance().showNotice(context);
        }
    }

    private Notice read(Cursor cursor) {
        Notice notice = new Notice();
        // getColumnIndexOrThrow fails at once if the table lacks a column, instead of reading a
        // wrong index.
        notice.setId(cursor.getString(cursor.getColumnIndexOrThrow("notice_id")));
        notice.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        notice.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("status")));
        return notice;
    }
}
