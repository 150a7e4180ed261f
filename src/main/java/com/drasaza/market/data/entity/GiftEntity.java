/*
 * Holds one gift record that parseEntity fills from the text of a JSON object and that the
 * accessors expose. Each key is read only when isNull reports it present and not JSON null. A
 * missing or null key leaves its field as it was, which on a fresh instance is null for strings
 * and 0 for numbers. Number fields are read with getInt, which throws JSONException when a value
 * can't be turned into an int; that exception ends the parse with the earlier fields already set.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftEntity extends BaseEntity implements Serializable {
	
	private int mGiftId;
	private int mGameId;
	private String mIcon;
	private String mName;
	private String mPackageName;
	private String mContent;
	private String mManuals;
	private int mTotal;
	private int mSurplus;
	private String mValidDate;
	private String mGiftCode;
	private int isShare;
	
	public int getGiftId() {
		return mGiftId;
	}
	public void setGiftId(int mGiftId) {
		this.mGiftId = mGiftId;
	}
	public int getGameId() {
		return mGameId;
	}
	public void setGameId(int mGameId) {
		this.mGameId = mGameId;
	}
	public String getIcon() {
		return mIcon;
	}
	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}
	public String getName() {
		return mName;
	}
	public void setName(String mName) {
		this.mName = mName;
	}
	public String getPackageName() {
		return mPackageName;
	}
	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String mContent) {
		this.mContent = mContent;
	}
	public String getManuals() {
		return mManuals;
	}
	public void setManuals(String mManuals) {
		this.mManuals = mManuals;
	}
	public int getTotal() {
		return mTotal;
	}
	public void setTotal(int mTotal) {
		this.mTotal = mTotal;
	}
	/**
	 * Overrides a BaseEntity method, so code holding this object as a BaseEntity gets the parsed
	 * Surplus value.
	 */
	@Override
	public int getSurplus() {
		return mSurplus;
	}
	@Override
	public void setSurplus(int mSurplus) {
		this.mSurplus = mSurplus;
	}
	public String getValidDate() {
		return mValidDate;
	}
	public void setValidDate(String mValidDate) {
		this.mValidDate = mValidDate;
	}
	public String getGiftCode() {
		return mGiftCode;
	}
	public void setGiftCode(String mGiftCode) {
		this.mGiftCode = mGiftCode;
	}
	public int getIsShare() {
		return isShare;
	}
	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}
	
	@Override
	public void parseEntity(String response) throws JSONException {
		// Malformed text makes this constructor throw JSONException before any field changes.
		JSONObject object = new JSONObject(response);
		if (!object.isNull("GiftId")) {
			mGiftId = object.getInt("GiftId");
		}
		if (!object.isNull("GameId")) {
			mGameId = object.getInt("GameId");
		}
		if (!object.isNull("Icon")) {
			mIcon = object.getString("Icon");
		}
		if (!object.isNull("Name")) {
			mName = object.getString("Name");
		}
		if (!object.isNull("PackageName")) {
			mPackageName = object.getString("PackageName");
		}
		// The content text comes from the key vContent, not Content.
		if (!object.isNull("vContent")) {
			mContent = object.getString("vContent");
		}
		if (!object.isNull("Manuals")) {
			mManuals = object.getString("Manuals");
		}
		if (!object.isNull("Total")) {
			mTotal = object.getInt("Total");
		}
		if (!object.isNull("Surplus")) {
			mSurplus = object.getInt("Surplus");
		}
		if (!object.isNull("ValidDate")) {
			mValidDate = object.getString("ValidDate");
		}
		if (!object.isNull("GiftCode")) {
			mGiftCode = object.getString("GiftCode");
		}
		// The share flag uses the lower-case key isShare and is kept as an int, not a boolean.
		if (!object.isNull("isShare")) {
			isShare = object.getInt("isShare");
		}
		
	}
}
