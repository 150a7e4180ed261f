/*
 * Holds a ranking list parsed from a JSON array, one UserRankEntity per element in array order,
 * plus a flag for whether the whole ranking has been fetched, which only the setter changes.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UserRankListEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;
	private List<UserRankEntity> userRankEntities = new ArrayList<UserRankEntity>();
	private boolean mHasGetAll;// 是否获取到全部
	
	public List<UserRankEntity> getUserRankList() {
		return userRankEntities;
	}
	
	public boolean isHasGetAll() {
		return mHasGetAll;
	}

	public void setHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}

	@Override
	public void parseEntity(String str) throws JSONException {

		// Entries are appended to the existing list. If an element is malformed, JSONException is
		// thrown after the earlier elements have already been added.
		JSONArray array = new JSONArray(str);
		for (int i = 0; i < array.length(); i++) {
			UserRankEntity entity = new UserRankEntity();
			entity.parseEntity(array.getString(i));
			userRankEntities.add(entity);
		}
	}
}
