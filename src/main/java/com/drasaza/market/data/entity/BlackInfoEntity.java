/*
 * Holds one blacklist record read from a JSON object: the user's id, nickname and icon, the ban
 * length, explanation, release date and a permanence flag. parseEntity fills the fields, and each
 * field has a getter and a setter.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BlackInfoEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled from the JSON key "Id".
	 */
	private long blackInfoId;// 序号

	/**
	 * The "" and 0 defaults below are what callers see for any key that is absent or JSON null, so
	 * these fields are not null after parsing.
	 */
	private String mIcon = "";
	private String mNickname = "";
	private long mUserId = 0;
	private int Sentence = 0;// 黑名单信息--禁言天数
	private String mExplain = "";// 黑名单信息--禁言理由
	private String ReleaseDate = "";// 截止时间
	private boolean Result = false;// 是否永久禁言

	public long getBlackInfoId() {
		return blackInfoId;
	}

	public void setBlackInfoId(long blackInfoId) {
		this.blackInfoId = blackInfoId;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getmNickname() {
		return mNickname;
	}

	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}

	public int getSentence() {
		return Sentence;
	}

	public void setSentence(int sentence) {
		Sentence = sentence;
	}

	public String getmExplain() {
		return mExplain;
	}

	public void setmExplain(String mExplain) {
		this.mExplain = mExplain;
	}

	public String getReleaseDate() {
		return ReleaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		ReleaseDate = releaseDate;
	}

	public boolean isResult() {
		return Result;
	}

	public void setResult(boolean result) {
		Result = result;
	}

	/**
	 * Reads each key only when it is present and non-null, and otherwise keeps the default. For
	 * {"Id":7,"Sentence":3,"Result":null} the record gets id 7 and sentence 3, and Result stays
	 * false. mUserId comes from "UserId" and stays 0 without it. A wrong value type makes org.json
	 * throw JSONException partway, and fields set before the throw keep their new values.
	 */
	@Override
	public void parseEntity(String json) throws JSONException {
		JSONObject jsonObj = new JSONObject(json);

		if (!jsonObj.isNull("Id")) {
			blackInfoId = jsonObj.getLong("Id");
		}
		if (!jsonObj.isNull("Icon")) {
			mIcon = jsonObj.getString("Icon");
		}
		if (!jsonObj.isNull("Nickname")) {
			mNickname = jsonObj.getString("Nickname");
		}
		if (!jsonObj.isNull("Sentence")) {
			Sentence = jsonObj.getInt("Sentence");
		}
		if (!jsonObj.isNull("UserId")) {
			mUserId = jsonObj.getLong("UserId");
		}
		if (!jsonObj.isNull("Explain")) {
			mExplain = jsonObj.getString("Explain");
		}
		if (!jsonObj.isNull("ReleaseDate")) {
			ReleaseDate = jsonObj.getString("ReleaseDate");
		}
		if (!jsonObj.isNull("Result")) {
			Result = jsonObj.getBoolean("Result");
		}
	}

	public long getmUserId() {
		return mUserId;
	}

	public void setmUserId(long mUserId) {
		this.mUserId = mUserId;
	}

}
