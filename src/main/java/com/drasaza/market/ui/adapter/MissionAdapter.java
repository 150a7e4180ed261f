/*
 * Binds each MissionEntity to an item_mission row and reuses rows through a ViewHolder kept in the
 * view tag. The button's text, enabled state, visibility and click action follow
 * getMissionCompleted: 0 offers a go-to action, 1 sends a reward-claim request, 2 shows a disabled
 * done label, and 3 hides the button. A claim hands the row position to MissionRewardResponse
 * through RequestManager, and setMissions swaps in a new list and refreshes the rows.
 */
package com.drasaza.market.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.data.entity.MissionListEntity;
import com.drasaza.market.http.request.ReceiveTaskAwardRequest;
import com.drasaza.market.http.response.MissionRewardResponse;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.SearchActivity;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MissionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MissionEntity> missions = new ArrayList<MissionEntity>();
	private BaseActivity activity;

	public MissionAdapter(BaseActivity activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The given list reference is stored as is, and a null list makes getCount throw.
	 */
	public void setMissions(List<MissionEntity> mMissions) {
		this.missions = mMissions;
		this.notifyDataSetChanged();
	}

	public List<MissionEntity> getMissions() {
		return missions;
	}

	@Override
	public int getCount() {
		return missions.size();
	}

	@Override
	public Object getItem(int arg0) {
		return missions.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View arg1, ViewGroup arg2) {
		ViewHolder holder;
		// A new row looks up its child views once and caches them in the tag, so recycled rows
		// skip findViewById.
		if (arg1 == null) {
			holder = new ViewHolder();
			arg1 = inflater.inflate(R.layout.item_mission, null);
			holder.photo = (ImageView) arg1.findViewById(R.id.div_photo);
			holder.title = (TextView) arg1.findViewById(R.id.tv_title);
			holder.info = (TextView) arg1.findViewById(R.id.tv_info);
			holder.exp = (TextView) arg1.findViewById(R.id.tv_exp);
			holder.button = (Button)arg1.findViewById(R.id.btn_missionUrl);
			holder.gold = (TextView)arg1.findViewById(R.id.tv_gold);
			holder.progress = (TextView)arg1.findViewById(R.id.tv_progress);

			arg1.setTag(holder);
		} else {
			holder = (ViewHolder) arg1.getTag();
		}
		final MissionEntity mission = missions.get(position);
		if (mission != null) {
			holder.title.setText(mission.getMissionTitle());
			holder.info.setText(mission.getMissionInfo());
			// Gold and experience lines hide when empty; for example, gold "10" shows " 金币10个".
			if(!StringUtils.isEmpty(mission.getMissionGold())){
				holder.gold.setVisibility(View.VISIBLE);
				holder.gold.setText(" 金币"+mission.getMissionGold()+"个");
			}else{
				holder.gold.setVisibility(View.GONE);
			}
			holder.progress.setText(mission.getMissionProgress());
			// The progress text takes the current skin color from AppSettings on every bind.
			holder.progress.setTextColor(AppSettings.getSkinColor(activity));
			if(!StringUtils.isEmpty(mission.getMissionExp())){
				holder.exp.setVisibility(View.VISIBLE);
				holder.exp.setText(" 经验"+mission.getMissionExp()+"点");
			}else{
				holder.exp.setVisibility(View.GONE);
			}
			// 复用的条目可能被隐藏过
			holder.button.setVisibility(View.VISIBLE);
			// In state 0 the button is re-enabled, because a recycled row may come from a disabled
			// state-2 row.
			if(mission.getMissionCompleted() == 0){
				holder.button.setEnabled(true);
				holder.button.setText("去完成");
				// Ids 2 and 3 return RESULT_OK to the caller and close this screen; 4 opens
				// search; other ids clear the listener.
				switch (mission.getMissionId()) {
				case 2:
				case 3:
					holder.button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(activity, NewHomeActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							activity.setResult(Activity.RESULT_OK,intent);
							activity.finish();
						}
					});
					break;
				case 4://搜索
					holder.button.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(activity, SearchActivity.class);
							activity.startActivity(intent);
						}
					});
					break;

				default:
					holder.button.setOnClickListener(null);
					break;
				}
			}
				
			// In state 1 the request carries the user id, app version code and mission number and
			// is parsed as MissionListEntity. The response object also records this row's
			// position.
			if(mission.getMissionCompleted() == 1){
				holder.button.setEnabled(true);
				holder.button.setText("领取");
				holder.button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ReceiveTaskAwardRequest request=new ReceiveTaskAwardRequest(MissionListEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity), mission.getMissionNo());
						MissionRewardResponse res=new MissionRewardResponse();
						// The final parameter position is captured so the handler knows which row
						// was claimed.
						res.position=position;
						RequestManager.execute(activity, request, res);
					}
				});
			}
			
			// The listener from an earlier binding is not cleared, but a disabled button cannot
			// fire it.
			if(mission.getMissionCompleted() == 2){
				holder.button.setEnabled(false);
				holder.button.setText("已完成");
			}
			
			if(mission.getMissionCompleted() == 3){
				holder.button.setVisibility(View.GONE);
			}
				
		}
		return arg1;
	}

	/**
	 * The holder caches the row's child views so getView only updates their contents.
	 */
	public static class ViewHolder {
		public ImageView photo;
		public TextView title, info,gold;
		public TextView exp,progress;
		public Button button;
	}
}
