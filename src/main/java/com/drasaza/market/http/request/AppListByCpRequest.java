/*
 * Lists AppList.aspx results for one CP id sorted "new", with TypeId, ClassId and Style pinned to
 * -1 and the device API level added.
 */
package com.drasaza.market.http.request;

import android.os.Build;

import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.text.StringUtils;

public class AppListByCpRequest extends RequestBuilder {
	
	public AppListByCpRequest(Class<? extends BaseEntity> entityClass,
			String userId,long cpId,int page,int versionCode) {
		this.entityClass = entityClass;
		this.path = "AppList.aspx";
		this.params.put("UserId", ""+userId);

		// Login is 0 when StringUtils.isEmpty accepts userId and 1 otherwise, while UserId is sent
		// either way.
		int login = StringUtils.isEmpty(userId)?0:1;
		this.params.put("Login", ""+login);
		this.params.put("Page", ""+page);
		// These fixed values stand where AppListRequest takes caller-chosen filters.
		this.params.put("TypeId", "-1");
		this.params.put("ClassId", "-1");
		this.params.put("Style", "-1");
		this.params.put("Sort", "new");
		this.params.put("CPId", ""+cpId);
		this.params.put("SdkVersion", ""+ Build.VERSION.SDK_INT);
		
		this.params.put("versionCode", ""+versionCode);
	}

}
