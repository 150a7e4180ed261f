/*
 * Column names and the collection URI for the fav table, used by DatabaseHelper to build it and by
 * FavDao to read and write rows; _ID comes from BaseColumns.
 */
package com.drasaza.market.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for user favs (user favorites)
 *
 */
public interface FavColumns extends BaseColumns {

    Uri CONTENT_URI = Uri.parse("content://com.drasaza.market/fav");
    
    String APPID = "appid";
    String ICON = "icon";
    String TITLE = "title";
    String SIZE = "totalsize";
    String FILELINK = "filelink";
    String DATA_SIZE = "data_size";
    String FILEDATA = "filedata";
    String STYLE = "style";
    String SDK_VERSION = "sdk_version";
    String CN = "cn";
    String VERSION_CODE = "version_code";
    String CLASS_ID = "class_id";
    String FILE_NAME = "file_name";
    /**
     * Column name is netdisk.
     */
    String NETDIST = "netdisk";
    String NETSIZE = "netsize";
    String PACKAGE_NAME = "package_name";  
}
