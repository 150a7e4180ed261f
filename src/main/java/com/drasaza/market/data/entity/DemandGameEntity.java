/*
 * Models one game request read from a JSON object, plus the replies to it read from a separate
 * JSON array. parseEntity(json) fills the request's own fields, and parseEntity(json, 9) appends
 * DemandGameReplyEntity items to mDemandGameEntityList. The two calls touch different fields, so
 * either may run first. The single-argument call never fills the reply list.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandGameEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int mDemandId;// 求游戏Id
	private long mUserId;// 用户Id
	private String mAvatar;// 用户头像
	private String mNickName;// 用户昵称
	private int mLevel;// 用户等级
	private String mUserGroup;// 用户组
	/**
	 * Held as a string here and read from "Status".
	 */
	private String mStatus;// 需求状态
	private String mTitle;// 标题
	private String mUrl;// 游戏链接
	private String mContent;// 游戏描述
	private int mReplySum;// 回复
	private String mExplain;// 备注
	private String mPostDate;// 发表时间

	/**
	 * Created empty in the constructor. Only the type-9 parse or the setter changes it.
	 */
	private List<DemandGameReplyEntity> mDemandGameEntityList;

	public DemandGameEntity() {
		mDemandGameEntityList = new ArrayList<DemandGameReplyEntity>();
	}

	/**
	 * Copies each key only when it is present and non-null. The string fields have no default, so
	 * a missing key leaves them null, and the int and long fields stay 0. For
	 * {"Id":4,"Title":"x","Url":null} the id is 4 and the title "x", and the URL stays null.
	 * "Nickname" fills mNickName. A wrong value type makes org.json throw JSONException.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);

		if (!jsonObject.isNull("Id")) {
			mDemandId = jsonObject.getInt("Id");
		}

		if (!jsonObject.isNull("Level")) {
			mLevel = jsonObject.getInt("Level");
		}
		if (!jsonObject.isNull("ReplySum")) {
			mReplySum = jsonObject.getInt("ReplySum");
		}
		if (!jsonObject.isNull("UserId")) {
			mUserId = jsonObject.getLong("UserId");
		}

		if (!jsonObject.isNull("Avatar")) {
			mAvatar = jsonObject.getString("Avatar");
		}
		if (!jsonObject.isNull("Nickname")) {
			mNickName = jsonObject.getString("Nickname");
		}
		if (!jsonObject.isNull("UserGroup")) {
			mUserGroup = jsonObject.getString("UserGroup");
		}
		if (!jsonObject.isNull("Status")) {
			mStatus = jsonObject.getString("Status");
		}
		if (!jsonObject.isNull("Title")) {
			mTitle = jsonObject.getString("Title");
		}
		if (!jsonObject.isNull("Url")) {
			mUrl = jsonObject.getString("Url");
		}
		if (!jsonObject.isNull("Content")) {
			mContent = jsonObject.getString("Content");
		}
		if (!jsonObject.isNull("Explain")) {
			mExplain = jsonObject.getString("Explain");
		}

		if (!jsonObject.isNull("PostDate")) {
			mPostDate = jsonObject.getString("PostDate");
		}
	}

	/**
	 * Only type 9 is handled. The text must then be a JSON array, and each element is passed as a
	 * string to a new reply entity. Replies are appended, so a repeated call adds duplicates, and
	 * an empty array adds none. Other types do nothing, and BaseEntity is not called.
	 */
	@Override
	public void parseEntity(String json, int type) throws JSONException {
		if (type == 9) {
			JSONArray jsonarray = new JSONArray(json);

			for (int i = 0; i < jsonarray.length(); i++) {
				DemandGameReplyEntity demandGameReplyEntity = new DemandGameReplyEntity();
				demandGameReplyEntity.parseEntity(jsonarray.getString(i));
				mDemandGameEntityList.add(demandGameReplyEntity);
			}
		}
	}

	public int getmDemandId() {
		return mDemandId;
	}

	public void setmDemandId(int mDemandId) {
		this.mDemandId = mDemandId;
	}

	public long getmUserId() {
		return mUserId;
	}

	public void setmUserId(long mUserId) {
		this.mUserId = mUserId;
	}

	public String getmAvatar() {
		return mAvatar;
	}

	public void setmAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}

	public String getmNickName() {
		return mNickName;
	}

	public void setmNickName(String mNickName) {
		this.mNickName = mNickName;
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

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public String getmContent() {
		return mContent;
	}

	public void setmContent(String mContent) {
		this.mContent = mContent;
	}

	public int getmReplySum() {
		return mReplySum;
	}

	public void setmReplySum(int mReplySum) {
		this.mReplySum = mReplySum;
	}

	public String getmExplain() {
		return mExplain;
	}

	public void setmExplain(String mExplain) {
		this.mExplain = mExplain;
	}

	public String getmPostDate() {
		return mPostDate;
	}

	public void setmPostDate(String mPostDate) {
		this.mPostDate = mPostDate;
	}

	/**
	 * Replaces the list. Later type-9 parses append to the list given here.
	 */
	public void setmDemandGameEntityList(
			List<DemandGameReplyEntity> mDemandGameEntityList) {
		this.mDemandGameEntityList = mDemandGameEntityList;
	}

	public List<DemandGameReplyEntity> getmDemandGameEntityList() {
		return mDemandGameEntityList;
	}

}
