/*
 * Builds a list of BlackInfoEntity from a JSON array, one entry per element, and carries a flag
 * that only the caller sets.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BlackListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<BlackInfoEntity> blackInfoEntities;

	public BlackListEntity() {
		blackInfoEntities = new ArrayList<BlackInfoEntity>();
	}

	/**
	 * Starts false, and parseEntity never changes it; only setmHasGetAll does.
	 */
	private boolean mHasGetAll;

	public List<BlackInfoEntity> getBlackInfoEntities() {
		return blackInfoEntities;
	}

	public void setBlackInfoEntities(List<BlackInfoEntity> blackInfoEntities) {
		this.blackInfoEntities = blackInfoEntities;
	}

	/**
	 * Appends one parsed BlackInfoEntity per array element to the current list, including a list
	 * passed to setBlackInfoEntities. Repeated calls accumulate entries.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {

		JSONArray jsonArr = new JSONArray(json);
		for (int i = 0; i < jsonArr.length(); i++) {
			BlackInfoEntity info = new BlackInfoEntity();
			info.parseEntity(jsonArr.getString(i));
			blackInfoEntities.add(info);
		}

	}

	public boolean ismHasGetAll() {
		return mHasGetAll;
	}

	public void setmHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}

}
