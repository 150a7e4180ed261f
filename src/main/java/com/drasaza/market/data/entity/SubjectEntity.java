/*
 * Describes one album of apps: its id, icon, cover, title, app count, content, status, and love
 * and hit counts, plus a local id and a local app list. parseEntity fills the server fields from a
 * JSON object string. LocalSubjectApps and LocalId are never read from JSON and change only
 * through their setters.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectEntity extends BaseEntity implements Serializable{
private static final long serialVersionUID = 1L;
	
	private long AlbumId;	//专辑Id
	private String Icon = "";//头像
	private String Cover = "";//封面
	private String Title = "";//标题
	private int Total; // 软件数量
	private String Content = "";
	private String SubjectStatus = "";//状态
	/**
	 * Unlike the string fields, this list starts null, so a subject that has only been parsed
	 * returns null here.
	 */
	private List<AppEntity> LocalSubjectApps;//本地专辑对象的应用列表
	private int LocalId;// 本地专辑id
	
	/**
	 * Love and Hits stay 0 when the JSON leaves them out or sends null.
	 */
	private int Love = 0;
	private int Hits = 0 ;
	
	public long getAlbumId() {
		return AlbumId;
	}
	public void setAlbumId(long albumId) {
		AlbumId = albumId;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}

	public int getTotal() {
		return Total;
	}
	public void setTotal(int total) {
		Total = total;
	}
	public int getLocalId() {
		return LocalId;
	}
	public void setLocalId(int localId) {
		LocalId = localId;
	}
	public List<AppEntity> getLocalSubjectApps() {
		return LocalSubjectApps;
	}
	public void setLocalSubjectApps(List<AppEntity> localSubjectApps) {
		LocalSubjectApps = localSubjectApps;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	@Override
	public void parseEntity(String str) throws JSONException {
		// A key that is missing or JSON null leaves its field at the current value. getLong and
		// getInt throw JSONException when the value cannot be read as a number.
		JSONObject jsonObject = new JSONObject(str);
		if (!jsonObject.isNull("AlbumId"))
			AlbumId = jsonObject.getLong("AlbumId");
		if (!jsonObject.isNull("Icon"))
			Icon = jsonObject.getString("Icon");
		if (!jsonObject.isNull("Cover"))
			Cover = jsonObject.getString("Cover");
		if (!jsonObject.isNull("Title"))
			Title = jsonObject.getString("Title");
		if (!jsonObject.isNull("Total"))
			Total = jsonObject.getInt("Total");
		// The JSON key is "Status", but the value is stored in SubjectStatus.
		if (!jsonObject.isNull("Status"))
			SubjectStatus = jsonObject.getString("Status");
		if (!jsonObject.isNull("Content"))
			Content = jsonObject.getString("Content");
		if (!jsonObject.isNull("Love"))
			Love = jsonObject.getInt("Love");
		if (!jsonObject.isNull("Hits"))
			Hits = jsonObject.getInt("Hits");
	}
	public String getCover() {
		return Cover;
	}
	public void setCover(String cover) {
		Cover = cover;
	}
	public String getSubjectStatus() {
		return SubjectStatus;
	}
	public void setSubjectStatus(String subjectStatus) {
		SubjectStatus = subjectStatus;
	}
	public int getLove() {
		return Love;
	}
	public void setLove(int love) {
		Love = love;
	}
	public int getHits() {
		return Hits;
	}
	public void setHits(int hits) {
		Hits = hits;
	}
	
}
