/*
 * Reads and writes channel rows through the ContentResolver at NavigationBarColumns.CONTENT_URI,
 * mapping each row to or from a ChannelItem through the columns id, name, orderId and selected.
 * The Context is used only to obtain the resolver, so the provider owns the data and these static
 * methods keep no state of their own. Lookups and updates match rows by the id column, the query
 * path drops a fixed set of ids before returning items, and the delete path clears the whole
 * table.
 */
package com.drasaza.market.data.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.drasaza.market.ui.Grid.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 直接操作对应数据表的类
 * 
 * 
 */
public class ChannelDao {

	/**
	 * 插入一条用户频道记录
	 * 
	 * @param context
	 * @param channelItem
	 */
	public static synchronized Uri insertChannel(Context context, ChannelItem channelItem) {
		// Synchronized on the class, so two inserts made through this method never run at the same
		// time; the result is the URI the provider returns for the new row, which may be null.
		ContentResolver resolver = context.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("id", Long.valueOf(channelItem.getId()));
		cv.put("name", channelItem.getName());
		cv.put("orderId", Long.valueOf(channelItem.getOrderId()));
		cv.put("selected", channelItem.getSelected());
		Uri uri = resolver.insert(NavigationBarColumns.CONTENT_URI, cv);
		return uri;
	}
	
	/**
	 * 查询某个频道ID的记录是否存在
	 * 
	 * @param context
	 * @param typeID
	 * @return
	 */
	public static boolean hasChannel(Context context, long typeID) {
		ContentResolver resolver = context.getContentResolver();
		// The id goes in as a selection argument string, e.g. typeID 12 becomes "12", and a null
		// cursor is treated as no match.
		Cursor c = resolver.query(NavigationBarColumns.CONTENT_URI, null, "id = ?", new String[] { "" + typeID }, null);
		boolean hasTypedItem = false;
		if (c != null) {
			hasTypedItem = c.getCount() > 0;
			// The cursor is closed as soon as the count is read, since only the count is needed.
			c.close();
		}
		return hasTypedItem;
	}
	
	/**
	 * 获取频道数据
	 * 
	 * @param context
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public static List<ChannelItem> queryChannels(Context context, String selection, String[] selectionArgs) {
		ContentResolver resolver = context.getContentResolver();
		// Selection and arguments go to the provider unchanged; null for both returns every row,
		// still minus the excluded ids below, and order is whatever the provider gives because
		// sortOrder is null.
		Cursor cursor = resolver.query(NavigationBarColumns.CONTENT_URI, null, selection, selectionArgs, null);
		List<ChannelItem> typedItems = new ArrayList<ChannelItem>();
		if (cursor != null){
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The loop ends once the position passes the last row; moveToNext at the end of
				// each pass advances the cursor for skipped ids as well, so removing it would loop
				// forever.
				while (cursor.getPosition() < cursor.getCount()) {
					ChannelItem item = new ChannelItem();
					
					int typeId = cursor.getInt(cursor.getColumnIndex("id"));
					// ID为1、7、5的频道不加入列表
					if(typeId != 1 && typeId != 7
							&& typeId != 5) {
						item.setId(typeId);
						item.setName(cursor.getString(cursor.getColumnIndex("name")));
						item.setOrderId(cursor.getInt(cursor.getColumnIndex("orderId")));
						item.setSelected(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("selected"))));
						typedItems.add(item);
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		
		return typedItems;
	}
	
	/**
	 * 更新频道数据
	 * 
	 * @param context
	 * @param typeID
	 * @param mIsSelect
	 * @param mOrderId
	 */
	public static void updateChannel(Context context, long typeID, int mIsSelect, int mOrderId) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		// Only selected and orderId change, written as decimal strings; id and name keep their
		// inserted values, and no row changes when no id matches.
		values.put("selected", "" + mIsSelect);
		values.put("orderId", "" + mOrderId);
		resolver.update(NavigationBarColumns.CONTENT_URI, values, "id = ? ",
				new String[] {"" + typeID});
	}
	
	/**
	 * 删除所有的频道数据
	 * 
	 * @param context
	 */
	public static void deleteAllChannels(Context context) {
		// A null where clause removes every row.
		context.getContentResolver().delete(NavigationBarColumns.CONTENT_URI, null, null); 
	}
}
