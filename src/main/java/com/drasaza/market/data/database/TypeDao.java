/*
 * Records id and type pairs in the suggest table through the ContentResolver at
 * SuggestColumns.contentUri. Single pairs are inserted or tested for presence, while counting and
 * deleting act on every row that shares one type value, and no state is held between calls.
 */
package com.drasaza.market.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 直接操作对应数据表的类
 * 
 * 
 */
public class TypeDao {

	/**
	 * 插入一条记录
	 * 
	 * @param context
	 * @param typeID
	 * @param type
	 */
	public static synchronized Uri insertTypedItem(Context context, long typeID, int type) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("id", Long.valueOf(typeID));
		cv.put("type", Integer.valueOf(type));
		Uri uri = resolver.insert(SuggestColumns.contentUri, cv);
		return uri;
	}

	/**
	 * Both columns must match; for typeID 3 and type 2 the arguments are "3" and "2", and a null
	 * cursor counts as absent.
	 */
	public static boolean hasTypedItem(Context context, long typeID, int type) {
		ContentResolver resolver = context.getContentResolver();
		Cursor c = resolver.query(SuggestColumns.contentUri, null, "id = ? and type = ? ", new String[] { "" + typeID,
				"" + type }, null);
		boolean hasTypedItem = false;
		if (c != null) {
			hasTypedItem = c.getCount() > 0;
			c.close();
		}
		return hasTypedItem;
	}

	public static int countByType(Context context, int type) {
		ContentResolver resolver = context.getContentResolver();

		// The count is taken by fetching every matching row and reading getCount, so it grows with
		// the number of rows of that type.
		Cursor c = resolver.query(SuggestColumns.contentUri, null, "type = ? ", new String[] { "" + type }, null);
		int count = 0;
		if (c == null) {
			// A null cursor is reported as zero rows rather than an error.
			return 0;
		}

		count = c.getCount();
		c.close();
		return count;
	}

	public static void deleteByType(Context context, int type) {
		ContentResolver resolver = context.getContentResolver();

		// Removes only rows of the given type; other types stay.
		resolver.delete(SuggestColumns.contentUri, "type = ? ", new String[] { "" + type });
	}

}
