/*
 * Holds one reply: the poster's icon, nickname, level, user id and phone, the nickname being
 * replied to, an encrypted user id, and the reply's date and content. parseEntity fills these from
 * a JSON object string, and getters and setters expose them to callers.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyEntity extends BaseEntity implements Serializable{
private static final long serialVersionUID = 1L;
	
	/**
	 * String fields start as empty strings, so a key missing from the JSON leaves "" rather than
	 * null.
	 */
	private String mIcon = "";//头像
	private String mNickname = "";//昵称
	private String mPostDate = "";//回复日期
	private String mContent = "";//回复内容
	private String mUserId = "";// 用户id
	private String mPhone = "";// 手机号
	private int mLevel;//用户等级
	
	private String toNickname = "";//回复给的人
	private String mEncryptUserId = "";// 加密后的用户id
	
	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getNickname() {
		return mNickname;
	}

	public void setNickname(String mNickname) {
		this.mNickname = mNickname;
	}

	public String getPostDate() {
		return mPostDate;
	}

	public void setPostDate(String mPostDate) {
		this.mPostDate = mPostDate;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	@Override
	public void parseEntity(String str) throws JSONException {
		// Each key is read only when it is present and not JSON null; otherwise the field keeps
		// its earlier value, which is "" for strings and 0 for Level on a new object. A malformed
		// string, or a Level that cannot be read as a number, throws JSONException out of this
		// method.
		JSONObject jsonObject = new JSONObject(str);
		if (!jsonObject.isNull("Icon"))
			mIcon = jsonObject.getString("Icon");
		if (!jsonObject.isNull("Nickname"))
			mNickname = jsonObject.getString("Nickname");
		if (!jsonObject.isNull("Level"))
			mLevel = jsonObject.getInt("Level");
		if (!jsonObject.isNull("Content"))
			mContent = jsonObject.getString("Content");
		if (!jsonObject.isNull("PostDate"))
			mPostDate = jsonObject.getString("PostDate");
		if (!jsonObject.isNull("UserId"))  
			mUserId = jsonObject.getString("UserId");
		if (!jsonObject.isNull("Phone"))
			mPhone = jsonObject.getString("Phone");
		
		// This key is lower camel case "toNickname", unlike the capitalised keys above, so a
		// capitalised "ToNickname" would be treated as missing.
		if (!jsonObject.isNull("toNickname"))
			toNickname = jsonObject.getString("toNickname");
		
		if (!jsonObject.isNull("EncryptUserId"))
			mEncryptUserId = jsonObject.getString("EncryptUserId");
		if (!jsonObject.isNull("EncryptUserId"))
			mEncryptUserId = jsonObject.getString("EncryptUserId");
		
		
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmPhone() {
		return mPhone;
	}

	public void setmPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getToNickname() {
		return toNickname;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public String getmEncryptUserId()
	{
		return mEncryptUserId;
	}

	public void setmEncryptUserId(String mEncryptUserId)
	{
		this.mEncryptUserId = mEncryptUserId;
	}

	public int getmLevel() {
		return mLevel;
	}

	public void setmLevel(int mLevel) {
		this.mLevel = mLevel;
	}
}
