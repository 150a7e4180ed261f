/*
 * Base activity that sets up the window, status bar, ImmersionBar, version code, inflater, a
 * WeakHandler and an ActionReceiver, then turns each received message into work in onMessage.
 * Message types go to registered listeners, to onHttpResponse, to the download-finished report and
 * install flow, or to empty protected hooks that subclasses override. onCreate must run before
 * showLoadingDialog, onPackageRemoved or the install flow, since they rely on inflater, activity
 * and versionCode. onDestroy unregisters the receiver and clears those fields. onPause and
 * onResume also report to MobclickAgent and flip the paused flag.
 */
package com.drasaza.market.util.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.ReportDownloadEndRequest;
import com.drasaza.market.service.MessageService;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.MessageListener;
import com.drasaza.market.util.file.MessageCallback;
import com.drasaza.market.util.file.WeakHandler;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseActivity extends FragmentActivity implements MessageCallback, MessageListener {
    private ActionReceiver messageReceiver;
    public UserEntity userEntity;
    /**
     * A set, so registering the same listener twice keeps one entry and it receives each message
     * once.
     */
    private Set<MessageListener> listeners = new HashSet<MessageListener>();

    protected LayoutInflater inflater;
    protected WeakHandler<MessageCallback> handler;
    /**
     * True from onPause until the next onResume; it is not read here and is left for subclasses.
     */
    protected boolean paused;
    /**
     * Self reference set in onCreate and cleared in onDestroy; the anonymous dialog listeners
     * below reach the activity through it.
     */
    protected BaseActivity activity;
    private Dialog loadingDialog; //加载时间dialog
    /**
     * Stays -1 if the system dimen lookup in onCreate fails.
     */
    public int statusBarHeight = -1;
    public RelativeLayout colorArea;
    public ImmersionBar immersionBar;

    public int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getIdentifier returns 0 when the framework has no such dimen, so the check below leaves
        // statusBarHeight at -1.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        immersionBar = ImmersionBar.with(this);
        immersionBar.keyboardEnable(true).init();
        activity = this;
        //版本号
        versionCode = DownloadFormatter.getVersionCode(this);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        handler = new WeakHandler<MessageCallback>(BaseActivity.this);
        // The receiver is registered last, after activity and versionCode are set, because
        // onMessage reads both.
        initMessageReceiver();
    }

    /**
     * Call after setContentView so colorArea can be found; it takes the status bar height. If
     * statusBarHeight stayed -1, the height becomes -1, which layout params treat as MATCH_PARENT.
     */
    public void setupColorArea() {
        colorArea = (RelativeLayout) findViewById(R.id.colorArea);
        if (colorArea != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) colorArea.getLayoutParams();
            params.height = statusBarHeight;
            colorArea.setLayoutParams(params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Color 0 is fully transparent ARGB.
            getWindow().setNavigationBarColor(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(BaseActivity.this);
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(BaseActivity.this);
        paused = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the fields are cleared and before super.onDestroy, so no message
        // arrives into a half-torn-down activity.
        releaseMessageReceiver();
        if (immersionBar != null) {
            try {
                // Any exception here is swallowed so the remaining teardown still runs.
                immersionBar.destroy();
            } catch (Exception e) {

            }
        }
        messageReceiver = null;
        listeners = null;
        activity = null;
        inflater = null;
        loadingDialog = null;
        super.onDestroy();
    }

    /**
     * 显示等待loading...
     */
    protected void showLoadingDialog() {
        // Dismissing first keeps at most one loading dialog referenced.
        if (null != loadingDialog) {
            dismissLoadingDialog();
        }
        View v = inflater.inflate(R.layout.layout_loading_dialog, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        Animation animation = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.loading_anim);
        img.startAnimation(animation);
        // The spinner image is tinted with the current skin color.
        img.setColorFilter(AppSettings.getSkinColor(activity));
        loadingDialog = new Dialog(activity, R.style.loading_dialog);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }

    /**
     * 取消等待loading
     */
    protected void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next showLoadingDialog builds a
        // fresh one.
        loadingDialog = null;
    }

    private void initMessageReceiver() {
        // The null check stops a second receiver from being created if this runs again.
        if (messageReceiver == null) {
            // 监听的消息类型
            messageReceiver = new ActionReceiver(BaseActivity.this, new int[]{1, 2, 3, 5, 7, 8, 10, 11, 12, 13, 14});
            // Each type in this array has a matching case in onMessage.
            messageReceiver.setListener(BaseActivity.this);
        }
    }

    private void releaseMessageReceiver() {
        if (messageReceiver != null) {
            messageReceiver.unregister();
        }
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 1:
            case 2:
                // The message goes unchanged to every listener added through registerImageView.
                dispatchMessage(msg);
                break;
            case 3:
                // Subclasses receive the response through their onHttpResponse override; the base
                // version does nothing.
                HttpResponse result = (HttpResponse) msg.obj;
                onHttpResponse(result);
                break;
            case 5:
                // 下载完成：上报并安装
                if (ToastUtil.isAppInForeground(activity)) {
                    final DownloadEntity download = (DownloadEntity) msg.obj;
                    if (download != null) {
                        // The report carries app id, class id, user id and this build's
                        // versionCode; result2 is a fresh response object that is not read here.
                        ReportDownloadEndRequest request = new ReportDownloadEndRequest(BaseEntity.class, download.getAppId(), download.getClassId(), AppSettings.getUserId(activity), versionCode);
                        HttpResponse result2 = new HttpResponse();
                        RequestManager.execute(activity, request, result2);//上报下载结果
                        // The success toast shows only when the download has non-empty file data.
                        if (!StringUtils.isEmpty(download.getFileData())) {
                            ToastUtil.showToast(this, getResources().getString(R.string.download_unzip_success, download.getTitle()));
                        }
                        String sys_name = NetworkUtils.getRomType();
                        // On a ROM reported as "sys_miui" the install starts at once, skipping
                        // every permission and Shengxin check below.
                        if (!StringUtils.isEmpty(sys_name) && sys_name.equals("sys_miui")) {
                            MessageService.startInstall(activity, download);
                        } else {
                            if (ToastUtil.isPopupAllowed(activity)) { //弹窗允许
                                MessageService.startInstall(activity, download);
                            } else {
                                // With popups not allowed, the Shengxin flags decide whether to
                                // install at once or first ask through a dialog.
                                if (AppSettings.isShengxinStateInstall(activity)) { //省心状态允许
                                    if (AppSettings.isShengxinCloseInstall(activity)) {
                                        MessageService.startInstall(activity, download);
                                    } else {
                                        // First button sets the Shengxin install flag and opens
                                        // accessibility settings without installing; second
                                        // installs now; third sets ShengxinCloseInstall, so the
                                        // next download takes the direct install at the check
                                        // above.
                                        ToastUtil.showDialog(activity, "温馨提示", "省心装意外关闭，是否需要重新开启", "马上开启", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        AppSettings.setShengxinInstall(activity, true);
                                                        Intent intent2 = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                                        activity.startActivity(intent2);
                                                    }
                                                }, "关闭", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        MessageService.startInstall(activity, download);
                                                    }
                                                }, true, true, "不再提醒", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        AppSettings.setShengxinCloseInstall(activity, true);
                                                    }
                                                }
                                        );
                                    }
                                } else {
                                    if (AppSettings.isShengxinInstall(activity)) {
                                        MessageService.startInstall(activity, download);
                                    } else {//提示弹窗
                                        // Same choices as the dialog above, except the third
                                        // button sets ShengxinInstall, so the next download
                                        // installs directly at the check above.
                                        ToastUtil.showDialog(
                                                activity, "温馨提示", "开启省心装自动安装应用，无需手动点击", "马上开启",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        AppSettings.setShengxinInstall(activity, true);
                                                        Intent intent2 = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
                                                        activity.startActivity(intent2);
                                                    }
                                                },
                                                "关闭", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        MessageService.startInstall(activity, download);
                                                    }
                                                },
                                                true, true, "不再提醒", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        AppSettings.setShengxinInstall(activity, true);
                                                    }
                                                }
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Case order in the switch is not numeric; only the value of msg.what selects the
            // branch.
            case 11:
                onDownloadsOpening();
                break;
            case 7:
                onPackagesChanged();
                break;
            case 12:
                String packageName = (String) msg.obj;
                // A null or empty package name skips the hook.
                if (!StringUtils.isEmpty(packageName)) {
                    onPackageRemoved(packageName);
                }
                break;
            case 13: {
                String dataString = (String) msg.obj;
                if (!StringUtils.isEmpty(dataString)) {
                    onPackageReplaced(dataString);
                }
                break;
            }
            case 8:
                onAppListChanged();
                break;
            case 10:
                onAppDetailOpening();
                break;
            case 14:
                onDownloadStateChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Empty hooks from here on are for subclasses to override; the base class does nothing on
     * these message types.
     */
    protected void onDownloadsOpening() {

    }

    protected void onDownloadStateChanged() {

    }

    protected void onAppDetailOpening() {

    }

    protected void onAppListChanged() {

    }

    /**
     * 应用安装后清除下载单元
     */
    protected void onPackageRemoved(String packageName) {
        // Removes the first app whose package name occurs inside packageName, then marks every
        // download whose package name also occurs inside it with status -1.
        List<AppEntity> listApps = DownloadManager.getAppList(activity);
        AppEntity appTemp;
        int count = listApps.size();
        for (int i = 0; i < count; i++) {
            appTemp = listApps.get(i);
            // A substring test, not equality: packageName "com.a.b" matches an app "com.a.b" and
            // also one named "com.a".
            if (packageName.contains(appTemp.getPackageName())) {
                DownloadManager.removeApp(BaseActivity.this, appTemp);
                List<DownloadEntity> downloads = DownloadManager.getDownloads(activity);
                if (downloads != null && downloads.size() > 0) {
                    for (DownloadEntity download : downloads) {
                        if (packageName.contains(download.getPackageName())) {
                            // Status -1 is written through DownloadDao so the change persists
                            // beyond the in-memory entity.
                            download.setStatus(-1);
                            DownloadDao.updateStatus(activity, download);
                        }
                    }
                }
                // Only the first matching app is removed, though the download loop above updates
                // every matching download.
                break;
            }
        }
    }

    protected void onPackagesChanged() {

    }

    protected void onPackageReplaced(String dataString) {

    }

    protected void dispatchMessage(Message msg) {
        // Iteration order of the HashSet is undefined, and a listener must not register or
        // unregister during dispatch, since changing the set mid-iteration throws
        // ConcurrentModificationException.
        for (MessageListener listener : listeners) {
            listener.onMessage(msg);
        }
    }

    protected void onHttpResponse(HttpResponse result) {

    }

    /**
     * Adds a listener that receives message types 1 and 2.
     */
    public void registerImageView(MessageListener listener) {
        listeners.add(listener);
    }

    public void unregisterImageView(MessageListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onHandlerMessage(Message msg) {

    }

    /**
     * Shows the dialog only when there is no connection; it does nothing when online.
     */
    public void checkNetwork() {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            showNetworkSettingsDialog();
        }
    }

    /**
     * 跳转网络设置界面
     */
    private void showNetworkSettingsDialog() {
        // Confirm opens the system wireless settings; cancel has no listener and only closes the
        // dialog.
        ToastUtil.showDialog(BaseActivity.this,
                getString(R.string.network_not_open),
                getString(R.string.network_not_open_msg),
                "确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }, "取消", null);
    }
}
