/*
 * Builds a list of MissionEntity items from a JSON array, one item per element, in array order.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MissionListEntity extends BaseEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<MissionEntity> missionEntityList;
	public MissionListEntity() {
		missionEntityList = new ArrayList<MissionEntity>();
	}
	public List<MissionEntity> getMissionEntityList() {
		return missionEntityList;
	}
	@Override
	public void parseEntity(String response) throws JSONException {
		// Items are appended to the list made in the constructor, so repeated calls accumulate. A
		// bad element throws after the earlier items have already been added.
		JSONArray array = new JSONArray(response);
		for (int i = 0; i < array.length(); i++) {
			MissionEntity entity = new MissionEntity();
			entity.parseEntity(array.getString(i));
			missionEntityList.add(entity);
		}
	}
}
