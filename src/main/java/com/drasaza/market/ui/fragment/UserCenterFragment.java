/*
 * Shows the home screen's user-center page: login state, a profile summary, a notice badge and a
 * grid of menu entries that open other screens. onCreateView registers a message listener and a
 * weak handler, and onViewCreated wires every view. User info is requested through RequestManager
 * from visibility changes, onResume, login results and a one-second retry loop on handler message
 * 1. Messages with what 3 reach onMessage and go to onUserInfoResponse, which fills the views and
 * the profile fields that the avatar click later passes to the edit screen. The userLoaded flag,
 * userEntity and noticeCount are shared by these paths and decide whether polling or the badge
 * continues.
 */
package com.drasaza.market.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.UserInfoRequest;
import com.drasaza.market.http.response.UserInfoResponse;
import com.drasaza.market.ui.activity.AppManagerActivity;
import com.drasaza.market.ui.activity.ColorPickerActivity;
import com.drasaza.market.ui.activity.EditUserInfoActivity;
import com.drasaza.market.ui.activity.FavActivity;
import com.drasaza.market.ui.activity.GiftActivity;
import com.drasaza.market.ui.activity.HelpActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.MissionActity;
import com.drasaza.market.ui.activity.MySubjectActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.SettingActivity;
import com.drasaza.market.ui.activity.UserRankingListActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.widget.DynamicImageView;

public class UserCenterFragment extends Fragment implements MessageCallback, MessageListener {
    /**
     * Lazily created single shared fragment returned by getInstance; no other code here assigns
     * it.
     */
    private static UserCenterFragment instance = null;
    private LinearLayout loginArea;
    /**
     * Last successful profile from onUserInfoResponse; null until one arrives, and the avatar
     * click does nothing for a logged-in user while it is null.
     */
    public UserEntity userEntity;
    private String avatarUrl;
    private TextView nameText;
    private DynamicImageView avatarView;
    private NewHomeActivity activity;
    private TextView teamText;
    private TextView goldText;
    private TextView idText;
    public RelativeLayout colorArea;
    /**
     * Stays -1 unless the system status_bar_height dimension is found in initViews.
     */
    public int statusBarHeight = -1;
    private int versionCode;
    /**
     * Set true by a successful response and false by logout or onResume without a user id;
     * onHandlerMessage stops requesting once it is true.
     */
    public boolean userLoaded = false;
    private LinearLayout unLoginArea;
    private LinearLayout lanArea;
    private String city;
    private String birthday;
    private String gender;
    /**
     * Copied from the last response and passed to the level-help screen when userLevelArea is
     * clicked.
     */
    private int level, needExp;

    private ActionReceiver messageRegister;
    /**
     * Wraps this fragment as its MessageCallback, so message 1 posted here is handled in
     * onHandlerMessage.
     */
    protected WeakHandler<MessageCallback> messageHandler;
    private TextView noticeBadge;
    /**
     * Unread notice count as text; null or "0" hides the badge, any other value is shown as is.
     */
    private String noticeCount;

    /**
     * Creates the instance on first call only and returns the same object afterwards; not
     * synchronized, so it is meant for the main thread.
     */
    public static UserCenterFragment getInstance() {
        if (instance == null) {
            instance = new UserCenterFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cast requires the host to be NewHomeActivity; a different host throws
        // ClassCastException here.
        activity = (NewHomeActivity) getActivity();
        // The receiver and handler are created before the layout exists, so responses and handler
        // messages may arrive before initViews has set the view fields.
        initRegister();
        versionCode = DownloadFormatter.getVersionCode(activity);
        messageHandler = new WeakHandler<>(this);
        return inflater.inflate(R.layout.fragment_usercent, container, false);
    }

    /**
     * One listener serves every menu view, dispatching on the clicked view's id.
     */
    public View.OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opening notices also clears the stored count, hides this badge and asks the
                // activity to hide its own badge, so both stay in step.
                case R.id.btn_mynotice: {// 我的通知
                    Intent intent = new Intent(activity, NewUCContentActivity.class);
                    intent.putExtra("uc_title", "通知信息");
                    // uc_id picks the content list in NewUCContentActivity: 1 comments, 2 notices,
                    // 4 blacklist, 6 this module.
                    intent.putExtra("uc_id", 2);
                    activity.startActivity(intent);
                    noticeCount = "0";
                    noticeBadge.setVisibility(View.GONE);
                    noticeBadge.setText("");
                    activity.hideMessageBadge();
                }
                break;
                case R.id.btn_gift: {// 我的礼物
                    Intent intent = new Intent(activity, GiftActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_myFav: {// 我的收藏
                    Intent intent = new Intent(activity, FavActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_mission: {// 金币任务
                    Intent intent = new Intent(activity, MissionActity.class);
                    // Started from the host activity, so request code 3 returns to the activity's
                    // onActivityResult, not this fragment's.
                    activity.startActivityForResult(intent, 3);
                }
                break;
                case R.id.btn_subject: {// 我的专题
                    Intent intent = new Intent(activity, MySubjectActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_rule: {// 职业规则
                    Intent intent = new Intent(activity, HelpActivity.class);
                    intent.putExtra("extra_type", 2);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_myComment: {// 我的评论
                    Intent intent = new Intent(activity, NewUCContentActivity.class);
                    intent.putExtra("uc_title", "我的评论");
                    intent.putExtra("uc_id", 1);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_blackhouse: {// 黑名单
                    Intent intent = new Intent(activity, NewUCContentActivity.class);
                    intent.putExtra("uc_title", "黑名单");
                    intent.putExtra("uc_id", 4);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_AppManager: {// 应用管理器
                    Intent intent = new Intent(activity, AppManagerActivity.class);
                    startActivity(intent);
                }
                break;
                // Passes the level and needExp from the last response; both are 0 before any
                // response has arrived.
                case R.id.userLevelArea: {
                    Intent intent = new Intent(activity, HelpActivity.class);
                    intent.putExtra("extra_type", 3);
                    intent.putExtra("extra_userlevel", level);
                    intent.putExtra("extra_needexp", needExp);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_rankinglist: {
                    Intent intent = new Intent(activity, UserRankingListActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_dianbo: {// “点播游戏”模块
                    Intent intent = new Intent(activity, NewUCContentActivity.class);
                    intent.putExtra("uc_title", "点播游戏");
                    intent.putExtra("uc_id", 6);
                    activity.startActivity(intent);
                }
                break;
                case R.id.btn_skin:
                    Intent it = new Intent(activity, ColorPickerActivity.class);
                    startActivity(it);
                    break;
                case R.id.btn_customer:
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("extra_title", "在线客服");
                    // The support URL carries the user id, device model and app version name as
                    // query parameters, joined without encoding.
                    intent.putExtra("extra_url", "https://service.example/kefu.aspx?UserId="
                            + AppSettings.getUserId(activity)
                            + "&GameName=客户端首页" + "&Phone=" + Build.MODEL + "&AppVersion=" + DownloadFormatter.getVersionName(activity));
                    activity.startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        // Requests user info here only if setUserVisibleHint already reported visibility, which
        // can happen before the view existed.
        if (shouldLoad) requestUserInfo();
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Set once the page has been visible; never reset, so later view recreations also request on
     * creation.
     */
    private boolean shouldLoad = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            shouldLoad = true;
            // Before onCreateView has run, activity is null and the request is left to
            // onViewCreated through shouldLoad.
            if (activity != null) requestUserInfo();
        }
    }

    /**
     * Looks up and wires all views, sets the placeholder avatar and sizes the status-bar strip;
     * must run before any response handling touches the view fields.
     */
    private void initViews(View view) {
        String userId = AppSettings.getUserId(activity);
        lanArea = (LinearLayout) view.findViewById(R.id.rl_lan);
        loginArea = (LinearLayout) view.findViewById(R.id.loginArea);
        unLoginArea = (LinearLayout) view.findViewById(R.id.unLoginArea);
        // Without a stored user id, both the profile row and rl_lan are hidden; a successful
        // response later shows loginArea again.
        if (StringUtils.isEmpty(userId)) {
            loginArea.setVisibility(View.GONE);
            lanArea.setVisibility(View.GONE);
        } else {
            loginArea.setVisibility(View.VISIBLE);
            lanArea.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.btn_myComment).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_myFav).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_dianbo).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_mission).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_subject).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_blackhouse).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_mynotice).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_gift).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_rule).setOnClickListener(menuClickListener);
        view.findViewById(R.id.userLevelArea).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_rankinglist).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_AppManager).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_skin).setOnClickListener(menuClickListener);
        view.findViewById(R.id.btn_customer).setOnClickListener(menuClickListener);
        avatarView = (DynamicImageView) view.findViewById(R.id.div_photo);
        avatarView.setAngle(50.0f);
        avatarView.setNeedCircle(true);// 需要畫圓
        // Placeholder avatar drawn until loadImage in onUserInfoResponse replaces it.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_noavatar);
        avatarView.setSrcBitmap(bitmap);
        avatarView.postInvalidate();
        teamText = (TextView) view.findViewById(R.id.tv_userteam);
        goldText = (TextView) view.findViewById(R.id.tv_usergold);
        ImageView logout = (ImageView) view.findViewById(R.id.im_logout);
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                // Uses the fragment's own startActivityForResult, so request code 2 comes back to
                // this fragment's onActivityResult and resets the page to logged-out.
                startActivityForResult(intent, 2);
            }
        });
        nameText = (TextView) view.findViewById(R.id.tv_username);
        idText = (TextView) view.findViewById(R.id.tv_userId);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored user id opens the profile editor with the cached fields; without one it
                // opens login with request code 1.
                if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
                    // user info not loaded yet
                    if (userEntity == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, EditUserInfoActivity.class);
                    intent.putExtra(EditUserInfoActivity.extraUserAvatar, avatarUrl);
                    intent.putExtra(EditUserInfoActivity.extraUserBirthday,
                            birthday);
                    intent.putExtra(EditUserInfoActivity.extraUserCity, city);
                    intent.putExtra(EditUserInfoActivity.extraUserGender, gender);
                    intent.putExtra(EditUserInfoActivity.extraWxBind,
                            userEntity.isBindWX());
                    intent.putExtra(EditUserInfoActivity.extraQqBind,
                            userEntity.isBindQQ());
                    intent.putExtra(EditUserInfoActivity.extraUsername,
                            userEntity.getUserName() != null ? userEntity.getUserName().trim() : "");
                    intent.putExtra(EditUserInfoActivity.extraUserNickname, nameText.getText()
                            .toString());
                    // The phone counts as bound only when it parses to a number strictly between
                    // 10000000000 and 20000000000; e.g. "13800000000" passes and is also saved
                    // with setUserMobile, while "abc" fails to parse, stays 0 and gives false.
                    String uphone = userEntity.getPhoneNumber();
                    if (uphone != null && uphone.length() > 0) {
                        uphone = uphone.trim();
                        long uphonel = 0;
                        try {
                            uphonel = Long.parseLong(uphone);
                        } catch (Exception e) {
                        }
                        // an 11-digit number starting with 1 counts as a bound mobile number
                        if (uphonel > 10000000000l && uphonel < 20000000000l) {
                            intent.putExtra(EditUserInfoActivity.extraMobileBind, true);
                            AppSettings.setUserMobile(activity, uphonel + "");
                        } else {
                            intent.putExtra(EditUserInfoActivity.extraMobileBind, false);
                        }
                    } else {
                        intent.putExtra(EditUserInfoActivity.extraMobileBind, false);
                    }
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("extra_newlogin", 1);
                    startActivityForResult(intent, 1);
                }
            }
        });

        colorArea = (RelativeLayout) view.findViewById(R.id.colorArea);
        if (colorArea != null) {
            // getIdentifier returns 0 when the system dimension is missing, leaving
            // statusBarHeight at -1, which LayoutParams reads as MATCH_PARENT.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
            lp.height = statusBarHeight;
            colorArea.setLayoutParams(lp);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        noticeBadge = (TextView) view.findViewById(R.id.tv_noticeNumber);
        // Applies a count that setNoticeCount may have stored before the badge view existed.
        if (StringUtils.isEmpty(noticeCount) || noticeCount.equals("0")) {
            noticeBadge.setVisibility(View.GONE);
        } else {
            noticeBadge.setText(noticeCount);
            noticeBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a user id, cancels any pending poll and sends the request; without one, schedules
     * message 1 in 1000 ms so onHandlerMessage keeps checking for a login.
     */
    private void requestUserInfo() {
        if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            messageHandler.removeMessages(1);
            UserInfoRequest r = new UserInfoRequest(UserEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
            UserInfoResponse response = new UserInfoResponse();
            RequestManager.execute(activity, r, response);
        } else {
            messageHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Applies a response only when the task finished without error, the entity code is 0 and the
     * fragment is still attached; anything else leaves the current views and fields untouched.
     */
    public void onUserInfoResponse(HttpResponse response) {
        if (response instanceof UserInfoResponse && response.getTaskError() == AsyncTask.TaskError.NONE) {
            UserEntity entity = (UserEntity) response.getBaseEntity();
            if (entity.getCode() == 0 && activity != null) {
                userLoaded = true;
                userEntity = entity;
                // Registers the avatar view with the activity before loadImage starts loading the
                // avatar URL into it.
                activity.registerImageView(avatarView);
                avatarView.setNeedCircle(true);// 需要畫圓
                avatarView.loadImage(entity.getAvatar());
                // For a group "Gold" at level 5 this shows "Gold(Lv5)"; the id text becomes
                // "(ID:123)" for user 123.
                teamText.setText(entity.getUserGroup() + "(Lv" + entity.getLevel() + ")");
                goldText.setText(entity.getGold() + "");
                nameText.setText(entity.getNickName());
                idText.setText("(ID:" + entity.getmOUserId() + ")");
                // Cached so the avatar click can pass them to EditUserInfoActivity without another
                // request.
                city = entity.getUserCity();
                birthday = entity.getUserBirthday();
                gender = entity.getGender();
                avatarUrl = entity.getAvatar();
                loginArea.setVisibility(View.VISIBLE);
                level = entity.getLevel();
                needExp = entity.getNeedExp();
            }
        }
    }

    /**
     * Stores the count even when the view is not built yet; initViews applies the stored value
     * later.
     */
    public void setNoticeCount(String noticeCount) {
        this.noticeCount = noticeCount;
        if (noticeBadge != null) {
            if (StringUtils.isEmpty(this.noticeCount) || this.noticeCount.equals("0")) {
                noticeBadge.setVisibility(View.GONE);
            } else {
                noticeBadge.setText(this.noticeCount);
                noticeBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1 comes from the login screen: fetch the new user's info at once, show
            // rl_lan and stop the retry poll.
            if (requestCode == 1) {
                UserInfoRequest r = new UserInfoRequest(UserEntity.class,
                        AppSettings.getUserId(activity),
                        DownloadFormatter.getVersionCode(activity));
                UserInfoResponse response = new UserInfoResponse();
                RequestManager.execute(activity, r, response);
                lanArea.setVisibility(View.VISIBLE);
                messageHandler.removeMessages(1);
            } else if (requestCode == 2) {
                nameText.setText("点击头像登录");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.user_noavatar);
                avatarView.setSrcBitmap(bitmap);
                avatarView.postInvalidate();
                loginArea.setVisibility(View.GONE);
                idText.setText("");
                lanArea.setVisibility(View.GONE);
                messageHandler.sendEmptyMessageDelayed(1, 1000);
                userLoaded = false;
            }
        }
    }

    /**
     * Refreshes on every return to the page: logged in means a fresh request, logged out means the
     * placeholder state; message 1 is then posted without delay.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            UserInfoRequest r = new UserInfoRequest(UserEntity.class,
                    AppSettings.getUserId(activity),
                    DownloadFormatter.getVersionCode(activity));
            UserInfoResponse response = new UserInfoResponse();
            RequestManager.execute(activity, r, response);
        } else {
            nameText.setText("点击头像登录");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.user_noavatar);
            avatarView.setSrcBitmap(bitmap);
            avatarView.postInvalidate();
            loginArea.setVisibility(View.GONE);
            idText.setText("");
            lanArea.setVisibility(View.GONE);
            messageHandler.sendEmptyMessage(1);
            userLoaded = false;
        }
        messageHandler.sendEmptyMessage(1);

    }

    @Override
    public void onHandlerMessage(Message msg) {
        // polls until a logged-in user's info can be requested
        if (msg.what == 1) {
            String userId = AppSettings.getUserId(activity);
            if (!userLoaded && !StringUtils.isEmpty(userId)) {
                UserInfoRequest r = new UserInfoRequest(UserEntity.class,
                        AppSettings.getUserId(activity),
                        DownloadFormatter.getVersionCode(activity));
                UserInfoResponse response = new UserInfoResponse();
                RequestManager.execute(activity, r, response);
                lanArea.setVisibility(View.VISIBLE);
                messageHandler.removeMessages(1);
            } else {
                messageHandler.sendEmptyMessageDelayed(1, 1000);
            }

        }
    }

    /**
     * Created once; the filter array holds the single value 3, matching the only case onMessage
     * handles.
     */
    private void initRegister() {
        if (messageRegister == null) {
            int[] filters = {
                    3
            };
            messageRegister = new ActionReceiver(activity, filters);
            messageRegister.setListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Removing message 1 ends the one-second loop so it cannot touch views that are being
        // destroyed.
        messageHandler.removeMessages(1);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters in onDestroy rather than onDestroyView, matching registration in
        // onCreateView guarded by the null check, so a recreated view reuses the same receiver.
        if (messageRegister != null) {
            messageRegister.unregister();
            messageRegister = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        // Only what 3 is handled; its obj is cast to HttpResponse, and onUserInfoResponse then
        // checks its concrete type and error state.
        switch (msg.what) {
            case 3:
                onUserInfoResponse((HttpResponse) msg.obj);
                break;
        }
    }
}
