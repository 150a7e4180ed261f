/*
 * Builds AppList.aspx queries from a full filter set: paging, type, class, style, sort, language,
 * search key, size bounds and the device API level. Both constructors fill the same parameters,
 * and the second also sends two category values. The search key decides the method: a non-empty
 * key switches it to 2, and an empty one leaves whatever RequestBuilder set.
 */
package com.drasaza.market.http.request;

import android.os.Build;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.text.StringUtils;

public class AppListRequest extends RequestBuilder {
	
	public AppListRequest(Class<? extends BaseEntity> entityClass,
			String userId,int page,long typeId, long classId, long style,String sort,String language,String key,int minSize,int maxSize,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AppList.aspx";
		this.params.put("UserId", ""+userId);

		// 1 when StringUtils.isEmpty rejects userId, else 0.
		int login = StringUtils.isEmpty(userId)?0:1;
		this.params.put("Login", ""+login);
		this.params.put("Page", ""+page);
		this.params.put("TypeId", ""+typeId);
		this.params.put("ClassId", ""+classId);
		this.params.put("Style", ""+style);
		this.params.put("Sort", ""+sort);
		this.params.put("Language", ""+language);
		// A null key is sent as the text "null", while the method check below tests the raw key.
		this.params.put("Key", ""+key);
		this.params.put("SdkVersion", ""+ Build.VERSION.SDK_INT);
		this.params.put("minSize", ""+minSize);
		this.params.put("maxSize", ""+maxSize);
		this.params.put("versionCode", ""+versionCode);

		// Example: key "game" sets method to 2, and key "" keeps the inherited method.
		if(!StringUtils.isEmpty(key)) this.method = 2;

	}

	public AppListRequest(Class<? extends BaseEntity> entityClass,
						  String userId,int page,long typeId, long classId, long style,String sort,String language,String key,int minSize,int maxSize,int versionCode,String category,String category2) {
		this.entityClass = entityClass;
		this.path = "AppList.aspx";
		this.params.put("UserId", ""+userId);

		int login = StringUtils.isEmpty(userId)?0:1;
		this.params.put("Login", ""+login);
		this.params.put("Page", ""+page);
		this.params.put("TypeId", ""+typeId);
		this.params.put("ClassId", ""+classId);
		this.params.put("Style", ""+style);
		this.params.put("Sort", ""+sort);
		this.params.put("Language", ""+language);
		this.params.put("Key", ""+key);
		this.params.put("SdkVersion", ""+ Build.VERSION.SDK_INT);
		this.params.put("minSize", ""+minSize);
		this.params.put("maxSize", ""+maxSize);
		this.params.put("versionCode", ""+versionCode);
		// Both category values go in without string conversion, unlike every other value in this
		// constructor.
		this.params.put("Category",category);
		this.params.put("Category2",category2);

		if(!StringUtils.isEmpty(key)) this.method = 2;

	}
}
