/*
 * Shows the signed-in user's profile (avatar, nickname, ID, group and level, gold) above a fixed
 * grid of function entries, with back and logout actions. onCreate builds the views through
 * initViews and then fills the grid, which reads the unread count that initViews took from the
 * intent. User info is requested from initViews and again on every onResume, and onHttpResponse
 * fills the views. It also keeps city, birthday, gender and avatar URL, which the avatar click
 * passes to EditUserInfoActivity. The avatar click does nothing until a successful response has
 * set the inherited userEntity.
 */
package com.drasaza.market.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.UserCenterEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.UserInfoRequest;
import com.drasaza.market.http.response.UserInfoResponse;
import com.drasaza.market.ui.Grid.OtherGridView;
import com.drasaza.market.ui.adapter.UserCenterAdapter;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterActivity extends BaseActivity {

    /**
     * Raw extra value, parsed with Integer.parseInt in buildFunctionGrid, so a non-numeric string
     * there throws NumberFormatException.
     */
    private String unreadCount;

    private DynamicImageView avatarView;
    private TextView nameView;
    private TextView idView;
    private TextView teamView;
    private TextView goldView;
    private OtherGridView functionGridView;
    
    /**
     * These four stay null until a response with code 0 arrives, and are then passed unchanged as
     * extras to the editor.
     */
    private String userCity;
    private String birthday;
    private String gender;
    private String avatarUrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        setupColorArea();
        // initViews must run first. It finds functionGridView and reads unreadCount, and
        // buildFunctionGrid uses both.
        initViews();
        buildFunctionGrid();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // With no stored user id the dialog is only shown; the rest of initViews still runs,
        // including the user info request with that id.
        if (StringUtils.isEmpty(AppSettings.getUserId(UserCenterActivity.this))) {
            ToastUtil.showDialog(this, "登录提醒", "您还没有登录,要跳转到登录页面吗", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(UserCenterActivity.this, LoginActivity.class);
                    UserCenterActivity.this.startActivity(intent);
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(UserCenterActivity.this, NewHomeActivity.class);
                    UserCenterActivity.this.startActivity(intent);
                }
            });
        }
        avatarView = (DynamicImageView) findViewById(R.id.div_photo);
        avatarView.setAngle(50.0f);
        avatarView.setNeedCircle(true);
        // Default avatar drawn until a successful response calls loadImage with the real avatar.
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.user_noavatar);
        avatarView.setSrcBitmap(srcBitmap);
        avatarView.postInvalidate();
        teamView = (TextView) findViewById(R.id.tv_userteam);
        goldView = (TextView) findViewById(R.id.tv_usergold);
        functionGridView = (OtherGridView) findViewById(R.id.functionListGridView);
        ((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, NewHomeActivity.class);
                // CLEAR_TOP removes the activities above an existing NewHomeActivity in the task,
                // this one included, instead of stacking a new home on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        ((ImageView)findViewById(R.id.im_logout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showDialog(activity,"注销提醒","您确定要注销登录吗", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout only clears the stored user id, then goes home with the same
                        // clear-top navigation as the back button.
                        AppSettings.setUserId(activity, null);
                        ToastUtil.showToast(activity,"您已成功退出登录");
                        Intent intent = new Intent(activity, NewHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                },"取消",null);
            }
        });
        // Read here, before buildFunctionGrid turns it into the unread count of the
        // notification entry.
        unreadCount = getIntent().getStringExtra("extra_unreadcount");
        nameView  = (TextView) findViewById(R.id.tv_username);
        idView = (TextView) findViewById(R.id.tv_userId);
        // 用户信息
        avatarView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // user info not loaded yet
                if (userEntity == null) {
                    // Without this guard the getUserName call below would dereference a null
                    // entity.
                    return;
                }
                Intent i = new Intent(activity, EditUserInfoActivity.class);
                i.putExtra(EditUserInfoActivity.extraUserAvatar, avatarUrl);
                i.putExtra(EditUserInfoActivity.extraUserBirthday, birthday);
                i.putExtra(EditUserInfoActivity.extraUserCity, userCity);
                i.putExtra(EditUserInfoActivity.extraUserGender, gender);
                i.putExtra(EditUserInfoActivity.extraUsername, userEntity.getUserName().trim());
                // The nickname is read back from the view, which holds getNickName from the last
                // successful response.
                i.putExtra(EditUserInfoActivity.extraUserNickname, nameView.getText().toString());
                startActivity(i);   
            }
        });
        // The request carries the stored user id and the app version code; the result comes back
        // through onHttpResponse, matched by its UserInfoResponse type.
        RequestManager.execute(UserCenterActivity.this, new UserInfoRequest(UserEntity.class, AppSettings.getUserId(UserCenterActivity.this), DownloadFormatter.getVersionCode(UserCenterActivity.this)), new UserInfoResponse());
    }
    
    @Override
    protected void onResume() {
        // Coming back from EditUserInfoActivity resumes this activity, so this refetch shows any
        // changed data; on first start it runs right after the request sent in initViews, and each
        // response simply overwrites the views.
        RequestManager.execute(UserCenterActivity.this, new UserInfoRequest(UserEntity.class, AppSettings.getUserId(UserCenterActivity.this), DownloadFormatter.getVersionCode(UserCenterActivity.this)), new UserInfoResponse());
        super.onResume();
    }
    
	/**
	 * Builds the fixed function grid. Display order is the add order below, which runs through ids
	 * 1 to 11.
	 */
	private void buildFunctionGrid() {
		UserCenterAdapter ucAdapter = new UserCenterAdapter(UserCenterActivity.this);
		List<UserCenterEntity> entities = new ArrayList<UserCenterEntity>();
		UserCenterEntity commentItem = new UserCenterEntity();
		commentItem.setId(1);
		commentItem.setPicId(R.drawable.user_comment);
		commentItem.setUcName("我的评论");
		UserCenterEntity noticeItem = new UserCenterEntity();
		noticeItem.setId(2);
		noticeItem.setPicId(R.drawable.user_notice);
		noticeItem.setUcName("通知信息");
		// An empty extra gives 0; "5" puts an unread count of 5 on the notification entry.
		noticeItem.setUnRead(StringUtils.isEmpty(unreadCount) ? 0 : Integer.parseInt(unreadCount));
		UserCenterEntity favItem = new UserCenterEntity();
		favItem.setId(3);
		favItem.setPicId(R.drawable.user_fav);
		favItem.setUcName("我的收藏");
		UserCenterEntity blackHouseItem = new UserCenterEntity();
		blackHouseItem.setId(4);
		blackHouseItem.setPicId(R.drawable.user_blackhouse);
		blackHouseItem.setUcName("忏悔黑屋");
		UserCenterEntity rulesItem = new UserCenterEntity();
		rulesItem.setId(5);
		rulesItem.setPicId(R.drawable.user_pay);
		rulesItem.setUcName("赏罚规则");
		UserCenterEntity demandItem = new UserCenterEntity();
		demandItem.setId(6);
		demandItem.setPicId(R.drawable.channel_dianbo);
		demandItem.setUcName("点播游戏");
		UserCenterEntity giftItem = new UserCenterEntity();
		giftItem.setId(7);
		giftItem.setPicId(R.drawable.channel_package);
		giftItem.setUcName("我的礼包");
		UserCenterEntity levelItem = new UserCenterEntity();
		levelItem.setId(8);
		levelItem.setPicId(R.drawable.user_level);
		levelItem.setUcName("等级说明");
		UserCenterEntity taskItem = new UserCenterEntity();
		taskItem.setId(9);
		taskItem.setPicId(R.drawable.user_mission);
		taskItem.setUcName("每日任务");
		UserCenterEntity rankItem = new UserCenterEntity();
		rankItem.setId(10);
		rankItem.setPicId(R.drawable.user_list);
		rankItem.setUcName("排行榜");
		UserCenterEntity subjectItem = new UserCenterEntity();
		subjectItem.setId(11);
		subjectItem.setPicId(R.drawable.user_subject);
		subjectItem.setUcName("我的专题");
		entities.add(commentItem);
		entities.add(noticeItem);
		entities.add(favItem);
		entities.add(blackHouseItem);
		entities.add(rulesItem);
		entities.add(demandItem);
		entities.add(giftItem);
		entities.add(levelItem);
		entities.add(taskItem);
		entities.add(rankItem);
		entities.add(subjectItem);
		ucAdapter.setEntities(entities);
		// The entity ids 1 to 11 are the only link between a grid cell and its function.
		functionGridView.setAdapter(ucAdapter);
	}

	@Override
    protected void onHttpResponse(HttpResponse response) {
        // Other response types and failed tasks are ignored, leaving the views as they were.
        if (response instanceof UserInfoResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {
            UserEntity ue = (UserEntity) response.getBaseEntity();
            // Only code 0 counts as success; any other code leaves the placeholder or the earlier
            // data on screen.
            if (ue.getCode()==0) {
                // Setting this enables the avatar click handler.
                userEntity = ue;
                registerImageView(avatarView);
                avatarView.setNeedCircle(true);
                avatarView.loadImage(ue.getAvatar());
                // For group "新手" and level 3 this shows "新手(Lv3)".
                teamView.setText(ue.getUserGroup()+"(Lv"+ue.getLevel()+")");
                goldView.setText(ue.getGold()+"");
                nameView.setText(ue.getNickName());
                // An ID of 123 is shown as "(ID:123)".
                idView.setText("(ID:"+ue.getmOUserId()+")");
                userCity = ue.getUserCity();
                birthday = ue.getUserBirthday();
                gender = ue.getGender();
                avatarUrl = ue.getAvatar();
            } 
        }
    }

}
