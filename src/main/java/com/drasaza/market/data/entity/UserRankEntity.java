/*
 * Holds one entry of a user ranking: id, nickname, gender, avatar address, experience and gold.
 * parseEntity fills them from a JSON object string. The nickname, avatar and gold accessors
 * override methods declared in BaseEntity.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.network.http.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRankEntity extends BaseEntity {

	private String UserId; // 用户表编号
	private String NickName; // 用户名
	private boolean Gender; // 性别 TRUE-男 FALSE-女
	private String Avatar; // 头像图片地址URL
	private long Exp; // 经验值
	private long Gold;// 金币

	@Override
	public void parseEntity(String str) throws JSONException {

		JSONObject jsonObject = new JSONObject(str);
		if (!jsonObject.isNull("UserId"))
			this.UserId = jsonObject.getString("UserId");
		if (!jsonObject.isNull("NickName"))
			this.NickName = jsonObject.getString("NickName");
		// Gender arrives as text. Following the field comment, "男" gives true and "女" gives false.
		// Any other text, an empty value or a missing key leaves the field unchanged, which is
		// false on a new object.
		if (!jsonObject.isNull("Gender")) {
			String Gender = jsonObject.getString("Gender");
			if (!StringUtils.isEmpty(Gender)) {
				if (Gender.equals("男"))
					this.Gender = true;
				if (Gender.equals("女"))
					this.Gender = false;
			}
		}
		if (!jsonObject.isNull("Avatar"))
			this.Avatar = jsonObject.getString("Avatar");
		// Exp and Gold are read as long values and stay 0 when absent.
		if (!jsonObject.isNull("Exp"))
			this.Exp = jsonObject.getLong("Exp");
		if (!jsonObject.isNull("Gold"))
			this.Gold = jsonObject.getLong("Gold");
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	@Override
	public String getNickName() {
		return NickName;
	}

	@Override
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public boolean isGender() {
		return Gender;
	}

	public void setGender(boolean gender) {
		Gender = gender;
	}

	@Override
	public String getAvatar() {
		return Avatar;
	}

	@Override
	public void setAvatar(String avatar) {
		Avatar = avatar;
	}

	public long getExp() {
		return Exp;
	}

	public void setExp(long exp) {
		Exp = exp;
	}

	@Override
	public long getGold() {
		return Gold;
	}

	@Override
	public void setGold(long gold) {
		Gold = gold;
	}
}
