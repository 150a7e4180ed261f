/*
 * Routes content URIs under the com.drasaza.market authority to four SQLite tables opened through
 * DatabaseHelper. Each operation first resolves the URI to one of seven codes with the shared
 * static matcher. It then runs the matching SQLiteDatabase call on the table named by
 * DatabaseHelper's constants. Collection URIs pass the caller's selection through unchanged. Item
 * URIs ending in a numeric id turn that id into an _id condition, ANDed with any extra selection.
 * Insert returns the new row's URI and notifies observers; query, update and delete return a
 * cursor or an affected-row count.
 */
package com.drasaza.market.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Content provider for downloads, favorites, suggestions and the navigation bar
 *
 */
public class DataProvider extends ContentProvider {

    /**
     * Built once in the static block below and shared by every provider call. A URI that matches
     * no pattern yields UriMatcher.NO_MATCH, which none of the switch statements list as a case.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes: each table has a collection code and, except the navigation bar, an item code;
     * the values only need to be distinct from each other and from NO_MATCH.
     */
    private static final int DOWNLOAD_ID = 1;
    private static final int DOWNLOAD = 2;
    private static final int FAV_ID = 3;
    private static final int FAV = 4;
    private static final int SUGGEST_ID = 5;
    private static final int SUGGEST = 6;
    private static final int NAVIGATIONBAR = 7;

    static {
    	// The # wildcard matches one numeric segment, so download/12 maps to DOWNLOAD_ID while
    	// download/abc matches nothing. Navigationbar has no item pattern, so a navigationbar URI
    	// with an id appended matches no code here.
    	URI_MATCHER.addURI("com.drasaza.market", "download/#", DOWNLOAD_ID);
    	URI_MATCHER.addURI("com.drasaza.market", "download", DOWNLOAD);
        URI_MATCHER.addURI("com.drasaza.market", "fav/#", FAV_ID);
        URI_MATCHER.addURI("com.drasaza.market", "fav", FAV);
        URI_MATCHER.addURI("com.drasaza.market", "suggest/#", SUGGEST_ID);
        URI_MATCHER.addURI("com.drasaza.market", "suggest", SUGGEST);
        URI_MATCHER.addURI("com.drasaza.market", "navigationbar", NAVIGATIONBAR);
    }

    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // SQLiteOpenHelper opens or creates the database file only on the first
        // getReadableDatabase or getWritableDatabase call, so constructing it here stays cheap and
        // onCreate can return true.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Item codes map to single-row MIME types and collection codes to directory types; any
        // unmatched URI returns null.
        switch (URI_MATCHER.match(uri)) {
        	case DOWNLOAD_ID:
                return "vnd.android.cursor.item/vnd.quyi.download";
            case DOWNLOAD:
                return "vnd.android.cursor.dir/vnd.quyi.download";
            case FAV_ID:
                return "vnd.android.cursor.item/vnd.quyi.fav";
            case FAV:
                return "vnd.android.cursor.dir/vnd.quyi.fav";
            case SUGGEST_ID:
                return "vnd.android.cursor.item/vnd.quyi.suggest";
            case SUGGEST:
                return "vnd.android.cursor.dir/vnd.quyi.suggest";
            case NAVIGATIONBAR:
                return "vnd.android.cursor.dir/vnd.quyi.navigationbar";
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor is returned open and the caller owns it; the DAO queryAll methods close
        // theirs after reading.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        switch (URI_MATCHER.match(uri)) {
        	case DOWNLOAD: {
                cursor = db.query(DatabaseHelper.TABLE_DOWNLOAD, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case DOWNLOAD_ID: {
                // Segment 0 is the table name and segment 1 the numeric id. For download/7 with
                // selection appid = ? the WHERE clause becomes _id = '7' AND (appid = ?), and
                // selectionArgs still bind only the caller's placeholders.
                String id = uri.getPathSegments().get(1);
                cursor = db.query(DatabaseHelper.TABLE_DOWNLOAD, projection, BaseColumns._ID + " = '" + id + "'"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
                break;
            }
            case FAV: {
                cursor = db.query(DatabaseHelper.TABLE_FAV, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case FAV_ID: {
                String id = uri.getPathSegments().get(1);
                cursor = db.query(DatabaseHelper.TABLE_FAV, projection, BaseColumns._ID + " = '" + id + "'"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
                break;
            }
            case SUGGEST: {
                cursor = db.query(DatabaseHelper.TABLE_SUGGEST, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case SUGGEST_ID: {
                String id = uri.getPathSegments().get(1);
                cursor = db.query(DatabaseHelper.TABLE_SUGGEST, projection, BaseColumns._ID + " = '" + id + "'"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
                break;
            }
            case NAVIGATIONBAR: {
                cursor = db.query(DatabaseHelper.TABLE_NAVIGATIONBAR, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            default:
                // Unmatched URIs, including navigationbar/<id>, fail here rather than returning a
                // null cursor.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
        // Item URIs fall through to the same insert as their collection, so any id in the URI is
        // ignored and SQLite assigns a new _id.
        case DOWNLOAD_ID:
        case DOWNLOAD: {
            long id = db.insert(DatabaseHelper.TABLE_DOWNLOAD, null, values);
            if (id > 0) {
                Uri returnUri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(returnUri, null);
                return returnUri;
            }
            break;
        }
        case FAV_ID:
        case FAV: {
            long id = db.insert(DatabaseHelper.TABLE_FAV, null, values);
            if (id > 0) {
                Uri returnUri = ContentUris.withAppendedId(FavColumns.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(returnUri, null);
                return returnUri;
            }
            break;
        }
        case SUGGEST_ID:
        case SUGGEST: {
            long id = db.insert(DatabaseHelper.TABLE_SUGGEST, null, values);
            if (id > 0) {
                Uri returnUri = ContentUris.withAppendedId(SuggestColumns.contentUri, id);
                getContext().getContentResolver().notifyChange(returnUri, null);
                return returnUri;
            }
            break;
        }
        case NAVIGATIONBAR: {
            long id = db.insert(DatabaseHelper.TABLE_NAVIGATIONBAR, null, values);
            if (id > 0) {
                Uri returnUri = ContentUris.withAppendedId(NavigationBarColumns.CONTENT_URI, id);
                getContext().getContentResolver().notifyChange(returnUri, null);
                return returnUri;
            }
            break;
        }
        }
        // Reached on a failed insert and also on an unmatched URI, since this switch has no
        // default; unknown URIs therefore raise SQLException here instead of
        // IllegalArgumentException.
        throw new SQLException("Failed to insert to row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null or empty selection on a collection URI deletes every row of the table, and the
        // returned count covers them all. Neither delete nor update sends a change notification.
        int affectedRows = 0;
        switch (URI_MATCHER.match(uri)) {
        	case DOWNLOAD:
        		affectedRows = db.delete(DatabaseHelper.TABLE_DOWNLOAD, selection, selectionArgs);
        		break;
            case DOWNLOAD_ID: {
                String id = uri.getPathSegments().get(1);
                affectedRows = db.delete(DatabaseHelper.TABLE_DOWNLOAD, BaseColumns._ID + " = '" + id + "'"
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            }
            case FAV:
                affectedRows = db.delete(DatabaseHelper.TABLE_FAV, selection, selectionArgs);
                break;
            case FAV_ID: {
                String id = uri.getPathSegments().get(1);
                affectedRows = db.delete(DatabaseHelper.TABLE_FAV, BaseColumns._ID + " = '" + id + "'"
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            }
            case SUGGEST:
                affectedRows = db.delete(DatabaseHelper.TABLE_SUGGEST, selection, selectionArgs);
                break;
            case SUGGEST_ID: {
                String id = uri.getPathSegments().get(1);
                affectedRows = db.delete(DatabaseHelper.TABLE_SUGGEST, BaseColumns._ID + " = '" + id + "'"
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            }
            case NAVIGATIONBAR: {
                affectedRows = db.delete(DatabaseHelper.TABLE_NAVIGATIONBAR, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return affectedRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows = 0;
        switch (URI_MATCHER.match(uri)) {
        	case DOWNLOAD:
        		affectedRows = db.update(DatabaseHelper.TABLE_DOWNLOAD, values, selection, selectionArgs);
        		break;
            case DOWNLOAD_ID: {
                // Builds the same id-plus-selection WHERE clause as query and delete. Only columns
                // present in values change; DownloadDao.updateStatus, for example, touches just
                // status, zip_status and cancel_zip.
                String id = uri.getPathSegments().get(1);
                affectedRows = db.update(DatabaseHelper.TABLE_DOWNLOAD, values,
                        BaseColumns._ID + " = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            }
            case FAV:
                affectedRows = db.update(DatabaseHelper.TABLE_FAV, values, selection, selectionArgs);
                break;
            case FAV_ID: {
                String id = uri.getPathSegments().get(1);
                affectedRows = db.update(DatabaseHelper.TABLE_FAV, values,
                        BaseColumns._ID + " = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            }
            case SUGGEST:
                affectedRows = db.update(DatabaseHelper.TABLE_SUGGEST, values, selection, selectionArgs);
                break;
            case SUGGEST_ID: {
                String id = uri.getPathSegments().get(1);
                affectedRows = db.update(DatabaseHelper.TABLE_SUGGEST, values,
                        BaseColumns._ID + " = '" + id + "'" + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
                break;
            }
            case NAVIGATIONBAR: {
                affectedRows = db.update(DatabaseHelper.TABLE_NAVIGATIONBAR, values, selection, selectionArgs);
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return affectedRows;
    }
    
}
