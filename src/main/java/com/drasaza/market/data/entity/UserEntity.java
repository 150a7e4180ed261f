/*
 * Holds only a user id read from a JSON object. parseEntity sets it when the UserId key is present
 * and not null; otherwise it stays null or keeps its previous value.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEntity extends BaseEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	private String mUserId;

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	@Override
	public void parseEntity(String str) throws JSONException {
		JSONObject jsonObject = new JSONObject(str);
		if (!jsonObject.isNull("UserId"))
			mUserId = jsonObject.getString("UserId");
	}
}
