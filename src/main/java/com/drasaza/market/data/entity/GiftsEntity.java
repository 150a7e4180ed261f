/*
 * Turns a JSON array of gift objects into GiftEntity items, which are appended to a list created
 * by the constructor.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GiftsEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GiftEntity> mGifts;
	private boolean mHasGetAll;

	public GiftsEntity() {
		mGifts = new ArrayList<GiftEntity>();
	}

	public List<GiftEntity> getGifts() {
		return mGifts;
	}

	public void setGifts(List<GiftEntity> mGifts) {
		this.mGifts = mGifts;
	}

	public boolean isHasGetAll() {
		return mHasGetAll;
	}

	public void setHasGetAll(boolean mHasGetAll) {
		this.mHasGetAll = mHasGetAll;
	}

	@Override
	public void parseEntity(String response) throws JSONException {
		// Each call appends to the current list without clearing it, so parsing twice keeps both
		// results. If an element fails, the items parsed before it stay in the list. mHasGetAll is
		// not touched here.
		JSONArray array = new JSONArray(response);
		for (int i = 0; i < array.length(); i++) {
			GiftEntity entity = new GiftEntity();
			entity.parseEntity(array.getString(i));
			mGifts.add(entity);
		}
	}

}
