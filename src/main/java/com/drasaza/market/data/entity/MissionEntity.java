/*
 * Holds one task record that parseEntity fills from a JSON object, mapping the keys TaskId,
 * TaskNo, CompleteNum, TotalNum and PostDate onto the mission fields. It then derives the
 * completion state from the progress counts and the isReward flag. Finally it pulls the gold and
 * experience amounts out of the TaskReward string. MissionInfo, MissionTitle and MissionProgress
 * are not read by parseEntity and change only through their setters.
 */
package com.drasaza.market.data.entity;

import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.network.http.BaseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionEntity extends BaseEntity {
	
	private String MissionInfo;
	private String MissionGold;
	private String MissionProgress;
	private int TotalProgress;
	private int CurrentProgress;
	private String MissionTitle;
	private int MissionId;
	private String MissionExp;
	private String MissionPostDate;
	private int MissionNo;
	/**0---未完成   1---完成了，但是没有领取奖励   2---完成了，并且领取了奖励**/
	private int MissionCompleted;

	public String getMissionTitle() {
		return MissionTitle;
	}

	public void setMissionTitle(String missionTitle) {
		MissionTitle = missionTitle;
	}
	
	public int getMissionCompleted() {
		return MissionCompleted;
	}

	public void setMissionCompleted(int missionCompleted) {
		MissionCompleted = missionCompleted;
	}

	public String getMissionInfo() {
		return MissionInfo;
	}

	public void setMissionInfo(String missionInfo) {
		MissionInfo = missionInfo;
	}

	public String getMissionGold() {
		return MissionGold;
	}

	public void setMissionGold(String missionGold) {
		MissionGold = missionGold;
	}

	public String getMissionProgress() {
		return MissionProgress;
	}

	public void setMissionProgress(String missionProgress) {
		MissionProgress = missionProgress;
	}

	public int getTotalProgress() {
		return TotalProgress;
	}

	public void setTotalProgress(int totalProgress) {
		TotalProgress = totalProgress;
	}

	public int getCurrentProgress() {
		return CurrentProgress;
	}

	public void setCurrentProgress(int currentProgress) {
		CurrentProgress = currentProgress;
	}

	public int getMissionId() {
		return MissionId;
	}

	public void setMissionId(int missionId) {
		MissionId = missionId;
	}

	public String getMissionExp() {
		return MissionExp;
	}

	public void setMissionExp(String missionExp) {
		MissionExp = missionExp;
	}


	@Override
	public void parseEntity(String response) throws JSONException {
		JSONObject object = new JSONObject(response);
		if (!object.isNull("TaskId")) {
			MissionId = object.getInt("TaskId");
		}
		if (!object.isNull("TaskNo")) {
			MissionNo = object.getInt("TaskNo");
		}
		if (!object.isNull("CompleteNum")) {
			CurrentProgress = object.getInt("CompleteNum");
		}
		if (!object.isNull("TotalNum")) {
			TotalProgress = object.getInt("TotalNum");
		}
		if (!object.isNull("PostDate")) {
			MissionPostDate = object.getString("PostDate");
		}
		// This block must come after the progress counts are read, since it compares them.
		// CompleteNum 3 of TotalNum 5 gives 0. Five of 5 gives 2 when isReward is true and 1 when
		// it is false. On a fresh instance with both counts absent, both stay 0, and 0 >= 0 counts
		// as complete.
		if (!object.isNull("isReward")) {
			boolean isReward = object.getBoolean("isReward");
			if (CurrentProgress < TotalProgress) {
				MissionCompleted = 0;
			}
			if (CurrentProgress >= TotalProgress) {
				if(isReward){
					MissionCompleted = 2;
				} else {
					MissionCompleted = 1;
				}
			}
		}
		if (!object.isNull("TaskReward")) {
			String TaskReward = object.getString("TaskReward");
			if(!StringUtils.isEmpty(TaskReward)){
				// The reward string is split on the pipe character, which split treats as a regex
				// and so needs escaping. Each piece is then checked on its own.
				String[] datas = TaskReward.split("\\|");
				if (datas == null || datas.length < 1)return;
				for (String data:datas) {
					if (data.contains("Gold")) {
						// The amount is what remains after the word and the braces are removed, so
						// Gold{20}|Exp{5} gives gold "20" and exp "5", both kept as strings.
						MissionGold = data.replace("Gold", "").replace("{", "").replace("}", "");
					}
					if (data.contains("Exp")) {
						MissionExp = data.replace("Exp", "").replace("{", "").replace("}", "");
					}
				}
			}
		}
		
	}

	public String getMissionPostDate() {
		return MissionPostDate;
	}

	public void setMissionPostDate(String missionPostDate) {
		MissionPostDate = missionPostDate;
	}

	public int getMissionNo() {
		return MissionNo;
	}

	public void setMissionNo(int missionNo) {
		MissionNo = missionNo;
	}
}
