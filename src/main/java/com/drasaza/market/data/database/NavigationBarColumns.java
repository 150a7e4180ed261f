/*
 * Names the navigation bar table's columns; ID is a stored id column, separate from the table's
 * _id key.
 */
package com.drasaza.market.data.database;

import android.net.Uri;

/**
 * 导航栏的数据库字段
 *
 */
public interface NavigationBarColumns {

    Uri CONTENT_URI = Uri.parse("content://com.drasaza.market/navigationbar");

    String ID = "id";
    String NAME = "name";
    String ORDERID = "orderId";
    String SELECTED = "selected";
}
