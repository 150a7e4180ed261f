/*
 * Builds a list of CommentEntity from a JSON array and stamps each comment with user details read
 * in an earlier call. parseEntity(json, 6) reads level, nickname, user group and icon from a JSON
 * object. parseEntity(json) then copies those values into each new comment before the comment
 * parses its own JSON. The type-6 call must come first, or the comments get nulls and 0 for those
 * details.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<CommentEntity> mComments;
	/**
	 * Starts false and is set only through setHasGetAll, never by parsing.
	 */
	private boolean mHasGetAll;
	// 额外字段
	private int mLevel;
	private String mUserGroup;
	private String mUserIcon;
	private String mNickname;


	public CommentListEntity() {
		mComments = new ArrayList<CommentEntity>();
	}

	public List<CommentEntity> getComments() {
		return mComments;
	}

	public boolean isHasGetAll() {
		return mHasGetAll;
	}

	public void setHasGetAll(boolean hasGetAll) {
		this.mHasGetAll = hasGetAll;
	}

	/**
	 * The type-6 values are set before the comment's own parseEntity runs, so the comment's own
	 * "Nickname" or "Icon" wins when present. Level and user group always stay, because
	 * CommentEntity does not read them from JSON. The stored user icon goes into the comment's
	 * icon field, not its user-icon field. Entries are appended to earlier ones.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONArray jsonArr = new JSONArray(json);
		for (int i = 0; i < jsonArr.length(); i++) {
			CommentEntity commentEntity = new CommentEntity();
			commentEntity.setNickname(mNickname);
			commentEntity.setmLevel(mLevel);
			commentEntity.setmUserGroup(mUserGroup);
			commentEntity.setIcon(mUserIcon);
			commentEntity.parseEntity(jsonArr.getString(i));
			mComments.add(commentEntity);
		}
	}

	/**
	 * Only type 6 does anything. It reads the key "NickName" with a capital N, unlike the
	 * "Nickname" key each comment uses. Other types are ignored, and BaseEntity is not called.
	 */
	@Override
	public void parseEntity(String json, int type) throws JSONException {
		if (type == 6) {
			JSONObject dataObj=new JSONObject(json);
			if (!dataObj.isNull("Level")) {
				mLevel = dataObj.getInt("Level");
			}
			if (!dataObj.isNull("NickName")) {
				mNickname = dataObj.getString("NickName");
			}
			if (!dataObj.isNull("UserGroup")) {
				mUserGroup = dataObj.getString("UserGroup");
			}
			if (!dataObj.isNull("Icon")) {
				mUserIcon = dataObj.getString("Icon");
			}
		}
	}

	public int getmLevel() {
		return mLevel;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public String getmUserGroup() {
		return mUserGroup;
	}

	public void setmUserGroup(String mUserGroup) {
		this.mUserGroup = mUserGroup;
	}

	public String getmUserIcon() {
		return mUserIcon;
	}

	public void setmUserIcon(String mUserIcon) {
		this.mUserIcon = mUserIcon;
	}

	public String getmNickname() {
		return mNickname;
	}

	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}

}
