/*
 * Holds one reply record that parseEntity fills from the text of a JSON object. Each key is read
 * only when it is present and not JSON null. Absent keys keep the constructor's defaults (empty
 * style and rank, star 1, level 0), while other strings stay null and ids stay 0. Several keys
 * differ from the fields they fill, such as Id for replyId and UserGroup for mRank. Several
 * getters carry an m prefix that their fields lack.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReplyEntity extends BaseEntity implements Serializable {

	private long replyId, commentId;
	private String commentContent;
	private long toUserId;
	private String toNickname;
	private String Content;
	private String Phone;
	private String PostDate;
	private long AppId;
	private String AppName;
	private String AppIcon;
	private String AppContent;
	private String mStyle, mRank ,Avatar;
	private int mStar;

	private int Level;
	/**
	 * Style and rank start as empty strings rather than null, and star starts at 1 rather than 0.
	 * parseEntity overwrites each one only when its key is present.
	 */
	public MyReplyEntity() {
		mStyle = "";
		mStar = 1;
		mRank = "";
		Level = 0;
	}
	
	@Override
	public void parseEntity(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		// The key Id fills replyId.
		if (!object.isNull("Id")) {
			replyId = object.getLong("Id");
		}
		if (!object.isNull("CommentId")) {
			commentId = object.getLong("CommentId");
		}
		// Ids are read with getLong, which throws JSONException for a value that can't be turned
		// into a long.
		if (!object.isNull("toUserId")) {
			toUserId = object.getLong("toUserId");
		}
		if (!object.isNull("AppId")) {
			AppId = object.getLong("AppId");
		}
		if (!object.isNull("CommentContent")) {
			commentContent = object.getString("CommentContent");
		}
		if (!object.isNull("toNickname")) {
			toNickname = object.getString("toNickname");
		}
		if (!object.isNull("Content")) {
			Content = object.getString("Content");
		}
		if (!object.isNull("Phone")) {
			Phone = object.getString("Phone");
		}
		if (!object.isNull("PostDate")) {
			PostDate = object.getString("PostDate");
		}
		if (!object.isNull("AppName")) {
			AppName = object.getString("AppName");
		}
		if (!object.isNull("AppIcon")) {
			AppIcon = object.getString("AppIcon");
		}
		if (!object.isNull("AppContent")) {
			AppContent = object.getString("AppContent");
		}
		if (!object.isNull("Style")) {
			mStyle = object.getString("Style");
		}
		if (!object.isNull("Star")) {
			mStar = object.getInt("Star");
		}
		// The rank comes from the key UserGroup.
		if (!object.isNull("UserGroup")) {
			mRank = object.getString("UserGroup");
		}
		// Avatar has no constructor default, so it stays null when the key is missing.
		if (!object.isNull("Avatar")){ 
			Avatar = object.getString("Avatar");
		}
		if (!object.isNull("Level")) {
			Level = object.getInt("Level");
		}
	}

	public long getReplyId() {
		return replyId;
	}

	public void setReplyId(long replyId) {
		this.replyId = replyId;
	}

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public long getToUserId() {
		return toUserId;
	}

	public void setToUserId(long toUserId) {
		this.toUserId = toUserId;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getPostDate() {
		return PostDate;
	}

	public void setPostDate(String postDate) {
		PostDate = postDate;
	}

	/**
	 * Overrides BaseEntity, so code holding this object as a BaseEntity reads the AppId parsed
	 * above.
	 */
	@Override
	public long getAppId() {
		return AppId;
	}

	@Override
	public void setAppId(long appId) {
		AppId = appId;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppIcon() {
		return AppIcon;
	}

	public void setAppIcon(String appIcon) {
		AppIcon = appIcon;
	}

	public String getAppContent() {
		return AppContent;
	}

	public void setAppContent(String appContent) {
		AppContent = appContent;
	}

	public String getmStyle() {
		return mStyle;
	}

	public void setmStyle(String mStyle) {
		this.mStyle = mStyle;
	}

	public int getmStar() {
		return mStar;
	}

	public void setmStar(int mStar) {
		this.mStar = mStar;
	}

	public String getmRank() {
		return mRank;
	}

	public void setmRank(String mRank) {
		this.mRank = mRank;
	}

	/**
	 * Returns the Avatar field despite the m in the getter's name.
	 */
	public String getmAvatar() {
		return Avatar;
	}

	public void setmAvatar(String avatar) {
		Avatar = avatar;
	}

	public int getmLevel() {
		return Level;
	}

	public void setmLevel(int level) {
		Level = level;
	}

}
