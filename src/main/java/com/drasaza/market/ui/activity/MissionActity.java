/*
 * Shows the signed-in user's task list and pops up a reward overlay when a reward reply comes
 * back. A task request goes out from requestTasks on create and again on every resume, and
 * onHttpResponse tells the replies apart by response type. A MissionInitResponse is turned into
 * fresh display entries, with a title and description chosen by mission id, and bound to the list.
 * A MissionRewardResponse shows the reward popup and marks the row at the response's position as
 * completion state 2. missionAdapter holds the rows both branches edit, and flakeView is one
 * animation view shared by every popup.
 */
package com.drasaza.market.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.data.entity.MissionListEntity;
import com.drasaza.market.http.request.MyTaskRequest;
import com.drasaza.market.http.response.MissionInitResponse;
import com.drasaza.market.http.response.MissionRewardResponse;
import com.drasaza.market.ui.adapter.MissionAdapter;
import com.drasaza.market.ui.widget.GoldView.FlakeView;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MissionActity extends BaseActivity {

    private ListView missionListView;

    private MissionAdapter missionAdapter;

    /**
     * One instance serves every reward popup; each popup's container takes it away again, either
     * after the two-second timer or when the confirm button is pressed.
     */
    private FlakeView flakeView;

    /**
     * Holds the most recently shown popup; the confirm button's handler dismisses whatever this
     * field refers to at click time.
     */
    private PopupWindow rewardPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        setupColorArea();
        initViews();
        // Must follow initViews, because the reply handler uses missionAdapter and
        // missionListView, which are created there.
        requestTasks();
    }

    private void initViews() {
        missionListView  = (ListView) findViewById(R.id.lv_missionList);
        missionAdapter = new MissionAdapter(activity);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flakeView = new FlakeView(this);
    }

    private void requestTasks() {
        // The request carries the stored user id and the app's version code; the reply comes back
        // to onHttpResponse as a MissionInitResponse.
        MyTaskRequest request = new MyTaskRequest(MissionListEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
        MissionInitResponse response = new MissionInitResponse();
        RequestManager.execute(activity, request, response);
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof MissionInitResponse) {
            // On a transport error the current rows stay on screen unchanged.
            if (response.getTaskError() != AsyncTask.TaskError.NONE) {
                return;
            }

            MissionListEntity missionlistEntity = (MissionListEntity) response.getBaseEntity();

            // Only a code of 0 rebuilds the list; any other code leaves the rows as they were.
            if (missionlistEntity.getCode() == 0) {
                List<MissionEntity> missionList = missionlistEntity.getMissionEntityList();
                // Each server entry is copied field by field into a new entity, so the adapter
                // gets these display objects and not the reply's own.
                List<MissionEntity> listDatas = new ArrayList<>();
                // A null or empty list still reaches setMissions below as an empty list, which
                // empties the rows.
                if (missionList != null && missionList.size() >= 1) {
                    for (int i = 0; i < missionList.size(); i++) {
                        MissionEntity missionEntity = new MissionEntity();
                        MissionEntity missionEntity2 = missionList.get(i);
                        missionEntity.setMissionCompleted(missionEntity2.getMissionCompleted());
                        missionEntity.setMissionExp(missionEntity2.getMissionExp());
                        missionEntity.setMissionGold(missionEntity2.getMissionGold());
                        missionEntity.setCurrentProgress(missionEntity2.getCurrentProgress());
                        missionEntity.setTotalProgress(missionEntity2.getTotalProgress());
                        missionEntity.setMissionNo(missionEntity2.getMissionNo());
                        // Default progress label built from the two counts, for example current 3
                        // and total 5 give "(3/5)" in the label; mission id 1 replaces it with a
                        // weekly consecutive-login day count.
                        missionEntity.setMissionProgress("完成进度(" + missionEntity.getCurrentProgress() + "/" + missionEntity.getTotalProgress() + ")");
                        // Ids 1 to 4 each get a fixed title and description; any other id leaves
                        // both unset on the new entity.
                        if (missionEntity2.getMissionId() == 1) {
                            missionEntity.setMissionInfo("每周连续登录奖励累加");
                            missionEntity.setMissionTitle("每日登录");
                            missionEntity.setMissionProgress("本周内连续登录" + missionEntity.getCurrentProgress() + "天");
                        }
                        if (missionEntity2.getMissionId() == 2) {
                            missionEntity.setMissionInfo("下载游戏随机获得金币经验");
                            missionEntity.setMissionTitle("下载游戏");
                        }
                        if (missionEntity2.getMissionId() == 3) {
                            missionEntity.setMissionInfo("分享游戏随机获得金币经验");
                            missionEntity.setMissionTitle("分享游戏");
                        }
                        if (missionEntity2.getMissionId() == 4) {
                            missionEntity.setMissionInfo("搜索游戏随机获得金币经验");
                            missionEntity.setMissionTitle("搜索游戏");
                        }
                        missionEntity.setMissionId(missionEntity2.getMissionId());
                        listDatas.add(missionEntity);
                    }

                }
                missionAdapter.setMissions(listDatas);
                missionListView.setAdapter(missionAdapter);
                missionListView.setDividerHeight(0);
                missionListView.setVerticalScrollBarEnabled(false);
                missionListView.setCacheColorHint(getResources().getColor(R.color.tran));
            }
        } else if (response instanceof MissionRewardResponse) {
            if (response.getTaskError() != AsyncTask.TaskError.NONE) {
                return;
            }

            BaseEntity entity = response.getBaseEntity();
            if (entity.getCode() == 0) {
                // The popup is anchored to the title bar; gold and exp get a leading plus, so 10
                // gold shows as "+10", and giftBox false lets the flakes be removed after two
                // seconds.
                showRewardPopup(findViewById(R.id.rl_missiontitle), "+" + entity.getmRewardGold(), "+" + entity.getmRewardExp(), entity.getMessage(), false);
                // The position stored on the reward response picks the row; a negative index skips
                // the update entirely.
                int index = ((MissionRewardResponse) response).position;
                if (index >= 0) {
                    List<MissionEntity> missions = missionAdapter.getMissions();
                    // With 3 rows the largest accepted index is 2, so index 3 marks nothing but
                    // the list is still handed back to the adapter.
                    if (index <= missions.size() - 1) {
                        // State 2 is written locally with no new request; passing the same list
                        // back to setMissions lets the adapter redraw the row.
                        missions.get(index).setMissionCompleted(2);
                    }
                    missionAdapter.setMissions(missions);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestTasks();
    }


    /**
     * 显示奖励信息view
     *
     * @param parent    要显示在某个view
     * @param gold      金币奖励
     * @param exp       经验奖励
     * @param msg       提示信息
     * @param giftBox   为true时不自动移除金币动画
     */
    private PopupWindow showRewardPopup(View parent, String gold, String exp, String msg, boolean giftBox) {
        // Inflated with no parent, so the root's layout params are not applied; the popup itself
        // is sized to fill the screen below.
        View rewardView = getLayoutInflater().inflate(R.layout.fragment_reward, null);
        TextView missionTipText = (TextView) rewardView.findViewById(R.id.tv_missionTip);
        TextView moneyText = (TextView) rewardView.findViewById(R.id.tv_money);
        TextView expText = (TextView) rewardView.findViewById(R.id.tv_exp);
        missionTipText.setText(msg);
        moneyText.setText(gold);
        expText.setText(exp);
        final LinearLayout container = (LinearLayout) rewardView.findViewById(R.id.container);
        // The shared flake view goes into this popup's container; the timer or the button removes
        // it again.
        container.addView(flakeView);

        // Sets the activity window behind the popup to black.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // Eight flakes, drawn without an offscreen layer.
        flakeView.setCount(8);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);

        rewardView.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null)
                    container.removeAllViews();
                // Clears the flakes first, then dismisses the popup held in the field.
                rewardPopup.dismiss();
            }
        });

        rewardPopup = new PopupWindow(rewardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
        rewardPopup.setBackgroundDrawable(dw);
        rewardPopup.setOutsideTouchable(true);
        rewardPopup.setFocusable(true);
        rewardPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // Waits two seconds off the UI thread, then removes the flakes through runOnUiThread,
        // because views may only be changed on the UI thread.
        Thread execThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            container.removeAllViews();
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
        // With giftBox true the thread never starts and the flakes stay until the button is
        // pressed.
        if (!giftBox) {
            execThread.start();
        }
        // A shake sound plays each time a popup opens.
        MediaPlayer mp = MediaPlayer.create(this, R.raw.shake);
        mp.start();
        return rewardPopup;
    }

}
