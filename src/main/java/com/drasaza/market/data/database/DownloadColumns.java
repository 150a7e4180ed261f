/*
 * Column names and the collection URI for the download table. DataProvider matches this URI as a
 * collection, DatabaseHelper builds the table from these names, and _ID comes from BaseColumns.
 */
package com.drasaza.market.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Columns for download items
 *
 */
public interface DownloadColumns extends BaseColumns {

    Uri CONTENT_URI = Uri.parse("content://com.drasaza.market/download");
    
    String APPID = "appid";
    String ICON = "icon";
    String TITLE = "title";
    /**
     * Stored as totalsize.
     */
    String SIZE = "totalsize";
    String FILELINK = "filelink";
    String DATA_SIZE = "data_size";
    String FILEDATA = "filedata";
    String TIMESTAMP = "timestamp";
    String ZIP_STATUS = "zip_status";
    String CN = "cn";
    String PACKAGE_NAME = "package_name";
    String CANCEL_ZIP = "cancel_zip";
    String STATUS = "status";
    String CLASS_ID = "class_id";
    String VERSION_CODE = "version_code";
    String VERSION = "version";

}
