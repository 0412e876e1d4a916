/*
 * Stores up to ten saved login accounts in the SQLite table user_info, keyed by account name. Each
 * static method builds a fresh UserDatabase, runs one operation on its UserDbHelper and closes it,
 * so no connection is kept between calls. The helper opens its file through DbContext. DbContext
 * uses a fixed path under the app's files directory when external storage reports mounted and that
 * file can be created, and the default database location otherwise.
 */
package com.rentario.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.rentario.moduel.login.LoginAccount;
import com.rentario.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserDatabase {

    private UserDatabase.UserDbHelper helper;

    public static void saveUser(Context context, LoginAccount user) {
        UserDatabase helper = new UserDatabase(context);
        helper.insertUser(user);
        helper.closeHelper();
    }

    public static LoginAccount getUser(Context context, String name) {
        UserDatabase helper = new UserDatabase(context);
        LoginAccount result = helper.queryUser(name);
        helper.closeHelper();
        return result;
    }

    public static List<LoginAccount> getUserList(Context context) {
        UserDatabase helper = new UserDatabase(context);
        List<LoginAccount> result = helper.queryUserList();
        helper.closeHelper();
        return result;
    }

    public static void deleteUser(Context context, String name) {
        UserDatabase helper = new UserDatabase(context);
        helper.deleteUser(name);
        helper.closeHelper();
    }

    public static void updateUser(Context context, LoginAccount account) {
        UserDatabase helper = new UserDatabase(context);
        helper.updateUser(account);
        helper.closeHelper();
    }

    private UserDatabase(Context context) {
        DbContext dbContext = new DbContext(context);
        helper = new UserDatabase.UserDbHelper(dbContext);
    }

    private void updateUser(LoginAccount account) {
        helper.updateUser(account);
    }

    private void insertUser(LoginAccount user) {
        helper.insertUser(user);
    }

    private LoginAccount queryUser(String name) {
        return helper.queryUser(name);
    }

    private List<LoginAccount> queryUserList() {
        return helper.queryAllUsers();
    }

    private void closeHelper() {
        helper.close();
    }

    private void deleteUser(String name) {
        helper.deleteUser(name);
    }

    private static String getDbFile(Context context) {
        return context.getFilesDir().getAbsolutePath()
                + File.separator + ".com.whsdk.db"
                + File.separator + "us_db.dat";
    }

    /**
     * A context wrapper that routes the helper's database file to the path chosen in
     * getDatabasePath.
     */
    class DbContext extends ContextWrapper {

        private Object lock = new Object();

        public DbContext(Context base) {
            super(base);
        }

        @Override
        public File getDatabasePath(String name) {
            // The lock stops two callers on this wrapper from creating the directory and file at
            // the same time.
            synchronized (lock) {
                File result;
                String state = Environment.getExternalStorageState();
                // When external storage is not mounted, the default location is used, even though
                // the chosen file lives under the internal files directory.
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    result = super.getDatabasePath(name);
                } else {
                    String dbFile = getDbFile(super.getApplicationContext());
                    String parent = new File(dbFile).getParentFile().getAbsolutePath();
                    if (!new File(parent).exists()) {
                        new File(parent).mkdirs();//父目录不存在就创建
                    }
                    boolean isFileCreateSuccess = false;
                    result = new File(dbFile);
                    if (!result.exists()) {
                        try {
                            isFileCreateSuccess = result.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        isFileCreateSuccess = true;
                    }
                    // The file is used only when it already existed or createNewFile succeeded;
                    // otherwise the default path is used.
                    if (!isFileCreateSuccess) {
                        result = super.getDatabasePath(name);
                    }
                }
                return result;
            }
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
            // Mode, factory and error handler are ignored, and the database always opens at the
            // path chosen by getDatabasePath.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name,
                                                   int mode, SQLiteDatabase.CursorFactory factory,
                                                   DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }
    }

    class UserDbHelper extends SQLiteOpenHelper {

        public UserDbHelper(Context context) {
            // Schema version 1, with an empty onUpgrade, so no migration ever runs.
            super(context, "us_db.dat", null, 1);
        }

        /**
         * Returns the first row for the name, or null when there is no match or the query throws.
         * The count column is read into flag.
         */
        public LoginAccount queryUser(String name) {
            LoginAccount account = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (db != null) {
                    Cursor cr = db.rawQuery("select * from user_info where name=?", new String[]{name});
                    if (cr != null && cr.moveToNext()) {
                        account = new LoginAccount();
                        account.account = cr.getString(cr.getColumnIndex("name"));
                        account.password = cr.getString(cr.getColumnIndex("pwd"));
                        account.token = cr.getString(cr.getColumnIndex("auto_token"));
                        account.flag = cr.getInt(cr.getColumnIndex("count"));
                    }
                    if (cr != null) cr.close();
                }
            } catch (Exception e) {
                Logger.error("db getUser:" + e.getMessage());
                account = null;
            }
            return account;
        }

        public void updateUser(LoginAccount account) {
            try {
                SQLiteDatabase database = getWritableDatabase();
                // Stamps date with the current time, so an updated account rises to the top of
                // queryAllUsers. A null or empty token or password is written as "".
                database.execSQL("update user_info set "
                        + "auto_token=?," +
                        "date=?," +
                        "pwd=?," +
                        "count=? where name=?",
                        new Object[]{nullToEmpty(account.token), String.valueOf(System.currentTimeMillis()),
                                nullToEmpty(account.password), String.valueOf(account.flag), account.account});
            } catch (Exception e) {
                Logger.error("db updateUser:" + e.getMessage());
            }
        }

        /**
         * Returns at most ten accounts, newest date first. It returns null, not an empty list,
         * when there are no rows or an error occurs.
         */
        public List<LoginAccount> queryAllUsers() {
            List<LoginAccount> list = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (db != null) {
                    Cursor cr = db.rawQuery("select * from user_info order by date desc limit 10", null);
                    LoginAccount account;
                    while (cr != null && cr.moveToNext()) {
                        account = new LoginAccount();
                        account.account = cr.getString(cr.getColumnIndex("name"));
                        account.password = cr.getString(cr.getColumnIndex("pwd"));
                        account.token = cr.getString(cr.getColumnIndex("auto_token"));
                        account.flag = cr.getInt(cr.getColumnIndex("count"));
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        list.add(account);
                    }
                    if (cr != null) cr.close();
                }
            } catch (Exception e) {
                Logger.error("db getUserList:" + e.getMessage());
                list = null;
            }
            return list;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Date is stored as text holding epoch milliseconds, and count holds the account's
            // flag.
            db.execSQL("create table user_info (name text primary key,pwd text,date text,count int,auto_token text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        public synchronized void deleteUser(String name) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                db.delete("user_info", "name=?", new String[]{name});
            } catch (Exception e) {
                Logger.error("db deleteUser:" + e.getMessage());
            }
        }

        public synchronized void insertUser(LoginAccount account) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                String name = account.account;
                Cursor cr = db.rawQuery("select * from user_info where name = ?", new String[]{name});
                // An account already stored is left untouched; changing its fields goes through
                // updateUser instead.
                if (cr == null || !cr.moveToFirst() || cr.getCount() <= 0) {//为空表示不在 其他表示已存在
                    if (cr != null) {
                        cr.close();
                    }
                    String sql;
                    cr = db.rawQuery("select * from user_info", null);
                    // At ten or more rows, the row with the oldest date is deleted before
                    // inserting, keeping the table near ten entries.
                    if (cr != null && cr.moveToFirst() && cr.getCount() >= 10) {//保持十个数据
                        sql = "delete from user_info where name = (select name from user_info order by date asc limit 1)";
                        db.execSQL(sql);
                    }
                    if (cr != null) {
                        cr.close();
                    }
                    sql = "insert into user_info(name,pwd,auto_token,date,count) values (?,?,?,?,?)";
                    db.execSQL(sql, new Object[]{name, nullToEmpty(account.password), nullToEmpty(account.token),
                            String.valueOf(System.currentTimeMillis()), "" + account.flag});
                } else {
                    cr.close();
                }
            } catch (Exception e) {
                Logger.error("db insertUser:" + e.getMessage());
            }
        }

        /**
         * Maps both null and "" to "", so the pwd and auto_token columns never receive null from
         * these writes.
         */
        private String nullToEmpty(String pwd) {
            return TextUtils.isEmpty(pwd) ? "" : pwd;
        }

        @Override
        public void close() {
            try {
                // Gets the writable database, which may open it, then closes it if open. Errors
                // are logged, not thrown.
                SQLiteDatabase db = getWritableDatabase();
                if (db != null && db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                Logger.error("db close:" + e.getMessage());
            }
        }

    }
}
