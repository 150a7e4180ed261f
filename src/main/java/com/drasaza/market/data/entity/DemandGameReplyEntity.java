/*
 * Holds one reply to a game request, read from a JSON object: its id, author id, avatar, nickname,
 * user group, level, post date and content.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandGameReplyEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * The 0 and "" defaults mean a missing or null key reads back as zero or an empty string,
	 * never null.
	 */
	private long mId = 0;
	private String mAvatar = "";
	private String mNickname = "";
	private String mPostDate = "";
	private String mContent = "";
	private long mUserId = 0;// 用户id
	private String mUserGroup = "";// 用户组
	private int mLevel = 0;// 用户等级

	/**
	 * Copies each of the eight keys only when it is present and non-null. For
	 * {"Id":9,"Content":"ok","Level":null} the id is 9 and the content "ok", while the level stays
	 * 0 and the avatar stays "". A value of the wrong type, such as text under "UserId", makes
	 * org.json throw JSONException, and fields set before that keep their new values.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);
		if (!jsonObj.isNull("Avatar")) {
			mAvatar = jsonObj.getString("Avatar");
		}
		if (!jsonObj.isNull("Nickname")) {
			mNickname = jsonObj.getString("Nickname");
		}
		if (!jsonObj.isNull("PostDate")) {
			mPostDate = jsonObj.getString("PostDate");
		}
		if (!jsonObj.isNull("Content")) {
			mContent = jsonObj.getString("Content");
		}
		if (!jsonObj.isNull("UserGroup")) {
			mUserGroup = jsonObj.getString("UserGroup");
		}
		if (!jsonObj.isNull("UserId")) {
			mUserId = jsonObj.getLong("UserId");
		}
		if (!jsonObj.isNull("Id")) {
			mId = jsonObj.getLong("Id");
		}
		if (!jsonObj.isNull("Level")) {
			mLevel = jsonObj.getInt("Level");
		}

	}

	public String getmAvatar() {
		return mAvatar;
	}

	public void setmAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}

	public String getmNickname() {
		return mNickname;
	}

	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}

	public String getmPostDate() {
		return mPostDate;
	}

	public void setmPostDate(String mPostDate) {
		this.mPostDate = mPostDate;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public long getmUserId() {
		return mUserId;
	}

	public void setmUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	public String getmUserGroup() {
		return mUserGroup;
	}

	public void setmUserGroup(String mUserGroup) {
		this.mUserGroup = mUserGroup;
	}

	public int getmLevel() {
		return mLevel;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public long getmId() {
		return mId;
	}

	public void setmId(long mId) {
		this.mId = mId;
	}

}
