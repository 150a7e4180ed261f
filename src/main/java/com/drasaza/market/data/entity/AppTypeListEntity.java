/*
 * Turns a JSON array of category objects into a list of AppTypeEntity, each filled by its own
 * parseEntity.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppTypeListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppTypeEntity> mAppTypes;

	public AppTypeListEntity() {
		mAppTypes = new ArrayList<AppTypeEntity>();
	}

	public List<AppTypeEntity> getAppTypes() {
		return mAppTypes;
	}

	/**
	 * Each array element is passed as a string to a new AppTypeEntity and appended, so a second
	 * call adds to the earlier entries instead of replacing them. An empty array adds nothing.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONArray jsonArr = new JSONArray(json);
		for (int i = 0; i < jsonArr.length(); i++) {
			AppTypeEntity appTypeEntity = new AppTypeEntity();
			appTypeEntity.parseEntity(jsonArr.getString(i));
			mAppTypes.add(appTypeEntity);
		}
	}

}
