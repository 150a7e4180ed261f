/*
 * Maps DownloadEntity objects to and from rows of the download table through the ContentResolver,
 * using DownloadColumns.CONTENT_URI, which DataProvider matches. Rows are keyed in practice by
 * appid: insert removes any earlier row with the same appid before adding the new one, and
 * updateStatus and delete select by appid. queryAll reads every row back into entities.
 * resetStatus rewrites the status fields of all rows whose status is 0.
 */
package com.drasaza.market.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drasaza.market.data.entity.DownloadEntity;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    /**
     * 数据库插入下载数据
     *
     * @param context the context
     * @param entity  the entity
     * @return 返回插入的Uri对象
     */
    public static synchronized Uri insert(Context context, DownloadEntity entity) {
        // Deleting first keeps one row per appid among rows written here. The method is
        // synchronized on the class, so two inserts cannot interleave their delete and insert
        // steps; the new row gets a fresh _id.
        delete(context, entity);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(DownloadColumns.APPID, entity.getAppId());
        values.put(DownloadColumns.ICON, entity.getIcon());
        values.put(DownloadColumns.TITLE, entity.getTitle());
        values.put(DownloadColumns.SIZE, entity.getSize());
        values.put(DownloadColumns.FILELINK, entity.getFileLink());
        values.put(DownloadColumns.FILEDATA, entity.getFileData());
        values.put(DownloadColumns.STATUS, entity.getStatus());
        values.put(DownloadColumns.ZIP_STATUS, entity.getZipStatus());
        values.put(DownloadColumns.DATA_SIZE, entity.getDataSize());
        values.put(DownloadColumns.PACKAGE_NAME, entity.getPackageName());
        // Booleans are stored as 1 or 0; queryAll treats only 1 as true.
        values.put(DownloadColumns.CANCEL_ZIP, entity.isCancelZip() ? 1 : 0);
        values.put(DownloadColumns.TIMESTAMP, entity.getTimestamp());
        values.put(DownloadColumns.VERSION_CODE, entity.getVersionCode());
        values.put(DownloadColumns.CLASS_ID, entity.getClassId());
        values.put(DownloadColumns.CN,entity.getCN());
        values.put(DownloadColumns.VERSION,entity.getVersion());
        return resolver.insert(DownloadColumns.CONTENT_URI, values);
    }

    /**
     * 查询所有的下载信息
     *
     * @param context the context
     * @return 返回下载列表
     */
    public static List<DownloadEntity> queryAll(Context context) {
        // No selection and no sort order, so every row comes back in whatever order SQLite
        // returns.
        Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI, null, null, null, null);
        List<DownloadEntity> entityList = new ArrayList<DownloadEntity>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // moveToNext past the last row sets the position to getCount, which ends the loop;
                // with 3 rows the positions run 0, 1, 2 and stop at 3.
                while (cursor.getPosition() < cursor.getCount()) {
                    DownloadEntity entity = new DownloadEntity();
                    entity.setAppId(cursor.getLong(cursor.getColumnIndex(DownloadColumns.APPID)));
                    entity.setIcon(cursor.getString(cursor.getColumnIndex(DownloadColumns.ICON)));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex(DownloadColumns.TITLE)));
                    entity.setSize(cursor.getLong(cursor.getColumnIndex(DownloadColumns.SIZE)));
                    entity.setFileLink(cursor.getString(cursor.getColumnIndex(DownloadColumns.FILELINK)));
                    entity.setFileData(cursor.getString(cursor.getColumnIndex(DownloadColumns.FILEDATA)));
                    entity.setStatus(cursor.getInt(cursor.getColumnIndex(DownloadColumns.STATUS)));
                    entity.setZipStatus(cursor.getInt(cursor.getColumnIndex(DownloadColumns.ZIP_STATUS)));
                    entity.setDataSize(cursor.getLong(cursor.getColumnIndex(DownloadColumns.DATA_SIZE)));
                    entity.setPackageName(cursor.getString(cursor.getColumnIndex(DownloadColumns.PACKAGE_NAME)));
                    // Any stored value other than 1 becomes false.
                    entity.setCancelZip(cursor.getInt(cursor.getColumnIndex(DownloadColumns.CANCEL_ZIP)) == 1);
                    entity.setVersionCode(cursor.getInt(cursor.getColumnIndex(DownloadColumns.VERSION_CODE)));
                    entity.setTimestamp(cursor.getLong(cursor.getColumnIndex(DownloadColumns.TIMESTAMP)));
                    entity.setCN(cursor.getInt(cursor.getColumnIndex(DownloadColumns.CN)));
                    entity.setClassId(cursor.getLong(cursor.getColumnIndex(DownloadColumns.CLASS_ID)));
                    entity.setVersion(cursor.getString(cursor.getColumnIndex(DownloadColumns.VERSION)));
                    entityList.add(entity);
                    cursor.moveToNext();
                }
            }
            // Closed in both the empty and the non-empty case; a null cursor yields an empty list.
            cursor.close();
        }
        return entityList;
    }

    /**
     * 数据库更新下载数据
     *
     * @param context the context
     * @param entity  the entity
     */
    public static void updateStatus(Context context, DownloadEntity entity) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(DownloadColumns.STATUS, entity.getStatus());
        values.put(DownloadColumns.ZIP_STATUS, entity.getZipStatus());
        values.put(DownloadColumns.CANCEL_ZIP, entity.isCancelZip() ? 1 : 0);
        // Only status, zip_status and cancel_zip change. Every row with this appid is updated, and
        // the long appid is passed as its decimal string.
        resolver.update(DownloadColumns.CONTENT_URI, values, DownloadColumns.APPID + " = ?", new String[]{entity.getAppId() + ""});
    }

    /**
     * 重置下载状态
     *
     * @param context the context
     */
    public static void resetStatus(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(DownloadColumns.STATUS, 1);
        values.put(DownloadColumns.ZIP_STATUS, 0);
        values.put(DownloadColumns.CANCEL_ZIP, 0);
        // Every row whose status is 0 becomes status 1, with zip_status and cancel_zip cleared to
        // 0. A row with status 0 and zip_status 2 ends as 1, 0, 0; rows with any other status are
        // left alone.
        resolver.update(DownloadColumns.CONTENT_URI, values, DownloadColumns.STATUS + " = ? ", new String[]{"0"});
    }

    /**
     * 数据库删除下载的数据
     *
     * @param context the contex
     * @param entity  the entity
     */
    public static void delete(Context context, DownloadEntity entity) {
        ContentResolver resolver = context.getContentResolver();
        // Removes all rows with this appid, whatever their status; the affected count is
        // discarded.
        resolver.delete(DownloadColumns.CONTENT_URI, DownloadColumns.APPID + " = ?", new String[]{entity.getAppId() + ""});
    }

}
