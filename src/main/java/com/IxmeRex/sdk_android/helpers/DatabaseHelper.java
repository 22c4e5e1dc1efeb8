/*
 * Stores the signed-in session in SQLite as at most one row, kept at id 1. saveLogin writes that
 * row whole with replace, updateUserInfo rewrites only its user columns, and clearDatabase deletes
 * it. Each getter queries the row afresh and falls back to a signed-out value when it is absent:
 * "", 0, null or GUEST. getInstance(Context) must run before the no-argument getInstance, which
 * returns null until then.
 */
package com.IxmeRex.sdk_android.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.enums.LoginType;

/**
 * Keeps the one signed-in session: a single row of the session table, absent when signed out.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sdk_session.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SESSION = "session";
    /**
     * The query order fixes the cursor indexes the getters use: 0 token, 1 user id, 2 username, 3
     * email, 4 linked flag, 5 login type.
     */
    private static final String[] COLUMNS = {"access_token", "user_id", "username", "email", "link_next_id", "login_type"};

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the process-wide instance holds no Activity.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Valid only after getInstance(Context), which GameSDK.init calls.
     */
    public static DatabaseHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SESSION + " (id INTEGER PRIMARY KEY, access_token TEXT NOT NULL,"
                + " user_id INTEGER NOT NULL, username TEXT, email TEXT, link_next_id INTEGER NOT NULL,"
                + " login_type TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so a stored session is lost and the player is signed
        // out.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESSION);
        onCreate(db);
    }

    /**
     * Replaces the stored session with a new login.
     */
    public void saveLogin(String accessToken, UserInfo userInfo, LoginType loginType) {
        ContentValues values = userValues(userInfo);
        // The fixed id makes replace overwrite the existing row: saving "first" and then "second"
        // leaves one row, with token "second".
        values.put("id", 1);
        values.put("access_token", accessToken);
        // The type is stored by constant name and read back with valueOf, so renaming a LoginType
        // constant makes getLoginType throw for a row saved under the old name.
        values.put("login_type", loginType.name());
        getWritableDatabase().replace(TABLE_SESSION, null, values);
    }

    /**
     * Updates the signed-in user's details, keeping the token and login type.
     */
    public void updateUserInfo(UserInfo userInfo) {
        // Touches only row 1, so with no session stored it changes nothing.
        getWritableDatabase().update(TABLE_SESSION, userValues(userInfo), "id = ?", new String[]{"1"});
    }

    private ContentValues userValues(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("user_id", userInfo.getUserId());
        values.put("username", userInfo.getUsername());
        values.put("email", userInfo.getEmail());
        // The boolean is kept as 1 or 0, and getUserInfo maps 1 back to true.
        values.put("link_next_id", userInfo.isLinkNextId() ? 1 : 0);
        return values;
    }

    public String getAccessToken() {
        try (Cursor c = querySession()) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public int getUserId() {
        try (Cursor c = querySession()) {
            return c.moveToFirst() ? c.getInt(1) : 0;
        }
    }

    public UserInfo getUserInfo() {
        try (Cursor c = querySession()) {
            return c.moveToFirst() ? new UserInfo(c.getInt(1), c.getString(2), c.getString(3), c.getInt(4) == 1) : null;
        }
    }

    /**
     * GUEST when no one is signed in.
     */
    public LoginType getLoginType() {
        try (Cursor c = querySession()) {
            return c.moveToFirst() ? LoginType.valueOf(c.getString(5)) : LoginType.GUEST;
        }
    }

    public void clearDatabase() {
        getWritableDatabase().delete(TABLE_SESSION, null, null);
    }

    private Cursor querySession() {
        return getReadableDatabase().query(TABLE_SESSION, COLUMNS, null, null, null, null, null);
    }
}
