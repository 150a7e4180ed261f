/*
 * Models one comment read from a JSON object: author fields, star rating, text, like count, pinned
 * flag, status, related app, and a list of ReplyEntity built from the nested "Reply" array.
 * parseEntity sets each field only when its key is present and non-null. Values set before
 * parsing, such as those CommentListEntity copies in, therefore survive when the JSON lacks the
 * key. Level, user group, user icon, mHasZan and mIsMyComment are not read from JSON and change
 * only through their setters.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private long mCommentId;
	private String mIcon = "";
	private String mNickname = "";
	private String mPostDate = "";
	/**
	 * Defaults to 1, and keeps that value when "Star" is absent or null.
	 */
	private int mStar = 1;
	private String mContent = "";
	private String mComeFrom = "";
	private String mRank = "";
	private int mGood;
	private boolean mHasZan;
	/**
	 * Created empty in the constructor. parseEntity appends to it and never clears it.
	 */
	private List<ReplyEntity> mReplys;
	/**
	 * Read from the lowercase key "isTop", unlike the capitalised keys used for the other fields.
	 */
	private boolean isTop = false;// 是否置顶
	private int mReplySurplus;
	private int mAppId;//游戏ID
	private String mAppName;//游戏名字
	private String mAppIcon;//游戏图标
	private int mLevel;//等级
	private String mUserGroup;//用户组
	private String mUserIcon;//用户头像
	// 附加 游戏评论回复个数
	private int ReplySum = 0;
	// 评论状态
	private int Status = 0;
	/**
	 * mExplain, phone and the app fields have no default, so they stay null when their keys are
	 * missing.
	 */
	private String mExplain;
	private String phone;
	private boolean mIsMyComment;

	public int getReplySum() {
		return ReplySum;
	}

	public void setReplySum(int replySum) {
		ReplySum = replySum;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getRank() {
		return mRank;
	}

	public void setRank(String mRank) {
		this.mRank = mRank;
	}

	public boolean isHasZan() {
		return mHasZan;
	}

	public void setHasZan(boolean hasZan) {
		this.mHasZan = hasZan;
	}

	public CommentEntity() {
		mReplys = new ArrayList<ReplyEntity>();
	}

	public long getCommentId() {
		return mCommentId;
	}

	public void setCommentId(long commentId) {
		this.mCommentId = commentId;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String nickname) {
		this.mNickname = nickname;
	}

	public String getPostDate() {
		return mPostDate;
	}

	public void setPostDate(String postDate) {
		this.mPostDate = postDate;
	}

	public int getStar() {
		return mStar;
	}

	public void setStar(int star) {
		this.mStar = star;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getComeFrom() {
		return mComeFrom;
	}

	public void setComeFrom(String comeFrom) {
		this.mComeFrom = comeFrom;
	}

	public int getGood() {
		return mGood;
	}

	public void setGood(int good) {
		this.mGood = good;
	}

	public List<ReplyEntity> getReplys() {
		return mReplys;
	}

	public void setReplys(List<ReplyEntity> replys) {
		this.mReplys = replys;
	}

	public boolean isTop() {

		return isTop;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}

	public int getReplySurplus() {
		return mReplySurplus;
	}

	public void setReplySurplus(int replySurplus) {
		this.mReplySurplus = replySurplus;
	}

	/**
	 * Builds a JSONObject from the text and copies each key in turn; a key that is absent or JSON
	 * null leaves its field unchanged. For {"Id":12,"Star":null,"Nickname":"a"} the id becomes 12
	 * and the nickname "a", and the star stays 1. A wrong value type, such as text under "Good",
	 * makes org.json throw JSONException midway, and fields set before that keep their new values.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);

		if (!jsonObj.isNull("Id")) {
			mCommentId = jsonObj.getLong("Id");
		}
		if (!jsonObj.isNull("Icon")) {
			mIcon = jsonObj.getString("Icon");
		}
		if (!jsonObj.isNull("Nickname")) {
			mNickname = jsonObj.getString("Nickname");
		}
		if (!jsonObj.isNull("Content")) {
			mContent = jsonObj.getString("Content");
		}
		if (!jsonObj.isNull("PostDate")) {
			mPostDate = jsonObj.getString("PostDate");
		}
		if (!jsonObj.isNull("Star")) {
			mStar = jsonObj.getInt("Star");
		}
		if (!jsonObj.isNull("ComeFrom")) {
			mComeFrom = jsonObj.getString("ComeFrom");
		}
		
		// "Phone" fills phone. This key is read here, but the author's level and group are not.
		if (!jsonObj.isNull("Phone")) {
			phone = jsonObj.getString("Phone");
		}
		if (!jsonObj.isNull("AppId")) {
			mAppId = jsonObj.getInt("AppId");
		}
		if (!jsonObj.isNull("AppName")) {
			mAppName = jsonObj.getString("AppName");
		}
		if (!jsonObj.isNull("Good")) {
			mGood = jsonObj.getInt("Good");
		}
		if (!jsonObj.isNull("Rank")) {
			mRank = jsonObj.getString("Rank");
		}
		if (!jsonObj.isNull("AppIcon")) {
			mAppIcon = jsonObj.getString("AppIcon");
		}
		if (!jsonObj.isNull("ReplySurplus")) {
			mReplySurplus = jsonObj.getInt("ReplySurplus");
		}
		if (!jsonObj.isNull("isTop")) {
			isTop = jsonObj.getBoolean("isTop");
		}
		// Each element of "Reply" is passed as a string to a new ReplyEntity, which parses it
		// itself. Replies are appended to the existing list, so parsing the same comment twice
		// doubles them. An empty array adds none.
		if (!jsonObj.isNull("Reply")) {
			JSONArray jsonArr = jsonObj.getJSONArray("Reply");
			for (int i = 0; i < jsonArr.length(); i++) {
				ReplyEntity replyEntity = new ReplyEntity();
				replyEntity.parseEntity(jsonArr.getString(i));
				mReplys.add(replyEntity);
			}
		}

		// ReplySum is stored as the server sends it and is not derived from the size of mReplys.
		if (!jsonObj.isNull("ReplySum")) {
			ReplySum = jsonObj.getInt("ReplySum");
		}

		if (!jsonObj.isNull("Status")) {
			Status = jsonObj.getInt("Status");
		}
		if (!jsonObj.isNull("Explain")) {
			mExplain = jsonObj.getString("Explain");
		}

	}

	public int getmAppId() {
		return mAppId;
	}

	public void setmAppId(int mAppId) {
		this.mAppId = mAppId;
	}

	public String getmAppName() {
		return mAppName;
	}

	public void setmAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public String getmAppIcon() {
		return mAppIcon;
	}

	public void setmAppIcon(String mAppIcon) {
		this.mAppIcon = mAppIcon;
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

	public String getmExplain() {
		return mExplain;
	}

	public void setmExplain(String mExplain) {
		this.mExplain = mExplain;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean ismIsMyComment() {
		return mIsMyComment;
	}

	public void setmIsMyComment(boolean mIsMyComment) {
		this.mIsMyComment = mIsMyComment;
	}
	
	

}
