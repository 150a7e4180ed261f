/*
 * Creates and versions the SQLite file that DataProvider reads and writes, and publishes the table
 * names it uses. A fresh install runs onCreate, which builds all four tables at the version 5
 * schema. An existing file with a lower stored version runs onUpgrade instead, which adds the
 * columns and the table introduced since that version.
 */
package com.drasaza.market.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper class to get databases configured for this application
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used by DataProvider for every operation; an installed database keeps the table names it was
     * created with.
     */
    public static final String TABLE_DOWNLOAD = "download";
    public static final String TABLE_FAV = "fav";
    public static final String TABLE_SUGGEST = "suggest";
    public static final String TABLE_NAVIGATIONBAR = "navigationbar";

    private static final String DATABASE_NAME = "quyi.db";
    /**
     * Raising this triggers onUpgrade on installed copies. Each schema change needs both a column
     * in the matching CREATE string and a guarded oldVersion step with the new number, so that
     * fresh and upgraded installs end up with the same columns.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Already includes class_id and version, which older databases gain through the ALTER
     * statements in onUpgrade. SQLite accepts LONG as a declared type and gives it numeric
     * affinity.
     */
    private static final String SQL_CREATE_DOWNLOAD = "CREATE TABLE " + TABLE_DOWNLOAD + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + DownloadColumns.APPID + " LONG,"
            + DownloadColumns.ICON + " TEXT,"
            + DownloadColumns.TITLE + " TEXT,"
            + DownloadColumns.SIZE + " LONG,"
            + DownloadColumns.FILELINK + " TEXT,"
            + DownloadColumns.DATA_SIZE + " LONG,"
            + DownloadColumns.FILEDATA + " TEXT,"
            + DownloadColumns.TIMESTAMP + " LONG,"
            + DownloadColumns.ZIP_STATUS + " INTEGER,"
            + DownloadColumns.CN + " INTEGER,"
            + DownloadColumns.PACKAGE_NAME + " TEXT,"
            + DownloadColumns.CLASS_ID + " LONG,"
            + DownloadColumns.VERSION_CODE + " INTEGER,"
            + DownloadColumns.CANCEL_ZIP + " INTEGER,"
            + DownloadColumns.STATUS + " INTEGER,"
            + DownloadColumns.VERSION + " TEXT" + ")";

    private static final String SQL_CREATE_FAV = "CREATE TABLE " + TABLE_FAV + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + FavColumns.APPID + " LONG,"
            + FavColumns.ICON + " TEXT,"
            + FavColumns.TITLE + " TEXT,"
            + FavColumns.SIZE + " LONG,"
            + FavColumns.FILELINK + " TEXT,"
            + FavColumns.DATA_SIZE + " LONG,"
            + FavColumns.FILEDATA + " TEXT,"
            + FavColumns.STYLE + " TEXT,"
            + FavColumns.SDK_VERSION + " INTEGER,"
            + FavColumns.CN + " INTEGER,"
            + FavColumns.VERSION_CODE + " INTEGER,"
            + FavColumns.CLASS_ID + " LONG,"
            + FavColumns.FILE_NAME + " TEXT,"
            + FavColumns.NETDIST + " TEXT,"
            + FavColumns.NETSIZE + " LONG,"
            + FavColumns.PACKAGE_NAME + " TEXT" + ")";

    private static final String SQL_CREATE_SUGGEST = "CREATE TABLE " + TABLE_SUGGEST + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id LONG,"
            + "type INTEGER" + ")";

    /**
     * IF NOT EXISTS lets the same statement serve both onCreate and the version 4 upgrade step.
     */
    private static final String SQL_CREATE_NAVIGAION = "create table if not exists " + TABLE_NAVIGATIONBAR + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + NavigationBarColumns.ID + " INTEGER , " + NavigationBarColumns.NAME + " TEXT , " + NavigationBarColumns.ORDERID + " INTEGER , " + NavigationBarColumns.SELECTED + " SELECTED)";

    
    /**
     * ALTER TABLE ADD appends the column and leaves it NULL in existing rows.
     */
    private static final String SQL_DOWNLOAD_CLASSID = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD " + DownloadColumns.CLASS_ID + " LONG";

    private static final String SQL_FAV_CLASSID = "ALTER TABLE " + TABLE_FAV + " ADD " + FavColumns.CLASS_ID + " LONG";
    private static final String SQL_FAV_FILE_NAME = "ALTER TABLE " + TABLE_FAV + " ADD " + FavColumns.FILE_NAME + " TEXT";
    private static final String SQL_FAV_NETDISK = "ALTER TABLE " + TABLE_FAV + " ADD " + FavColumns.NETDIST + " TEXT";
    private static final String SQL_FAV_NETSIZE = "ALTER TABLE " + TABLE_FAV + " ADD " + FavColumns.NETSIZE + " LONG";

    private static final String SQL_DOWNLOAD_VERSION = "ALTER TABLE " + TABLE_DOWNLOAD + " ADD " + DownloadColumns.VERSION + " TEXT";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE_DOWNLOAD);
        database.execSQL(SQL_CREATE_FAV);
        database.execSQL(SQL_CREATE_SUGGEST);
        database.execSQL(SQL_CREATE_NAVIGAION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Steps are cumulative, not exclusive. Upgrading from version 2 runs the version 3, 4 and
        // 5 blocks in order: it adds file_name, netdisk and netsize to fav, creates navigationbar
        // and adds version to download. newVersion is not consulted.
        if (oldVersion < 2) {
        	database.execSQL(SQL_DOWNLOAD_CLASSID);
        	database.execSQL(SQL_FAV_CLASSID);       	
        }
        if (oldVersion < 3) {
        	database.execSQL(SQL_FAV_FILE_NAME);
        	database.execSQL(SQL_FAV_NETDISK);
        	database.execSQL(SQL_FAV_NETSIZE);
        }    
        if (oldVersion < 4) {      
        	database.execSQL(SQL_CREATE_NAVIGAION);
        }
        if (oldVersion < 5) {
        	 database.execSQL(SQL_DOWNLOAD_VERSION);
        }
    }

}
