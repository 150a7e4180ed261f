/*
 * Saves, checks, lists and removes favorite apps as rows of the fav table through the
 * ContentResolver and FavColumns.CONTENT_URI, which DataProvider matches. AppEntity fields are
 * copied one-to-one into columns. The one exception is the style column, which combines the first
 * two characters of the type name with the style. All lookups and deletions select by appid rather
 * than by the table's _id.
 */
package com.drasaza.market.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drasaza.market.data.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

public class FavDao {

    /**
     * 根据应用收藏数据
     *
     * @param context the context
     * @param entity  the entity
     */
    public static synchronized Uri insert(Context context, AppEntity entity) {
        // Unlike DownloadDao.insert, no earlier row with the same appid is removed first, so two
        // inserts for one app leave two rows. exists then still reports true, and deleteByAppId
        // removes both.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(FavColumns.APPID, entity.getAppId());
        values.put(FavColumns.ICON, entity.getIcon());
        values.put(FavColumns.TITLE, entity.getTitle());
        values.put(FavColumns.SIZE, entity.getSize());
        values.put(FavColumns.FILELINK, entity.getFileLink());
        values.put(FavColumns.FILEDATA, entity.getFileData());
        values.put(FavColumns.DATA_SIZE, entity.getDataSize());
        values.put(FavColumns.PACKAGE_NAME, entity.getPackageName());
        values.put(FavColumns.VERSION_CODE, entity.getVersionCode());
        values.put(FavColumns.CLASS_ID, entity.getClassId());
        values.put(FavColumns.CN, entity.getCN());
        // getTypeName must have at least two characters, or substring throws; a type name of Games
        // with style grid stores Ga|grid.
        values.put(FavColumns.STYLE, entity.getTypeName().substring(0, 2) + "|" + entity.getStyle());
        values.put(FavColumns.SDK_VERSION, entity.getSdkVersion());
        values.put(FavColumns.FILE_NAME, entity.getFileName());
        values.put(FavColumns.NETDIST, entity.getNetDisk());
        values.put(FavColumns.NETSIZE, entity.getNetSize());
        // Returns the new row's URI, or fails with DataProvider's SQLException when the insert
        // yields no positive id.
        return resolver.insert(FavColumns.CONTENT_URI, values);
    }

    /**
     * 判断应用是否在收藏列表
     *
     * @param context 上下文
     * @param appId   应用Id
     * @return 收藏列表包含应用返回ture
     */
    public static boolean exists(Context context, long appId) {
        // The matching rows are fetched only to count them; any count above zero means favorited,
        // and a null cursor counts as absent.
        Cursor cursor = context.getContentResolver().query(FavColumns.CONTENT_URI, null, FavColumns.APPID + " = ?", new String[]{"" + appId}, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count > 0;
        }
        return false;
    }

    /**
     * 查询所有收藏应用
     *
     * @param context the context
     * @return 返回所有收藏的列表
     */
    public static List<AppEntity> queryAll(Context context) {
        Cursor cursor = context.getContentResolver().query(FavColumns.CONTENT_URI, null, null, null, null);
        List<AppEntity> entityList = new ArrayList<AppEntity>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Same loop as DownloadDao.queryAll: moveToNext past the last row sets the
                // position to getCount and ends the loop.
                while (cursor.getPosition() < cursor.getCount()) {
                    AppEntity entity = new AppEntity();
                    entity.setAppId(cursor.getLong(cursor.getColumnIndex(FavColumns.APPID)));
                    entity.setIcon(cursor.getString(cursor.getColumnIndex(FavColumns.ICON)));
                    entity.setTitle(cursor.getString(cursor.getColumnIndex(FavColumns.TITLE)));
                    entity.setSize(cursor.getLong(cursor.getColumnIndex(FavColumns.SIZE)));
                    entity.setFileLink(cursor.getString(cursor.getColumnIndex(FavColumns.FILELINK)));
                    entity.setFileData(cursor.getString(cursor.getColumnIndex(FavColumns.FILEDATA)));
                    entity.setDataSize(cursor.getLong(cursor.getColumnIndex(FavColumns.DATA_SIZE)));
                    entity.setVersionCode(cursor.getInt(cursor.getColumnIndex(FavColumns.VERSION_CODE)));
                    entity.setPackageName(cursor.getString(cursor.getColumnIndex(FavColumns.PACKAGE_NAME)));
                    entity.setCN(cursor.getInt(cursor.getColumnIndex(FavColumns.CN)));
                    // The entity receives the combined stored value, such as Ga|grid, not the
                    // style passed to insert; the type name is not restored.
                    entity.setStyle(cursor.getString(cursor.getColumnIndex(FavColumns.STYLE)));
                    entity.setSdkVersion(cursor.getInt(cursor.getColumnIndex(FavColumns.SDK_VERSION)));
                    entity.setClassId(cursor.getLong(cursor.getColumnIndex(FavColumns.CLASS_ID)));
                    entity.setFileName(cursor.getString(cursor.getColumnIndex(FavColumns.FILE_NAME)));
                    entity.setNetDisk(cursor.getString(cursor.getColumnIndex(FavColumns.NETDIST)));
                    entity.setNetSize(cursor.getLong(cursor.getColumnIndex(FavColumns.NETSIZE)));
                    entityList.add(entity);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return entityList;
    }

    /**
     * 根据收藏应用Id删除
     *
     * @param context 上下文
     * @param appId   收藏应用Id
     */
    public static void deleteByAppId(Context context, long appId) {
        ContentResolver resolver = context.getContentResolver();
        // Deletes every row with this appid; an appid with no rows deletes nothing and raises no
        // error.
        resolver.delete(FavColumns.CONTENT_URI, FavColumns.APPID + " = ? ", new String[]{"" + appId});
    }

}
