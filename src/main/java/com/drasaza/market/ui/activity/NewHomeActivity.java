/*
 * Hosts the app's main five-page pager and, on creation, starts a batch of background requests
 * whose results all come back through onHttpResponse. onCreate builds the fragments and links the
 * pager to the bottom bar. It then posts handler message 4, which drives an hourly user-info poll.
 * It also fires the daily-login task, the favourites upload, the every-48-hours self-update and
 * update-filter checks, and an installed-app scan that ends in an update-count request. Each
 * request goes through RequestManager.execute with a response object, and onHttpResponse branches
 * on that object's class. Depending on the class, it updates settings, the message badge or the
 * user-center fragment, or shows an update dialog or reward popup. onStop removes the pending
 * message 4, and only onCreate and the handler itself post it.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.appname.AppNameDatabase;
import com.drasaza.market.data.database.FavDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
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
import com.drasaza.market.ui.fragment.AppListFragment;
import com.drasaza.market.ui.fragment.DiscoverFragment;
import com.drasaza.market.ui.fragment.HomeFragment;
import com.drasaza.market.ui.fragment.SubjectFragment;
import com.drasaza.market.ui.fragment.UserCenterFragment;
import com.drasaza.market.ui.widget.CustomView.AlphaLinearLayout;
import com.drasaza.market.ui.widget.CustomView.CircleRelativeLayout;
import com.drasaza.market.ui.widget.GoldView.FlakeView;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.UpdateServer;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewHomeActivity extends BaseActivity {
    /**
     * Time in ms of the last back press that showed the hint toast; a second press within 2000 ms
     * of it exits.
     */
    private long lastBackPressTime;
    /**
     * Read from the launch intent in onCreate; false when the extra is absent.
     */
    public boolean needRefresh = false;
    /**
     * Download URL taken from the CheckUpdateResponse message. It is kept in a field so the
     * dialog's click listener reads it at click time.
     */
    private String updateUrl = "";

    /**
     * Shown when the server reports one or more unread messages, hidden at zero or through
     * hideMessageBadge.
     */
    private CircleRelativeLayout messageBadge;

    private PopupWindow rewardPopup;

    /**
     * A single FlakeView created in onCreate and reused by every reward popup. It is added to the
     * popup's container, then removed on dismiss or after 2 s.
     */
    private FlakeView flakeView;
    private FragmentPagerAdapter pagerAdapter;
    public HomeFragment homeFragment;
    public AppListFragment newAppFragment;
    public DiscoverFragment discoverFragment;
    public SubjectFragment rankFragment;
    public UserCenterFragment welfareFragment;
    private ViewPager viewPager;
    /**
     * Page order used by the adapter, switchPage and onPageSelected: 0 home, 1 new apps, 2
     * rankFragment, 3 discover, 4 welfareFragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Last pager index selected, written in onPageSelected.
     */
    private int currentPage = 0;

    /**
     * Message 4 is the hourly poll: it requests the user counts and posts itself again 3,600,000
     * ms later. Removing it first keeps at most one message 4 queued, even if the post from
     * onCreate is still pending.
     */
    @Override
    public void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        if (msg.what == 4) {
            requestUserInfoCount();
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 60 * 60 * 1000L);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newhome);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        // Called only for its side effect; the returned instance is not kept.
        DownloadManager.getInstance(activity);
        startMessageService();

        flakeView = new FlakeView(this);
        messageBadge = (CircleRelativeLayout) findViewById(R.id.readNumRemaind);
        viewPager = (ViewPager) findViewById(R.id.vp);
        homeFragment = new HomeFragment();
        newAppFragment = new AppListFragment();
        newAppFragment.setListParams(0, 35, -1, "new", "", "BT手游", -1, -1, 1);
        discoverFragment = new DiscoverFragment();
        rankFragment = new SubjectFragment();
        // Obtained through getInstance rather than a constructor, unlike the other four pages.
        welfareFragment = UserCenterFragment.getInstance();
        fragments.clear();
        fragments.add(homeFragment);
        fragments.add(newAppFragment);
        fragments.add(rankFragment);
        fragments.add(discoverFragment);
        fragments.add(welfareFragment);
        // getCount is fixed at 5 to match the list. instantiateItem shows a fragment, and
        // destroyItem hides it without calling super. Pages leaving the pager's offscreen range
        // are therefore never detached and keep their state.
        pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 5;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Each call commits its own transaction, undoing the hide from destroyItem when
                // the page comes back into range.
                NewHomeActivity.this.getSupportFragmentManager().beginTransaction().show(fragment).commit();
                return fragment;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                Fragment fragment = fragments.get(position);
                NewHomeActivity.this.getSupportFragmentManager().beginTransaction().hide(fragment).commit();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        AlphaLinearLayout alphaLinearLayout = (AlphaLinearLayout) findViewById(R.id.bottom_alpha);
        // Lets the bottom bar track and drive the pager's current page.
        alphaLinearLayout.setViewPager(viewPager);

        // The first poll runs an hour from now; requestUserInfoCount is also called directly
        // further down so counts appear immediately.
        handler.sendEmptyMessageDelayed(4, 60 * 60 * 1000L);

        // Value 1 opens DownloadActivity, and 2 opens AppManagerActivity with its own extra_type
        // of 1. Any other value, including the default 0, stays on this screen.
        int type = getIntent().getIntExtra("extra_type", 0);
        if (type == 1) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (type == 2) {
            Intent intent = new Intent(this, AppManagerActivity.class);
            intent.putExtra("extra_type", 1);
            startActivity(intent);
        }
        needRefresh = getIntent().getBooleanExtra("extra_needrefreash", false);

        // The daily-login task runs only for signed-in users. With no stored date it is requested
        // at once; otherwise it is requested only when the calendar day has changed.
        String userId = AppSettings.getUserId(activity);
        if (!StringUtils.isEmpty(userId)) {
            String lastDailyLogin = AppSettings.getDailyLogin(activity);
            if (StringUtils.isEmpty(lastDailyLogin)) {
                DailyLoginTaskRequest request = new DailyLoginTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
                DailyLoginResponse response = new DailyLoginResponse();
                RequestManager.execute(activity, request, response);
            } else {
                // The response handler stores "yyyy-MM-dd HH:mm:ss", while this pattern stops at
                // minutes. parse reads from the start of the text, so a stored value with trailing
                // seconds still parses.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date last = dateFormat.parse(lastDailyLogin);
                    Date current = new Date(System.currentTimeMillis());
                    Calendar cal = Calendar.getInstance();
                    Calendar nowCal = Calendar.getInstance();
                    cal.setTime(last);
                    nowCal.setTime(current);

                    int cal_year = cal.get(Calendar.YEAR);
                    int cal_month = cal.get(Calendar.MONTH);
                    int cal_day = cal.get(Calendar.DAY_OF_MONTH);

                    int nowCal_year = nowCal.get(Calendar.YEAR);
                    int nowCal_month = nowCal.get(Calendar.MONTH);
                    int nowCal_day = nowCal.get(Calendar.DAY_OF_MONTH);

                    // Compares year, month and day in the default time zone, not elapsed time. A
                    // last login at 23:50 and a launch at 00:05 the next day differ in day, so the
                    // request is sent after 15 minutes.
                    if (cal_year != nowCal_year || cal_month != nowCal_month || cal_day != nowCal_day) {
                        DailyLoginTaskRequest request = new DailyLoginTaskRequest(MissionEntity.class, AppSettings.getUserId(activity), DownloadFormatter.getVersionCode(activity));
                        DailyLoginResponse response = new DailyLoginResponse();
                        RequestManager.execute(activity, request, response);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Copies the bundled app-name database only if it does not exist yet.
        initAppNameDb(false);
        uploadFavorites();

        // 48 hours is 172,800,000 ms. When that has passed, the code fetches the update filter,
        // overwrites the app-name database from the raw resource, and checks for a new app
        // version. The time is recorded right after the requests are queued, not when they
        // succeed.
        if (System.currentTimeMillis() - AppSettings.getLastCheckUpdate(activity) > 1000L * 60 * 60 * 48) {
            requestUpdateFilter();
            initAppNameDb(true);
            requestCheckUpdate();
            AppSettings.updateLastCheckUpdate(activity);
        }

        // 72 hours is 259,200,000 ms; after that interval the setNeverOpenJingMo flag is cleared
        // and the interval restarts.
        if (System.currentTimeMillis() - AppSettings.getLastCheckRemindReset(activity) > 1000L * 60 * 60 * 72) {
            AppSettings.setNeverOpenJingMo(this, false);
            AppSettings.updateLastCheckRemindReset(activity);
        }

        sendChannelBroadcast();
        requestUserInfoCount();

        // A positive app id opens the detail screen with an AppEntity that carries only that id.
        int forUpdate = getIntent().getIntExtra("extra_forappupdate", 0);
        if (forUpdate > 0) {
            AppEntity app = new AppEntity();
            app.setAppId(forUpdate);
            Intent intent3 = new Intent(activity, AppDetailXuanTingActivity.class);
            intent3.putExtra("extra_app", app);
            startActivity(intent3);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the hourly poll while the activity is not visible.
        handler.removeMessages(4);
    }

    /**
     * After an install or removal, rescans installed apps, which also refreshes the update count.
     */
    @Override
    protected void onPackagesChanged() {
        sendChannelBroadcast();
    }

    @Override
    public void onBackPressed() {
        // The first press, or a press more than 2000 ms after the last one, only records the time
        // and shows a hint. A second press inside that window ends the process through
        // System.exit.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showToast(activity, R.string.back_again);
        } else {
            System.exit(0);
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled: request 3 returns to page 0, and request 10 passes
        // the data on to HomeActivity.openScanResult.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case 3: {
                        switchPage(0);
                    }
                    break;
                    case 10: {
                        HomeActivity.openScanResult(activity, data);
                    }
                    break;
                    default: {
                    }
                }
            }
        }
    }

    private void startMessageService() {
        // The service is looked up by its fully qualified name as a string literal, so this text
        // must match MessageService's real class name.
        boolean isServesRunning = StorageUtils.isServiceRunning(this, "com.drasaza.market.service.MessageService");
        if (!isServesRunning) {
            Intent intent = new Intent(this, MessageService.class);
            startService(intent);
        }
    }

    private void requestUpdateFilter() {
        AppUpdateFilterRequest request = new AppUpdateFilterRequest(BaseEntity.class, versionCode);
        AppUpdateFilterResponse response = new AppUpdateFilterResponse();
        RequestManager.execute(activity, request, response);
    }

    private void requestCheckUpdate() {
        CheckUpdateRequest request = new CheckUpdateRequest(BaseEntity.class, versionCode);
        CheckUpdateResponse response = new CheckUpdateResponse();
        RequestManager.execute(this, request, response);
    }

    /**
     * Copies the raw appname resource to the database path in 1024-byte chunks. Without
     * forceUpdate it does nothing when the file already exists. Any exception is only logged, and
     * each stream is closed in its own try, so a failure closing one does not skip the other.
     */
    private void initAppNameDb(boolean forceUpdate) {
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        try {
            final String DB_PATH = AppNameDatabase.getDbPath(this);
            File destFile = new File(DB_PATH);
            if (!destFile.exists() || forceUpdate) {
                myInput = this.getResources().openRawResource(R.raw.appname);
                myOutput = new FileOutputStream(DB_PATH);

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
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
     * The sync-pending key is userId_deviceId when signed in and deviceId alone otherwise; user
     * "42" on device "abc" gives "42_abc".
     */
    private void uploadFavorites() {
        String userId = AppSettings.getUserId(this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        // An empty device id only triggers a toast; the method continues with that empty value.
        if (StringUtils.isEmpty(deviceId)) {
            ToastUtil.showToast(this, "请允许程序读取您的设备号");
        }

        String serial = StorageUtils.getDeviceId();

        final String finalUserId;

        if (!StringUtils.isEmpty(userId)) {
            finalUserId = userId + "_" + deviceId;
        } else {
            finalUserId = deviceId;
        }

        // Returns unless AppSettings reports a pending sync for this exact key.
        if (!AppSettings.isFavSyncPending(NewHomeActivity.this, finalUserId)) {
            return;
        }

        final List<AppEntity> favorites = FavDao.queryAll(activity);
        if (favorites == null || favorites.size() <= 0) {
            return;
        }

        // Ids are joined with a trailing separator: ids 5 and 9 give "5|9|".
        String idString = "";
        for (int i = 0; i < favorites.size(); i++) {
            idString += favorites.get(i).getAppId() + "|";
        }
        // The request sends the raw userId (possibly empty) and the deviceId separately, not the
        // combined key.
        AddFavoriteRequest request = new AddFavoriteRequest(BaseEntity.class, userId, deviceId, idString, serial, versionCode);
        FavResponse response = new FavResponse();
        RequestManager.execute(activity, request, response);
        // The key is marked synced as soon as the request is queued, without waiting for
        // FavResponse.
        AppSettings.markFavSynced(NewHomeActivity.this, finalUserId);
    }

    private void sendChannelBroadcast() {
        // Scans installed apps off the UI thread, stores the list in DownloadManager and sends
        // broadcast action 8. Only then does it request update counts on the UI thread. That
        // request reads the stored list through getUninstalledAppsParam, so it must come after
        // setAppList.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadManager.setAppList(activity, NetworkUtils.getAppList(activity));
                Intent intent = new Intent(ActionReceiver.actionFor(activity, 8));
                activity.sendBroadcast(intent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestAppUpdateCount();
                    }
                });
            }
        });
        thread.start();
    }

    private void requestAppUpdateCount() {
        NewVersionRequest request = new NewVersionRequest(
                AppListEntity.class, DownloadManager.getUninstalledAppsParam(activity), versionCode);
        AppUpdateCountResponse response = new AppUpdateCountResponse();
        RequestManager.execute(activity, request, response);
    }

    /**
     * Returns without a request when no user is signed in, so both the hourly poll and the
     * onCreate call do nothing for anonymous users.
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
     * Fills the three texts, adds the shared flake animation and shows a full-screen popup centred
     * on v, then plays a sound. Unless isForMissionGuide is true, a background thread clears the
     * flakes after 2000 ms while the popup stays open. The popup is returned and also kept in
     * rewardPopup.
     */
    private PopupWindow showRewardPopup(View v, String goldString, String expString, String missionTip, boolean isForMissionGuide) {
        View view = getLayoutInflater().inflate(R.layout.fragment_reward, null);
        final TextView moneyTV = (TextView) view.findViewById(R.id.tv_money);
        final TextView expTV = (TextView) view.findViewById(R.id.tv_exp);
        final TextView missionTipTV = (TextView) view.findViewById(R.id.tv_missionTip);
        missionTipTV.setText(missionTip);
        moneyTV.setText(goldString);
        expTV.setText(expString);
        final LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        container.addView(flakeView);
        // Sets the activity window's background to black while the popup is built.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        flakeView.setCount(8);
        flakeView.setLayerType(View.LAYER_TYPE_NONE, null);
        View iKnow = view.findViewById(R.id.btn_ikow);
        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != container) {
                    container.removeAllViews();
                }
                // Dismisses through the field, that is, whichever popup was built last.
                rewardPopup.dismiss();
            }
        });

        rewardPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.half_color));
        rewardPopup.setBackgroundDrawable(dw);
        rewardPopup.setOutsideTouchable(true);
        rewardPopup.setFocusable(true);
        rewardPopup.showAtLocation(v, Gravity.CENTER, 0, 0);

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000L);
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
        if (!isForMissionGuide) {
            thread.start();
        }
        MediaPlayer mp = MediaPlayer.create(this, R.raw.shake);
        mp.start();
        return rewardPopup;
    }

    /**
     * Dispatches on the response class. Each branch acts only when the task error is NONE and the
     * entity code is 0, except the update check, where the code is compared against the installed
     * version.
     */
    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof LoginResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                UserEntity userEntity = (UserEntity) response.getBaseEntity();
                if (userEntity.getCode() == 0) {
                    // Stores the new user id, then fetches that user's counts.
                    AppSettings.setUserId(activity, userEntity.getUserId());
                    ToastUtil.showToast(activity, R.string.login_login_success);
                    requestUserInfoCount();
                }
            }
        } else if (response instanceof AppUpdateCountResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity appListEntity = (AppListEntity) response.getBaseEntity();
                if (appListEntity.getCode() == 0) {
                    List<AppEntity> updateList = appListEntity.getApps();
                    // Clears the existing update lists before setting the new one, so the result
                    // replaces any earlier one rather than merging with it.
                    DownloadManager.clearUpdateLists(activity);
                    DownloadManager.setPendingList(activity, updateList);
                }
            }
        } else if (response instanceof UserInfoCountResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity baseEntity = response.getBaseEntity();
                if (baseEntity.getCode() == 0) {
                    // Counts above 9 show as "9+": 12 gives "9+" and 3 gives "3". Any count above
                    // 0 also shows the badge.
                    if (baseEntity.getMessageTotal() > 9) {
                        welfareFragment.setNoticeCount("9+");
                    } else {
                        welfareFragment.setNoticeCount(baseEntity.getMessageTotal() + "");
                    }
                    if (baseEntity.getMessageTotal() > 0) {
                        messageBadge.setVisibility(View.VISIBLE);
                    } else {
                        messageBadge.setVisibility(View.GONE);
                    }
                }
            }
        } else if (response instanceof CheckUpdateResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity cur = (BaseEntity) response.getBaseEntity();
                // In this response the code is the latest version code and the message is the
                // download URL. The subject title is appended to the dialog heading, and the
                // subject author is the dialog body. Confirming starts UpdateServer with the app
                // name and URL.
                if (cur.getCode() > DownloadFormatter.getVersionCode(this)) {
                    updateUrl = cur.getMessage();
                    ToastUtil.showDialog(this,
                            "发现新版本" + cur.getSubjectTitle(),
                            cur.getSubjectAuthor(),
                            "马上更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, UpdateServer.class);
                                    intent.putExtra("app_name", getResources().getString(R.string.app_name));
                                    intent.putExtra("downurl", updateUrl);
                                    startService(intent);
                                }
                            }, null, null, false,false);
                }
            }
        } else if (response instanceof FavResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity cur = (BaseEntity) response.getBaseEntity();
                if (cur.getCode() == 0) {
                }
            }
        } else if (response instanceof DailyLoginResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                MissionEntity cur = (MissionEntity) response.getBaseEntity();
                if (cur.getCode() == 0) {
                    // Stores the time with seconds; the check in onCreate compares only the
                    // calendar date.
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppSettings.setDailyLogin(activity, simpleDateFormat.format(date));

                    String moneyString = "+" + cur.getmRewardGold();

                    String expString = "+" + cur.getmRewardExp();

                    String rewardTip = "已完成每日登录任务";

                    View view = findViewById(R.id.ll_pre);

                    // Anchored to the R.id.ll_pre view; the flakes are cleared after 2 s because
                    // isForMissionGuide is false.
                    showRewardPopup(view, moneyString, expString, rewardTip, false);
                }
            }
        } else if (response instanceof DailyDownResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                MissionEntity cur = (MissionEntity) response.getBaseEntity();
                if (cur.getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    AppSettings.setDailyDownload(activity, simpleDateFormat.format(date));
                }
            }
        }
    }

    public void hideMessageBadge() {
        messageBadge.setVisibility(View.GONE);
    }

    /**
     * Indices outside 0..4 are ignored; valid ones scroll to the page with animation.
     */
    public void switchPage(int currentPage2) {
        if (currentPage2 < 0 || currentPage2 > 4) {
            return;
        } else {
            viewPager.setCurrentItem(currentPage2, true);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting page 0 calls pauseHomeModule on the home fragment, and page 1 calls
            // onPageShown on the new-apps list; other pages only update currentPage.
            currentPage = position;

            switch (position) {
                case 0: {
                    homeFragment.pauseHomeModule();
                    break;
                }
                case 1: {
                    newAppFragment.onPageShown();
                    break;
                }
                default: {
                    break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
