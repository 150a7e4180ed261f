/*
 * Runs the market's home screen, which starts background services and periodic handler loops,
 * fires startup network requests, and routes every HTTP reply to badge updates and dialogs before
 * passing it to the HomePage controller. onCreate fixes the startup order: the download manager
 * and message service first, then views and the controller, then self-rescheduling handler
 * messages and throttled requests gated by stored timestamps. The handler loops keep running until
 * onDestroy removes them. They refresh the banner every 5 s, the download badge every 1 s and the
 * background music service every 120 s. Clicks, the menu key and back presses drive a
 * SlidingDoorLayout, and most navigation buttons act only while it is closed.
 */
package com.drasaza.market.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.database.FavDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.AddFavoriteRequest;
import com.drasaza.market.http.request.AppUpdateFilterRequest;
import com.drasaza.market.http.request.CheckUpdateRequest;
import com.drasaza.market.http.request.DailyLoginTaskRequest;
import com.drasaza.market.http.request.NewVersionRequest;
import com.drasaza.market.http.request.UserInfoCountRequest;
import com.drasaza.market.http.response.AppUpdateCountResponse;
import com.drasaza.market.http.response.AppUpdateFilterResponse;
import com.drasaza.market.http.response.CheckUpdateResponse;
import com.drasaza.market.http.response.DailyDownResponse;
import com.drasaza.market.http.response.DailyLoginResponse;
import com.drasaza.market.http.response.FavResponse;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.http.response.UserInfoCountResponse;
import com.drasaza.market.service.MessageService;
import com.drasaza.market.service.PlayerMusicService;
import com.drasaza.market.ui.home.HomePage;
import com.drasaza.market.ui.widget.CustomView.TriangleAndRectangleView;
import com.drasaza.market.ui.widget.GoldView.FlakeView;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.IntValueListener;
import com.drasaza.market.util.broadcast.SettingsNotifier;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.UpdateServer;
import com.drasaza.market.util.ui.activity.BaseActivity;
import com.drasaza.market.util.ui.widget.SlidingDoorLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Home activity that also listens for skin colour changes through SettingsNotifier, registered in
 * onCreate, so the controller can recolour its refresh indicator.
 */
public class HomeActivity extends BaseActivity implements IntValueListener {
    /**
     * Created in initViews. Every HTTP reply, banner tick, download refresh and theme change is
     * forwarded to it, so it must exist before the handler messages sent in onCreate fire.
     */
    private HomePage controller;
    private SlidingDoorLayout slidingDoor;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares it against a
     * 2000 ms window.
     */
    private long lastBackPressTime;

    /**
     * Filter state shared with the controller; resetFilters restores selectedTab to 2, categoryId
     * to -1, lastState to -1 and keyword to empty, but leaves orderType unchanged.
     */
    public int selectedTab = 2;
    public long categoryId = -1;
    public String orderType = "new";
    public String keyword = "";
    private int messageCount;
    /**
     * A single instance, created in initViews and added into every reward popup it shows.
     */
    private FlakeView flakeView;
    private ImageButton typeButton;

    public int lastState = -1;
    public int pendingFlag = -1;
    public int pendingState = -1;
    private PopupWindow mRewardPopup;
    /**
     * Static request code, set to 1250 in initViews; onActivityResult reloads the channels when a
     * result with this code returns OK.
     */
    public static int refreshRequestCode;
    /**
     * Holds the download address from the last newer-version reply so the dialog's click handler
     * can pass it to UpdateServer.
     */
    private String updateUrl = "";
    /**
     * Recomputed on every handler message 3 pass; true when any download reports status 0.
     */
    private boolean hasActiveDownload = false;
    public boolean needRefresh = false;

    /**
     * Set true while the new-version dialog is shown and back to false when its update button is
     * pressed.
     */
    private boolean updateDialogShowing = false;

    /**
     * Order matters here: DownloadManager is created before anything queries it, and views and the
     * controller exist before the delayed handler messages and HTTP replies that use them. The
     * extra "extra_type" picks a screen to open on top: 1 opens downloads, 2 opens the app manager
     * with its own extra_type 1 and closes the sliding door. Stored timestamps throttle the update
     * check to once per 48 hours and the remind reset to once per 72 hours. The daily login task
     * is sent at most once per calendar day.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setNavigationBarColor(Color.TRANSPARENT);

        }

        DownloadManager.getInstance(activity);
        startMessageService();
        // Starts the 120 s music-service loop, first running 6 s after start; onHandlerMessage
        // treats any code other than 1 and 2 as this loop.
        handler.sendEmptyMessageDelayed(3, 6000);
        int intentCode = getIntent().getIntExtra("extra_type", 0);
        if (intentCode == 1) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (intentCode == 2) {
            Intent intent = new Intent(this, AppManagerActivity.class);
            intent.putExtra("extra_type", 1);
            startActivity(intent);
        }
        needRefresh = getIntent().getBooleanExtra("extra_needrefreash", false);
        // With false, the bundled database is copied only when the file is missing, so an existing
        // copy is kept across launches.
        copyAppNameDb(false);
        syncFavorites();
        initViews();
        this.refreshLoginButton();
        // Message 1 starts the banner loop after 5 s, and message 2 starts the 1 s download-badge
        // loop at once.
        handler.sendEmptyMessageDelayed(1, 5000);
        handler.sendEmptyMessage(2);
        this.checkNetwork();
        if (intentCode != 3 && intentCode == 2) {
            slidingDoor.close();
        }
        // The daily login task is only sent for a logged-in user. It goes out when no time has
        // been stored yet, or when the stored time falls on a different calendar day than now.
        if (!StringUtils.isEmpty(AppSettings.getUserId(activity))) {
            String timeStr = AppSettings.getDailyLogin(activity);
            if (StringUtils.isEmpty(timeStr)) {
                DailyLoginTaskRequest dailyLoginTaskRequest = new DailyLoginTaskRequest(MissionEntity.class,
                        AppSettings.getUserId(activity),
                        DownloadFormatter.getVersionCode(activity));
                DailyLoginResponse dailyLoginResponse = new DailyLoginResponse();
                RequestManager.execute(activity, dailyLoginTaskRequest, dailyLoginResponse);
            } else {

                // The stored value is written as "yyyy-MM-dd HH:mm:ss", but DateFormat.parse only
                // needs the leading date and minute, so the seconds are ignored. If parsing fails,
                // the stack trace is printed and no request is sent that launch.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date oldStyleDate = dateFormat.parse(timeStr);
                    Date newDadte = new Date(System.currentTimeMillis());
                    Calendar oldCalendar = Calendar.getInstance();
                    Calendar newCalendar = Calendar.getInstance();
                    oldCalendar.setTime(oldStyleDate);
                    newCalendar.setTime(newDadte);
                    int oldYear = oldCalendar.get(Calendar.YEAR);
                    int oldMonth = oldCalendar.get(Calendar.MONTH);
                    int oldDay = oldCalendar.get(Calendar.DATE);
                    int newYear = newCalendar.get(Calendar.YEAR);
                    int newMonth = newCalendar.get(Calendar.MONTH);
                    int newDay = newCalendar.get(Calendar.DATE);

                    // The comparison uses year, month and day in the default time zone, so 23:59
                    // and 00:01 on the next day already count as different days.
                    if (oldYear != newYear || oldMonth != newMonth || oldDay != newDay) {
                        DailyLoginTaskRequest dailyLoginTaskRequest = new DailyLoginTaskRequest(MissionEntity.class,
                                AppSettings.getUserId(activity),
                                DownloadFormatter.getVersionCode(activity));
                        DailyLoginResponse dailyLoginResponse = new DailyLoginResponse();
                        RequestManager.execute(activity, dailyLoginTaskRequest, dailyLoginResponse);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
        // 172800000 ms is 48 hours (48 × 3600 × 1000). When that long has passed, the filter and
        // version requests go out, the bundled database is force-copied over the old one, and the
        // check time is stored.
        if (System.currentTimeMillis() - AppSettings.getLastCheckUpdate(activity) > 172800000) {
            this.requestUpdateFilter();
            copyAppNameDb(true);
            this.requestCheckUpdate();
            AppSettings.updateLastCheckUpdate(activity);
        }

        // 259200000 ms is 72 hours. After that, the remind flag is set back to false and the reset
        // time is stored.
        if (System.currentTimeMillis() - AppSettings.getLastCheckRemindReset(activity) > 259200000) {
            AppSettings.setNeverOpenJingMo(this, false);
            AppSettings.updateLastCheckRemindReset(activity);
        }

        // Loads the installed app list in the background and announces it with action 8, so
        // listeners see the current list at start.
        this.sendRefreshBroadcast();
        this.requestUserInfoCount();
        SettingsNotifier.getInstance().addListener(this);
        // A positive "extra_forappupdate" id opens that app's detail page on top of home; 0 or a
        // missing extra does nothing.
        int forAppUpdateId = getIntent().getIntExtra("extra_forappupdate", 0);
        if (forAppUpdateId > 0) {
            AppEntity appEntity = new AppEntity();
            appEntity.setAppId(forAppUpdateId);
            Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
            intent.putExtra("extra_app", appEntity);
            startActivity(intent);
        }
    }

    /**
     * Wires every home button to the shared clickListener and marks the all-games tab as selected.
     * It builds the controller, then pushes the stored skin colour out through SettingsNotifier.
     */
    private void initViews() {
        flakeView = new FlakeView(this);
        this.slidingDoor = (SlidingDoorLayout) this.findViewById(R.id.sdl);
        this.findViewById(R.id.ll_pre).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_setting).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_app_manager).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_login).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_fav).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_dianbo).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_CustomerService).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_gift).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_skin).setOnClickListener(this.clickListener);
        View view = findViewById(R.id.rb_all_game);
        view.setSelected(true);
        view.setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_subject).setOnClickListener(this.clickListener);
        this.findViewById(R.id.btn_download).setOnClickListener(this.clickListener);
        this.findViewById(R.id.search_lab).setOnClickListener(this.clickListener);
        this.findViewById(R.id.iv_scan).setOnClickListener(this.clickListener);


        this.typeButton = (ImageButton) this.findViewById(R.id.btn_type);
        this.typeButton.setOnClickListener(this.clickListener);

        this.controller = new HomePage(this);
        refreshRequestCode = 1250;

        int color = AppSettings.getSkinColor(activity);

        // onCreate registers this activity as a listener only later, so this broadcast reaches
        // other listeners but not this activity's onValueChanged.
        SettingsNotifier.getInstance().reset(activity, color);
    }

    /**
     * Queues the update-filter request; its reply is not handled in onHttpResponse beyond
     * forwarding to the controller.
     */
    private void requestUpdateFilter() {
        AppUpdateFilterRequest request = new AppUpdateFilterRequest(
                BaseEntity.class,
                versionCode);

        AppUpdateFilterResponse response = new AppUpdateFilterResponse();
        RequestManager.execute(activity, request, response);

    }

    /**
     * Uploads the locally stored favourites once per sync key. The key is the device id, or
     * "userId_deviceId" when logged in, so logging in creates a new key that needs its own sync.
     */
    private void syncFavorites() {
        final String userId = AppSettings.getUserId(this);
        String phoneId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        if (StringUtils.isEmpty(phoneId)) {
            // A missing device id only shows a toast; the sync still continues with the empty id.
            ToastUtil.showToast(this, "请允许程序读取您的设备号");
        }
        String serial = StorageUtils.getDeviceId();
        String domainSyncFav = phoneId;
        if (!StringUtils.isEmpty(userId)) {
            domainSyncFav = userId + "_" + phoneId;
        }
        // Nothing is done unless AppSettings reports this key as still pending.
        if (!AppSettings.isFavSyncPending(this, domainSyncFav)) {
            return;
        }
        // App ids are joined with a trailing "|" after each one, so ids 12 and 34 become "12|34|".
        // An empty or null favourites list returns without sending anything or marking the key.
        StringBuilder sb = new StringBuilder();
        List<AppEntity> list = FavDao.queryAll(activity);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                AppEntity appEntity = list.get(i);
                sb.append(appEntity.getAppId()).append("|");
            }
        } else {
            return;
        }

        AddFavoriteRequest addFavoriteRequest
                = new AddFavoriteRequest(BaseEntity.class, userId, phoneId,
                sb.toString(), serial, versionCode);
        FavResponse response = new FavResponse();
        RequestManager.execute(activity, addFavoriteRequest, response);
        // The key is marked synced right after the request is queued, not when the reply arrives;
        // the FavResponse branch does no further work.
        AppSettings.markFavSynced(this, domainSyncFav);
    }

    /**
     * Asks for the unread message count of the logged-in user; with no user id it returns at once
     * and the badge keeps its current state.
     */
    private void requestUserInfoCount() {
        String userId = AppSettings.getUserId(this);
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        UserInfoCountRequest request = new UserInfoCountRequest(BaseEntity.class, userId, versionCode);
        UserInfoCountResponse response = new UserInfoCountResponse();

        RequestManager.execute(activity, request, response);
    }

    /**
     * A package was added, removed or replaced: the update count is asked again and the installed
     * list reloaded, which is announced with action 8 (as NewHomeActivity does). Reloading on 8
     * itself would answer its own announcement without end.
     */
    @Override
    protected void onPackagesChanged() {
        this.requestAppUpdateCount();
        this.sendRefreshBroadcast();
    }

    /**
     * Reads the installed apps on a new thread, since that lookup runs off the UI thread. It
     * stores them in DownloadManager and then sends the action-8 broadcast, so receivers see the
     * list only after it is stored.
     */
    private void sendRefreshBroadcast() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppEntity> appEntities = NetworkUtils.getAppList(activity);
                DownloadManager.setAppList(activity, appEntities);
                Intent intent = new Intent(ActionReceiver.actionFor(activity, 8));
                activity.sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Asks the server for the newest client version; the CheckUpdateResponse branch of
     * onHttpResponse compares it with the installed version code.
     */
    private void requestCheckUpdate() {
        CheckUpdateRequest request = new CheckUpdateRequest(BaseEntity.class, versionCode);
        CheckUpdateResponse checkUpdateResponse = new CheckUpdateResponse();
        RequestManager.execute(this, request, checkUpdateResponse);
    }

    /**
     * Sends DownloadManager's parameter of installed apps so the server can return those with
     * newer versions; the reply fills the pending list and the update badge.
     */
    private void requestAppUpdateCount() {
        NewVersionRequest newVersionRequest = new NewVersionRequest(
                AppListEntity.class, DownloadManager.getUninstalledAppsParam(activity), versionCode);
        AppUpdateCountResponse response = new AppUpdateCountResponse();
        RequestManager.execute(this, newVersionRequest, response);
    }

    /**
     * Dispatches on the reply's type, and each branch acts only when the task had no error and the
     * entity code matches its success test. Whatever the type or outcome, the reply is then passed
     * to the controller, so the controller sees failures too.
     */
    @Override
    protected void onHttpResponse(HttpResponse result) {
        if (result instanceof LoginResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                UserEntity userEntity = (UserEntity) result.getBaseEntity();
                // A successful login stores the user id, swaps the login button to the user-centre
                // label and immediately asks for that user's unread count.
                if (userEntity.getCode() == 0) {
                    AppSettings.setUserId(activity, userEntity.getUserId());
                    refreshLoginButton();
                    ToastUtil.showToast(activity, R.string.login_login_success);
                    this.requestUserInfoCount();
                }
            }
        } else if (result instanceof AppUpdateCountResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity appListEntity = (AppListEntity) result.getBaseEntity();
                if (appListEntity.getCode() == 0) {
                    List<AppEntity> appEntityList = appListEntity.getApps();
                    // The update lists are cleared before the new list is stored, so apps missing
                    // from the reply stop counting as updatable. The badge and its triangle are
                    // hidden rather than showing 0.
                    DownloadManager.clearUpdateLists(activity);
                    DownloadManager.setPendingList(activity, appEntityList);
                    TextView txt = (TextView) findViewById(R.id.tv_update_count);
                    TriangleAndRectangleView rl = (TriangleAndRectangleView) findViewById(R.id.rl_update_count);
                    int num = appEntityList.size();
                    txt.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
                    rl.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
                    txt.setText("" + appEntityList.size());
                }
            }
        } else if (result instanceof UserInfoCountResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = result.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    messageCount = baseEntity.getMessageTotal();
                    TextView txt = (TextView) findViewById(R.id.tv_info_count);
                    TriangleAndRectangleView rl = (TriangleAndRectangleView) findViewById(R.id.rl_info_count);
                    // The unread count is kept in messageCount; zero hides both the number and its
                    // shape, and the login button later reads the number only while it is visible.
                    txt.setVisibility(messageCount > 0 ? View.VISIBLE : View.INVISIBLE);
                    rl.setVisibility(messageCount > 0 ? View.VISIBLE : View.INVISIBLE);
                    txt.setText("" + messageCount);
                }
            }
        } else if (result instanceof CheckUpdateResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = result.getBaseEntity();
                // Here the entity code carries the server's version code and the message carries
                // the download address. A dialog is shown only when the server's code is greater
                // than the installed one; an equal or lower code shows nothing.
                if (baseEntity.getCode() > DownloadFormatter.getVersionCode(this)) {
                    this.updateUrl = baseEntity.getMessage();
                    updateDialogShowing = true;
                    ToastUtil.showDialog(this, "发现新版本" + baseEntity.getSubjectTitle(),
                            baseEntity.getSubjectAuthor(), "马上更新", new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The update button hands the app name and stored download
                                    // address to UpdateServer, which runs as a service so the
                                    // download continues outside this screen.
                                    updateDialogShowing = false;
                                    Intent intent = new Intent(activity, UpdateServer.class);
                                    intent.putExtra("app_name", getResources()
                                            .getString(R.string.app_name));
                                    intent.putExtra("downurl", updateUrl);
                                    startService(intent);
                                }
                            }, null, null, false, false);
                }
            }
        } else if (result instanceof FavResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity errorEntity = result.getBaseEntity();
                if (errorEntity.getCode() == 0) {
                    //同步成功
                }
            }

        } else if (result instanceof DailyLoginResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                MissionEntity missionEntity = (MissionEntity) result.getBaseEntity();
                // On success the current time is stored to the second, which the next launch
                // compares by calendar day. A reward popup over the side panel then shows the gold
                // and experience gained.
                if (missionEntity.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppSettings.setDailyLogin(activity, simpleDateFormat.format(date));
                    showRewardPopup(
                            findViewById(R.id.ll_pre),
                            "+" + missionEntity.getmRewardGold(),
                            "+" + missionEntity.getmRewardExp(), "已完成每日登录任务", false);
                }
            }

        } else if (result instanceof DailyDownResponse) {
            if (result.getTaskError() == AsyncTask.TaskError.NONE) {
                MissionEntity missionEntity = (MissionEntity) result.getBaseEntity();
                // A successful daily download task only stores its completion time; nothing is
                // shown.
                if (missionEntity.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppSettings.setDailyDownload(activity, simpleDateFormat.format(date));
                }
            }

        }
        this.controller.onResponse(result);
    }

    /**
     * Starts MessageService only when StorageUtils does not find it running, so repeated launches
     * do not start it again.
     */
    private void startMessageService() {
        if (!StorageUtils.isServiceRunning(this, "com.drasaza.market.service.MessageService")) {
            Intent intent = new Intent(this, MessageService.class);
            this.startService(intent);
        }
    }

    /**
     * The login button reads "login" when no user id is stored and "user centre" otherwise; it is
     * called after login, logout and at start.
     */
    public void refreshLoginButton() {

        Button login = (Button) this.findViewById(R.id.btn_login);
        String userId = AppSettings.getUserId(activity);

        if (StringUtils.isEmpty(userId)) {
            login.setText(R.string.home_login);
        } else {
            login.setText(R.string.home_user_center);
        }
    }

    /**
     * Resets the filters used by the all-games tab; orderType, pendingFlag and pendingState keep
     * their values.
     */
    public void resetFilters() {
        selectedTab = 2;
        categoryId = -1;
        lastState = -1;
        keyword = "";
    }

    /**
     * The second child of the radio group is the app-manager tab. If it is already checked, only
     * the type button is shown again at wrap-content width; otherwise checking it is left to
     * whatever the radio group does on a change.
     */
    public void showAppManagerTab() {
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.rg);
        RadioButton appManager = (RadioButton) radioGroup.getChildAt(1);
        if (appManager.isChecked()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) typeButton.getLayoutParams();
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            typeButton.setLayoutParams(lp);
            typeButton.setVisibility(View.VISIBLE);
        } else {
            ((RadioButton) radioGroup.getChildAt(1)).setChecked(true);
        }
    }

    /**
     * 显示奖励弹窗，isForeverShow 为 false 时两秒后移除金币动画
     */
    private PopupWindow showRewardPopup(View parent, String gold, String exp, String missionTips, boolean isForeverShow) {
        View contentview = getLayoutInflater().inflate(R.layout.fragment_reward, null);
        TextView tv_gold = (TextView) contentview.findViewById(R.id.tv_money);
        TextView tv_exp = (TextView) contentview.findViewById(R.id.tv_exp);
        TextView tv_tip = (TextView) contentview.findViewById(R.id.tv_missionTip);
        tv_tip.setText(missionTips);
        tv_gold.setText(gold);
        tv_exp.setText(exp);
        // The shared flakeView is moved into this popup's container. Both the button and the 2 s
        // timer remove it again through removeAllViews, so the next popup can add it.
        final LinearLayout container = (LinearLayout) contentview.findViewById(R.id.container);
        container.addView(flakeView);
        // The activity window background is set to opaque black while the popup is shown; the
        // popup keeps its own half-transparent background.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        flakeView.setCount(8);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        contentview.findViewById(R.id.btn_ikow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container != null) {
                    container.removeAllViews();
                }
                mRewardPopup.dismiss();
            }
        });
        mRewardPopup = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        ColorDrawable background = new ColorDrawable(getResources().getColor(R.color.half_color));
        mRewardPopup.setBackgroundDrawable(background);
        // A background drawable with outside-touchable and focusable set lets a tap outside or the
        // back key dismiss the popup, not only the button.
        mRewardPopup.setOutsideTouchable(true);
        mRewardPopup.setFocusable(true);
        mRewardPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        // The timer sleeps off the UI thread and posts the view removal back with runOnUiThread,
        // because views may only be changed on the UI thread.
        Thread mThread = new Thread(new Runnable() {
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
        if (!isForeverShow)
            mThread.start();
        // The shake sound plays on every popup, whether or not the animation is timed.
        MediaPlayer.create(this, R.raw.shake).start();
        return mRewardPopup;
    }

    /**
     * Three loops share the handler, and each step removes its own pending message before
     * rescheduling. This keeps exactly one copy per loop, even when a code was also posted
     * elsewhere.
     */
    @Override
    public void onHandlerMessage(Message message) {
        if (message.what == 1) {
            this.controller.showNextBanner();
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        } else if (message.what == 2) {
            TextView downloadCount = (TextView) this.findViewById(R.id.tv_download_count);

            // The badge shows the pending download count and hides at 0; the controller also
            // refreshes its download rows on the same 1 s beat.
            int c = DownloadManager.getPendingCount(activity);
            downloadCount.setVisibility(c > 0 ? View.VISIBLE : View.INVISIBLE);
            downloadCount.setText("" + c);
            this.controller.refreshDownloadItems();

            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 1000);
        } else {

            // Any code other than 1 or 2 lands here. PlayerMusicService runs while at least one
            // download has status 0 and is stopped when none does or the list is empty or null.
            List<DownloadEntity> list = DownloadManager.getDownloads(activity);
            hasActiveDownload = false;
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    DownloadEntity downloadEntity = list.get(i);
                    if (downloadEntity.getStatus() == 0) {
                        hasActiveDownload = true;
                        break;
                    }
                }
                Intent intent = new Intent(this, PlayerMusicService.class);
                if (hasActiveDownload) {

                    // A running service is not started twice; stopService on a service that is not
                    // running does nothing.
                    if (!StorageUtils.isServiceRunning(this, "com.drasaza.market.service.PlayerMusicService")) {
                        this.startService(intent);
                    }
                } else {
                    this.stopService(intent);
                }
            } else {
                this.stopService(new Intent(this, PlayerMusicService.class));
            }
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 120000);
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 1 means logout, which clears the stored user id and
     * the unread badge; refreshRequestCode reloads the channels; code 10 is the scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                AppSettings.setUserId(activity, "");
                refreshLoginButton();
                messageCount = 0;
                this.findViewById(R.id.tv_info_count).setVisibility(View.INVISIBLE);
            } else if (requestCode == refreshRequestCode) {
                this.controller.loadChannels();
            } else if (requestCode == 10) {
                openScanResult(activity, data);
            }
        }
    }

    /**
     * The scan result (request code 10): an app page link opens app detail, another web address
     * opens WebActivity. NewHomeActivity uses it too.
     */
    public static void openScanResult(BaseActivity activity, Intent data) {
                // The scanner's text arrives in the "result" extra. For an app page link, the page
                // prefix, both schemes and every slash are stripped, so that only the digits
                // should remain. A link ending in ".../View/4521/" becomes 4521 and opens that
                // app.
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                if (!StringUtils.isEmpty(scanResult)) {
                    if (scanResult.contains("m.gamesite-one.example/Android/View/")
                            || scanResult.contains("m.gamesite-two.example/Android/View/")) {
                        scanResult = scanResult.replace("m.gamesite-one.example/Android/View/", "");
                        scanResult = scanResult.replace("m.gamesite-two.example/Android/View/", "");
                        scanResult = scanResult.replace("https://", "");
                        scanResult = scanResult.replace("http://", "");
                        scanResult = scanResult.replace("/", "");
                        long gameId = 0;
                        try {
                            // Text that still holds anything other than digits fails parseLong and
                            // lands in the catch with the invalid-code toast. An id of 0 shows the
                            // same message, without the final "!".
                            gameId = Long.parseLong(scanResult, 10);
                            if (gameId == 0) {
                                ToastUtil.showToast(activity, "无效二维码，请扫描星游官网游戏详情页二维码进行识别");
                            } else {
                                AppEntity entity = new AppEntity();
                                entity.setAppId(gameId);
                                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                                intent.putExtra("extra_app", entity);
                                activity.startActivity(intent);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast(activity, "无效二维码，请扫描星游官网游戏详情页二维码进行识别!");
                        }

                    } else if (Patterns.WEB_URL.matcher(scanResult).matches()) {
                        Intent intent = new Intent(activity, WebActivity.class);
                        intent.putExtra("extra_title", "返回");
                        intent.putExtra("extra_url", scanResult);
                        activity.startActivity(intent);
                    } else {
                        ToastUtil.showToast(activity, "请扫描星游官网游戏详情页二维码进行识别");
                    }
                } else {
                    ToastUtil.showToast(activity, "请扫描星游官网游戏详情页二维码进行识别!");
                }
    }

    /**
     * With the door closed, back opens it instead of leaving. With it open, the first press
     * records the time and shows a toast, and a second press within 2000 ms exits. For example,
     * presses at t = 0 and t = 1500 ms exit, but a second press at t = 2500 ms only shows the
     * toast again.
     */
    @Override
    public void onBackPressed() {
        if (!slidingDoor.isOpened()) {
            slidingDoor.open();
        } else if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showToast(activity, R.string.back_again);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removing all three message codes ends the self-rescheduling loops, which would otherwise
     * keep posting to this handler after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
    }

    /**
     * Shared by all home buttons. Most act only while the sliding door is not open. Customer
     * service, skin, download, search and scan act in either state.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_setting:
                    if (!slidingDoor.isOpened()) {
                        Intent intent = new Intent(activity, SettingActivity.class);
                        startActivity(intent);
                    }
                    break;

                case R.id.btn_login:
                    if (!slidingDoor.isOpened()) {
                        String userId = AppSettings.getUserId(activity);
                        if (StringUtils.isEmpty(userId)) {

                            Intent intent = new Intent(activity, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            // The unread count is passed on only when its badge is visible; a
                            // hidden badge sends an empty string.
                            TextView unreadCount = (TextView) findViewById(R.id.tv_info_count);
                            String un = "";
                            if (unreadCount.getVisibility() == View.VISIBLE) {
                                un = unreadCount.getText().toString();
                            }
                            Intent intent = new Intent(activity, UserCenterActivity.class);
                            intent.putExtra("extra_unreadcount", un);
                            startActivity(intent);
                        }
                    }
                    break;

                case R.id.btn_app_manager:
                    if (!slidingDoor.isOpened()) {
                        Intent intent = new Intent(activity, AppManagerActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_fav:
                    if (!slidingDoor.isOpened()) {
                        Intent intent = new Intent(activity, FavActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.btn_dianbo:
                    if (!slidingDoor.isOpened()) {
                        AppSettings.getUserId(activity);
                        Intent intent = new Intent(activity, NewUCContentActivity.class);
                        intent.putExtra("uc_title", "点播游戏");
                        intent.putExtra("uc_id", 6);
                        activity.startActivity(intent);
                    }
                    break;
                case R.id.btn_CustomerService:
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("extra_title", "在线客服");
                    // The support page gets the user id, the device model and the version name as
                    // query parameters; with no login the user id part is empty.
                    intent.putExtra("extra_url", "https://support.example/kefu.aspx?UserId=" + AppSettings.getUserId(activity) + "&GameName=客户端首页&Phone=" + android.os.Build.MODEL + "&AppVersion=" + DownloadFormatter.getVersionName(activity));
                    activity.startActivity(intent);

                    break;
                case R.id.btn_gift:
                    if (!slidingDoor.isOpened()) {
                        Intent intent1 = new Intent(activity, GiftActivity.class);
                        startActivity(intent1);
                    }
                    break;
                case R.id.btn_skin:
                    Intent skin = new Intent(activity, ColorPickerActivity.class);
                    startActivity(skin);
                    break;
                case R.id.rb_all_game:
                    // Pressing the already selected all-games tab does nothing. Otherwise it is
                    // selected, the filters reset, the door opens and the app-manager tab is
                    // shown.
                    if (!slidingDoor.isOpened() && !v.isSelected()) {
                        v.setSelected(true);
                        resetFilters();
                        slidingDoor.open();
                        showAppManagerTab();
                    }
                    break;
                case R.id.btn_subject:
                    if (!slidingDoor.isOpened()) {
                        Intent intent1 = new Intent(activity, SubjectActivity.class);
                        startActivity(intent1);
                    }
                    break;
                case R.id.btn_download:
                    Intent intent2 = new Intent(activity, DownloadActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.ll_pre:
                    // The check runs first and can end the process before the door closes.
                    verifyLicenseOrExit();
                    slidingDoor.close();
                    break;
                case R.id.search_lab:
                    Intent intent3 = new Intent(activity, SearchActivity.class);
                    startActivity(intent3);
                    break;
                case R.id.iv_scan:
                    Intent intent4 = new Intent();
                    intent4.setClass(HomeActivity.this, MipcaActivityCapture.class);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 10 routes the scanner's result to openScanResult through
                    // onActivityResult; FLAG_ACTIVITY_CLEAR_TOP is set on the scanner intent.
                    startActivityForResult(intent4, 10);
                    break;
            }
        }
    };

    /**
     * The menu key toggles the sliding door and runs the same check when opening it. It always
     * reports the key as consumed; other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!slidingDoor.isOpened()) {
                this.verifyLicenseOrExit();
                slidingDoor.open();
            } else {
                slidingDoor.close();
            }
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    /**
     * Ends the whole process with System.exit(0) unless UrlConfig.baseUrl contains the text "71";
     * it is run from the side panel click and the menu key.
     */
    private void verifyLicenseOrExit() {
        String url = UrlConfig.baseUrl;
        String id = 71 + "";
        if (!url.contains(id)) {
            System.exit(0);
        }
    }

    /**
     * Copies the raw appname resource into the app's data folder in 1024-byte chunks. The path is
     * "/data" followed by the system data directory and the package folder. With isUpdate false,
     * an existing file is kept; with true, it is overwritten.
     */
    private void copyAppNameDb(boolean isUpdate) {
        InputStream myInput = null;
        OutputStream myOutput = null;
        StringBuilder sb = new StringBuilder("/data");
        sb.append(Environment.getDataDirectory().getAbsolutePath())
                .append("/com.drasaza.market/appname.db");
        try {
            File f = new File(sb.toString());
            if (f.exists() && !isUpdate) {
                return;
            }
            myInput = this.getResources().openRawResource(R.raw.appname);
            myOutput = new FileOutputStream(sb.toString());
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, so the loop stops there; each write uses
            // only the length actually read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

        } catch (Exception e) {
            // Every failure, including a missing folder or file, is logged with the same message
            // and the method returns normally, so startup continues without the copy.
            Log.e("DB_ERROR", "数据文件读写失败");
        } finally {
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    Log.e("DB_ERROR", "数据文件读写失败");
                }
            }
            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    Log.e("DB_ERROR", "数据文件读写失败");
                }
            }
        }
    }

    /**
     * Re-applies the theme on every return to this screen, so a skin picked in ColorPickerActivity
     * shows up at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        controller.refreshTheme();
    }

    /**
     * Called through SettingsNotifier with the new skin colour. The null check covers a call that
     * arrives before initViews has created the controller.
     */
    @Override
    public void onValueChanged(int newColor) {
        if (controller != null) {
            controller.setRefreshColor(newColor);
        }

    }
}
