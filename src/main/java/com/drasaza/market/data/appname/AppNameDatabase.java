/*
 * Opens a SQLite file named appname.db in the app's data directory and searches its appname table
 * for application names that contain a given text. getInstance creates one AppNameDatabase per
 * process, and its constructor opens the file into a static handle that the static searchAppNames
 * queries, so getInstance must run before any search.
 */
package com.drasaza.market.data.appname;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class AppNameDatabase {

	private static SQLiteDatabase database;
	
	/**
	 * appname.db in the app's data directory, which is "/data/data/com.drasaza.market" on a device.
	 */
	public static String getDbPath(Context context) {
		return context.getApplicationInfo().dataDir + "/appname.db";
	}
	private static AppNameDatabase instance = null;
	
	public static AppNameDatabase getInstance(Context context){
		if(instance == null)
		{
			instance = new AppNameDatabase(context);
		}
		return instance;
	}
	public AppNameDatabase(Context context){
		//打开数据库 
		database = SQLiteDatabase.openOrCreateDatabase(getDbPath(context), null);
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
		// The key is wrapped in % and bound as an argument for a substring LIKE match, capped at
		// 20 rows; repeated names are dropped below, so the list may hold fewer than 20.
		Cursor cursor = database.query("appname", new String[]{"AppName"}, "AppName like ?", new String[]{"%"+key+"%"} , null, null, null, "20");
		while (cursor.moveToNext()) {
			String appName = cursor.getString(cursor.getColumnIndex("AppName"));
			if(!list.contains(appName)){
				list.add(appName);
			}
		}
		cursor.close();
		return list;
		
	}
	
	
}
