/*
 * Builds a list of DemandGameEntity from a JSON array and carries a flag that only the caller
 * sets.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DemandListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<DemandGameEntity> mDemandGame;
	/**
	 * parseEntity never sets this; only setHasGetAll does, and it starts false.
	 */
	private boolean mHasGetAll;

	public DemandListEntity() {
		mDemandGame = new ArrayList<DemandGameEntity>();
	}

	public List<DemandGameEntity> getmDemandGame() {
		return mDemandGame;
	}

	public boolean isHasGetAll() {
		return mHasGetAll;
	}

	public void setHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}

	/**
	 * Each element becomes a DemandGameEntity through the single-argument parse only, so each
	 * entry's reply list stays empty. Entries are appended to those from earlier calls.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONArray jsonArray = new JSONArray(json);

		for (int i = 0; i < jsonArray.length(); i++) {
			DemandGameEntity demandGameEntity = new DemandGameEntity();
			demandGameEntity.parseEntity(jsonArray.getString(i));
			mDemandGame.add(demandGameEntity);
		}
	}

}
