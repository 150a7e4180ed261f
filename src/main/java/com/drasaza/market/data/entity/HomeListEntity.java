/*
 * Collects home-page app lists from JSON arrays, one list per request code, plus a system notice.
 * The constructor creates all six lists and an empty notice. Each parseEntity call parses one
 * array and appends its items to the list its requestCode picks. One instance is therefore filled
 * by several calls, each with a different code, and repeated calls with the same code accumulate.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeListEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AppEntity> mAdApps, mRecommendApps, mNewApps, mGoldOLApps, mBigApps, mSpeedApps;

	public List<AppEntity> getAdApps() {
		return mAdApps;
	}

	public List<AppEntity> getmRecommendApps() {
		return mRecommendApps;
	}

	public List<AppEntity> getmNewApps() {
		return mNewApps;
	}

	public List<AppEntity> getmGoldOLApps() {
		return mGoldOLApps;
	}

	public List<AppEntity> getmBigApps() {
		return mBigApps;
	}

	public List<AppEntity> getmSpeedApps() {
		return mSpeedApps;
	}

	public HomeListEntity() {
		mAdApps = new ArrayList<AppEntity>();
		mRecommendApps = new ArrayList<AppEntity>();
		mNewApps = new ArrayList<AppEntity>();
		mGoldOLApps = new ArrayList<AppEntity>();
		mBigApps = new ArrayList<AppEntity>();
		mSpeedApps = new ArrayList<AppEntity>();
		mNoticeEntity = new SystemNoticeEntity();
	}

	@Override
	public void parseEntity(String response, int requestCode)
			throws JSONException {

		// Code -10 returns before the response is parsed, leaving every list and the notice
		// unchanged.
		if (requestCode == -10) {
			return;
		}
		JSONArray array = new JSONArray(response);
		SystemNoticeEntity noticeEntity = new SystemNoticeEntity();
		for (int i = 0; i < array.length(); i++) {
			AppEntity entity = new AppEntity();
			String content = array.getString(i);
			// 10 为系统公告
			if (requestCode == 10)
				noticeEntity.parseEntity(content);
			else
				entity.parseEntity(content);
			// App items whose package name is the market app's own are skipped and never added to
			// a list.
			if(entity.getPackageName().equals("com.drasaza.market"))
				continue;
			switch (requestCode) {
			case 0:
				mAdApps.add(entity);
				break;
			case 1:
				mRecommendApps.add(entity);
				break;
			case 2:
				mNewApps.add(entity);
				break;
			case 3:
				mGoldOLApps.add(entity);
				break;
			case 4:
				mBigApps.add(entity);
				break;
			case 5:
				mSpeedApps.add(entity);
				break;
			// For code 10, the same notice object is parsed from each element in turn and stored
			// as the notice.
			case 10:
				mNoticeEntity = noticeEntity;
				break;
			// Any other code parses each element but stores nothing.
			default:
				break;
			}
		}
	}
	
	private SystemNoticeEntity mNoticeEntity;

	public SystemNoticeEntity getmNoticeEntity() {
		return mNoticeEntity;
	}

	public void setmNoticeEntity(SystemNoticeEntity mNoticeEntity) {
		this.mNoticeEntity = mNoticeEntity;
	}
}
