/*
 * Holds one system notice read from a JSON object: release and end times, title, content, a jump
 * link, a force flag, a display count and a post time. parseEntity fills the fields, and the
 * getters and setters let callers read or override them.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemNoticeEntity extends BaseEntity implements Serializable{
	
	/**
	 * String fields start null, not empty, so for any key missing from the JSON the getter returns
	 * null.
	 */
	private String ReleaseTime;
	private String EndTime;
	private String Title;
	private String Content;
	private String JumpUrl;
	private boolean isForce;
	private int displaySum;
	private String postTime;
	
	@Override
	public void parseEntity(String str) throws JSONException
	{
		// Key case is mixed: releaseTime, endTime, jumpUrl, isForce, displaySum and postTime are
		// lower camel case, while Title and Content are capitalised. A key sent in the other case
		// counts as missing.
		JSONObject jsonObject = new JSONObject(str);
		if (!jsonObject.isNull("releaseTime"))
			ReleaseTime = jsonObject.getString("releaseTime");
		if (!jsonObject.isNull("endTime"))
			EndTime = jsonObject.getString("endTime");
		if (!jsonObject.isNull("Title"))
			Title = jsonObject.getString("Title");
		if (!jsonObject.isNull("Content"))
			Content = jsonObject.getString("Content");
		if (!jsonObject.isNull("jumpUrl"))
			JumpUrl = jsonObject.getString("jumpUrl");
		// getBoolean accepts a JSON boolean or the strings "true" or "false" in any case; any
		// other value throws JSONException.
		if (!jsonObject.isNull("isForce"))
			isForce = jsonObject.getBoolean("isForce");
		if (!jsonObject.isNull("displaySum"))
			displaySum = jsonObject.getInt("displaySum");
		if (!jsonObject.isNull("postTime"))
			postTime = jsonObject.getString("postTime");
	}

	public String getReleaseTime() {
		return ReleaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		ReleaseTime = releaseTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getJumpUrl() {
		return JumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		JumpUrl = jumpUrl;
	}

	public boolean isForce() {
		return isForce;
	}

	public void setForce(boolean isForce) {
		this.isForce = isForce;
	}

	public int getDisplaySum() {
		return displaySum;
	}

	public void setDisplaySum(int displaySum) {
		this.displaySum = displaySum;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

}
