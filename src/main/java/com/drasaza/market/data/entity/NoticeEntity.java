/*
 * Holds one notice that parseEntity fills from the text of a JSON object, reading each key only
 * when it is present and not JSON null; the accessors expose the fields.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeEntity extends BaseEntity implements Serializable {

	private int id, noticeType;
	private long fromId;
	private String mIcon, mNickName, mContent, mPostDate;

	@Override
	public void parseEntity(String response) throws JSONException {

		// Malformed text throws JSONException here, before any field changes.
		JSONObject object = new JSONObject(response);
		if (!object.isNull("Id")) {
			id = object.getInt("Id");
		}

		if (!object.isNull("noticeType")) {
			noticeType = object.getInt("noticeType");
		}

		if (!object.isNull("Icon")) {
			mIcon = object.getString("Icon");
		}

		// fromId is read as a long, while Id and noticeType are read as ints.
		if (!object.isNull("fromId")) {
			fromId = object.getLong("fromId");
		}

		if (!object.isNull("Content")) {
			mContent = object.getString("Content");
		}

		// The key is spelled Nickname, while the field is mNickName.
		if (!object.isNull("Nickname")) {
			mNickName = object.getString("Nickname");
		}

		// PostDate is kept as the raw string, with no date parsing.
		if (!object.isNull("PostDate")) {
			mPostDate = object.getString("PostDate");
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public String getmPostDate() {
		return mPostDate;
	}

	public void setmPostDate(String mPostDate) {
		this.mPostDate = mPostDate;
	}

}
