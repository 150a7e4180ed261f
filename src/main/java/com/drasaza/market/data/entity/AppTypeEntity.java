/*
 * Holds one app category read from a JSON object: its id, name, icon string and app count.
 * parseEntity fills these fields, and the getters and setters read or change them.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppTypeEntity extends BaseEntity {

	private static final long serialVersionUID = 1L;

	private long mTypeId;// 类别Id
	private String mTypeName;// 类别名称
	private String mIcon;// 类别图标
	private int mAppSum;// 游戏总数

	public long getTypeId() {
		return mTypeId;
	}

	public void setTypeId(long typeId) {
		this.mTypeId = typeId;
	}

	public String getTypeName() {
		return mTypeName;
	}

	public void setTypeName(String typeName) {
		this.mTypeName = typeName;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public int getAppSum() {
		return mAppSum;
	}

	public void setAppSum(int appSum) {
		this.mAppSum = appSum;
	}

	/**
	 * Parses the text as a JSON object and copies each key only when it is present and not JSON
	 * null, so an absent key leaves the field as it was (0 or null on a new instance). A wrong
	 * value type, such as text under "TypeId", makes org.json throw JSONException.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);

		if (!jsonObj.isNull("TypeId")) {
			mTypeId = jsonObj.getLong("TypeId");
		}
		if (!jsonObj.isNull("TypeName")) {
			mTypeName = jsonObj.getString("TypeName");
		}
		if (!jsonObj.isNull("Icon")) {
			mIcon = jsonObj.getString("Icon");
		}
		if (!jsonObj.isNull("AppSum")) {
			mAppSum = jsonObj.getInt("AppSum");
		}
	}
}
