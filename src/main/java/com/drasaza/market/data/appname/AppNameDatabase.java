package com.drasaza.market.data.appname;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.ArrayList;

public class AppNameDatabase {

	private static SQLiteDatabase database;
	
	/**
	 * With a data directory of "/data", this builds "/data/data/com.drasaza.market/appname.db".
	 */
	public static final String DB_PATH = "/data"+Environment.getDataDirectory().getAbsolutePath()+"/com.drasaza.market/appname.db";
	private static AppNameDatabase instance = null;
	
	/**
	 * Lazy creation with no locking. Two threads calling this at once can each construct an
	 * instance.
	 */
	public static AppNameDatabase getInstance(){
		if(instance == null)
		{
			instance = new AppNameDatabase();
		}
		return instance;
	}
	/**
	 * Each construction opens the file again and replaces the static handle. searchAppNames uses
	 * that handle, so an instance must exist before any search.
	 */
	public AppNameDatabase(){
		//打开数据库 
		database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
	}
	
	/****************************************************************************
	 * 
	 * 查询方法
	 * 
	 * **************************************************************************
	 */
	/**
	 * 搜索应用名称
	 */
	public static ArrayList<String> searchAppNames(String key){
		ArrayList<String> list = new ArrayList<String>();
		// At most 20 rows are fetched before duplicates are dropped, so fewer than 20 names may
		// come back. The key is bound as an argument and wrapped in %, so % or _ in it act as
		// wildcards.
		Cursor cursor = database.query("appname", new String[]{"AppName"}, "AppName like ?", new String[]{"%"+key+"%"} , null, null, null, "20");
		while (cursor.moveToNext()) {
			String appName = cursor.getString(cursor.getColumnIndex("AppName"));
			// Keeps the first occurrence of each name, in cursor order.
			if(!list.contains(appName)){
				list.add(appName);
			}
		}
		cursor.close();
		return list;
		
	}
	
	
}
