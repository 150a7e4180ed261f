/*
 * Settings screen that loads each switch from AppSettings in initViews and writes changes back
 * through the shared switchListener. Buttons go through the shared clickListener, which dispatches
 * on view id. The carefree-install switch is different: it always shows the live system
 * accessibility state, which onResume reads again, and tapping it only opens the system
 * accessibility settings. The silent-install control is toggled in clickListener and then reset
 * from the stored value by refreshSilentInstallSwitch. An update check goes out through
 * RequestManager and comes back in onHttpResponse, which compares version codes and may start
 * UpdateServer with the URL kept in downloadUrl.
 */
package com.drasaza.market.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.http.request.CheckUpdateRequest;
import com.drasaza.market.http.response.CheckUpdateResponse;
import com.drasaza.market.ui.widget.CustomView.SwitchView;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.network.downloads.DownloadManager;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.UpdateServer;
import com.drasaza.market.util.ui.activity.BaseActivity;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity {
    /**
     * Filled from the update response's message when a newer version exists. The update dialog
     * listeners read it later, when they start UpdateServer.
     */
    private String downloadUrl = "";
    /**
     * Holds the system accessibility state, read again in initViews and onResume. The
     * carefree-install switch mirrors this value, not a stored preference.
     */
    private boolean accessibilityEnabled = false;
    /**
     * Kept as a field so that onResume and both switchListener callbacks can reset it to the real
     * accessibility state.
     */
    private SwitchView carefreeInstallSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载layout
        setContentView(R.layout.activity_setting);
        setupColorArea();
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 判断辅助功能是否开启
        accessibilityEnabled = ToastUtil.isAccessibilityEnabled(activity);

        // Every button shares clickListener, which switches on the view id, so a new button also
        // needs a case there.
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_initialization).setOnClickListener(clickListener);
        findViewById(R.id.rl_apps_path).setOnClickListener(clickListener);
        findViewById(R.id.btn_update).setOnClickListener(clickListener);
        findViewById(R.id.btn_feedback).setOnClickListener(clickListener);
        findViewById(R.id.btn_clear).setOnClickListener(clickListener);
        findViewById(R.id.btn_help).setOnClickListener(clickListener);
        findViewById(R.id.btn_about).setOnClickListener(clickListener);
        findViewById(R.id.btn_jingmo_install).setOnClickListener(clickListener);
        // The user centre opens this screen for result 2 and takes RESULT_OK as a logout.
        View logout = findViewById(R.id.btn_logout);
        // The logout row shows only while a user id is stored. An empty stored id hides it.
        logout.setVisibility(StringUtils.isEmpty(AppSettings.getUserId(activity)) ? View.GONE : View.VISIBLE);
        logout.setOnClickListener(clickListener);

        // MIUI 下隐藏辅助功能设置项
        View svAccessbility = findViewById(R.id.rl_apps_accessbility);
        String romtype = NetworkUtils.getRomType();
        // The accessibility row is hidden only when the ROM type equals sys_miui. Any other value,
        // or an empty one, leaves it visible.
        if (!StringUtils.isEmpty(romtype)) {
            if (romtype.equals("sys_miui")) {
                svAccessbility.setVisibility(View.GONE);
            }
        }

        // One variable is reused for each switch. All of them share switchListener, which tells
        // them apart by view id, so each id here needs matching cases in onStateOn and onStateOff.
        SwitchView cbNetwork;

        // 显示图片
        cbNetwork = (SwitchView) findViewById(R.id.cb_display_image);
        // The stored flag is inverted ("not display image"), so the switch shows its negation.
        // onStateOn stores false and onStateOff stores true to match.
        cbNetwork.setChecked(!AppSettings.isNdisplayImage(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 下载续传
        cbNetwork = (SwitchView) findViewById(R.id.cb_download_retry);
        cbNetwork.setChecked(AppSettings.isDownloadRetry(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 多任务下载
        cbNetwork = (SwitchView) findViewById(R.id.cb_download_multasks);
        cbNetwork.setChecked(AppSettings.isDownloadMultasks(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 自动安装
        cbNetwork = (SwitchView) findViewById(R.id.cb_auto_install);
        cbNetwork.setChecked(AppSettings.isAutoInstallRemind(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 省心装（辅助功能）
        carefreeInstallSwitch = (SwitchView) findViewById(R.id.cb_auto_quyiinstall);
        // Shows whether the system accessibility service is on, not a stored preference. It starts
        // from the value read at the top of initViews.
        carefreeInstallSwitch.setChecked(accessibilityEnabled);
        carefreeInstallSwitch.setOnStateChangedListener(switchListener);

        // wifi提醒
        cbNetwork = (SwitchView) findViewById(R.id.cb_wifi_remind);
        cbNetwork.setChecked(AppSettings.isWifiRemind(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 删除安装包
        cbNetwork = (SwitchView) findViewById(R.id.cb_delete_apk);
        cbNetwork.setChecked(AppSettings.isDelApk(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 应用更新提醒
        cbNetwork = (SwitchView) findViewById(R.id.cb_notify_app_update);
        cbNetwork.setChecked(AppSettings.isAppUpdate(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 新游戏提醒
        cbNetwork = (SwitchView) findViewById(R.id.cb_new_game);
        cbNetwork.setChecked(AppSettings.isNewGame(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 防止被杀
        cbNetwork = (SwitchView) findViewById(R.id.cb_anti_kill);
        cbNetwork.setChecked(AppSettings.isAntiKill(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 开机启动
        cbNetwork = (SwitchView) findViewById(R.id.cb_boot);
        cbNetwork.setChecked(AppSettings.isBoot(activity));
        cbNetwork.setOnStateChangedListener(switchListener);

        // 显示APK下载路径
        showApkPath();

        // Runs last, after every other switch is bound, and sets the silent-install control from
        // its stored value.
        refreshSilentInstallSwitch();
    }

    /**
     * 刷新静默安装开关状态
     */
    private void refreshSilentInstallSwitch() {
        SwitchView cbNetwork;
        // btn_jingmo_install also takes clicks through clickListener. Its checked state is only
        // ever set from AppSettings.isJingmoInstall.
        cbNetwork = (SwitchView) findViewById(R.id.btn_jingmo_install);
        // The only place that sets this control's checked state. Both clickListener branches for
        // it end here, so the control always matches AppSettings.isJingmoInstall.
        cbNetwork.setChecked(AppSettings.isJingmoInstall(activity));
    }

    /**
     * 显示APK下载路径
     */
    private void showApkPath() {
        // 设置APK路径
        TextView tvApkPath = (TextView) findViewById(R.id.tv_apps_path);
        // The shown path is the storage root from StorageUtils plus the fixed package folder.
        // showApkPathDialog calls this again after saving a choice.
        tvApkPath.setText(StorageUtils.getRootPath(this.activity) + "/Android/data/com.drasaza.market/");
    }

    /**
     * 选择APK下载路径
     */
    private void showApkPathDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the chosen entry in the paths array, and it is stored as
                // an int. The dialog is dismissed after the label is refreshed.
                AppSettings.setSdsPath(activity, which);
                showApkPath();
                dialog.dismiss();
            }
        };
        // Any exception while listing paths or building the dialog is only printed, and then no
        // dialog appears.
        try {
            String[] paths = NetworkUtils.getStoragePaths(this);
            // 显示选择框
            int sd = AppSettings.getSdsPath(activity);
            // Keeps the preselected index in range. For example, a stored index of 2 with only 2
            // paths (valid indexes 0 and 1) becomes 0.
            sd = sd >= paths.length ? 0 : sd;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
            builder.setTitle(R.string.setting_apk_path_select);
            builder.setCancelable(true);
            builder.setSingleChoiceItems(paths, sd, listener);
            builder.create().show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示清理缓存提醒对话框
     */
    private void showClearCacheDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The loading dialog appears on the UI thread first. The worker thread below
                // dismisses it through runOnUiThread once both folders are deleted.
                showLoadingDialog();

                // The deletion runs off the UI thread so that large folders do not block the
                // screen. The toast and the dismiss are posted back to the UI thread, because
                // views may only be touched there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 删除应用安装包下载的目录
                            FileUtils.deleteFile(StorageUtils.getRootPath(activity) + "/Android/data/com.drasaza.market/");
                            // Deletes two folders under the storage root: the package download
                            // folder, the same one showApkPath displays, and a second fixed
                            // folder.
                            FileUtils.deleteFile(StorageUtils.getRootPath(activity) + "/25az/");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(activity, R.string.setting_clear_success);
                                    dismissLoadingDialog();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        };
        //  显示提示信息对话框
        ToastUtil.showDialog(activity, getString(R.string.setting_clear_msg), listener, null);
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The loading dialog opened here is closed in onHttpResponse when the CheckUpdateResponse
        // arrives.
        showLoadingDialog();
        // Sends the versionCode field, which this activity uses but does not declare. The reply
        // reaches onHttpResponse as the CheckUpdateResponse passed here.
        RequestManager.execute(this, new CheckUpdateRequest(BaseEntity.class, versionCode), new CheckUpdateResponse());
    }

    /**
     * 设置开关按钮监听器
     */
    private SwitchView.OnStateChangedListener switchListener = new SwitchView.OnStateChangedListener() {
        @Override
        public void onStateOn(com.drasaza.market.ui.widget.CustomView.SwitchView v) {
            // The switch is first set to checked to match the gesture. Only then is the setting
            // stored for the matching id.
            v.setChecked(true);
            switch (v.getId()) {
                case R.id.cb_wifi_remind://下载GPRS网络提醒
                    AppSettings.setWifiRemind(activity, true);
                    break;
                case R.id.cb_display_image://加载显示图片
                    AppSettings.setNdisplayImage(activity, false);
                    break;
                case R.id.cb_download_retry://支持断点续传
                    AppSettings.setDownloadRetry(activity, true);
                    break;
                case R.id.cb_download_multasks://多任务下载
                    AppSettings.setDownloadMultasks(activity, true);
                    // The setting is saved before applySettings runs, so the download manager
                    // reads the new multi-task value. The same order is kept in onStateOff.
                    DownloadManager.applySettings(activity);
                    break;
                case R.id.cb_auto_install:
                    AppSettings.setAutoInstallRemind(activity, true);
                    break;
                case R.id.cb_auto_quyiinstall:
                    // Resets the switch to the real accessibility state, so a tap never flips it
                    // on its own. If the service is off, it opens the system accessibility
                    // settings and sets both Shengxin flags. If it is on, it only shows a toast.
                    // onResume reads the state again on return.
                    carefreeInstallSwitch.setChecked(accessibilityEnabled);
                    if (!accessibilityEnabled) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                        AppSettings.setShengxinInstall(activity, true);
                        AppSettings.setShengxinStateInstall(activity, true);
                    } else {
                        ToastUtil.showToast(activity, "已开启乐享省心装服务");
                    }
                    break;
                case R.id.cb_delete_apk://删除安装包
                    AppSettings.setDelApk(activity, true);
                    break;
                case R.id.cb_notify_app_update://应用更新提醒
                    AppSettings.setAppUpdate(activity, true);
                    break;
                case R.id.cb_new_game://新游戏提醒
                    AppSettings.setNewGame(activity, true);
                    break;
                case R.id.cb_anti_kill://防止被杀
                    AppSettings.setAntiKill(activity, true);
                    break;
                case R.id.cb_boot://开机启动
                    AppSettings.setBoot(activity, true);
                    break;
            }
        }

        @Override
        public void onStateOff(com.drasaza.market.ui.widget.CustomView.SwitchView v) {
            // Mirrors onStateOn: the switch is unchecked first, then the false value is stored for
            // the matching id.
            v.setChecked(false);
            switch (v.getId()) {
                case R.id.cb_wifi_remind:
                    AppSettings.setWifiRemind(activity, false);
                    break;
                case R.id.cb_display_image:
                    // Inverted flag: turning display images off stores true for "not display
                    // image".
                    AppSettings.setNdisplayImage(activity, true);
                    break;
                case R.id.cb_download_retry:
                    AppSettings.setDownloadRetry(activity, false);
                    break;
                case R.id.cb_download_multasks:
                    AppSettings.setDownloadMultasks(activity, false);
                    DownloadManager.applySettings(activity);
                    break;
                case R.id.cb_auto_install:
                    AppSettings.setAutoInstallRemind(activity, false);
                    break;
                // Identical to the onStateOn case: the switch snaps back to the accessibility
                // state, and the system settings open whenever the service is off.
                case R.id.cb_auto_quyiinstall:
                    carefreeInstallSwitch.setChecked(accessibilityEnabled);
                    if (!accessibilityEnabled) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                        AppSettings.setShengxinInstall(activity, true);
                        AppSettings.setShengxinStateInstall(activity, true);
                    } else {
                        ToastUtil.showToast(activity, "已开启乐享省心装服务");
                    }
                    break;
                case R.id.cb_delete_apk:
                    AppSettings.setDelApk(activity, false);
                    break;
                case R.id.cb_notify_app_update:
                    AppSettings.setAppUpdate(activity, false);
                    break;
                case R.id.cb_new_game:
                    AppSettings.setNewGame(activity, false);
                    break;
                case R.id.cb_anti_kill://防止被杀
                    AppSettings.setAntiKill(activity, false);
                    break;
                case R.id.cb_boot://开机启动
                    AppSettings.setBoot(activity, false);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        //检查辅助功能是否开启
        accessibilityEnabled = ToastUtil.isAccessibilityEnabled(activity);
        // Returning from the system accessibility settings lands here, so the carefree-install
        // switch picks up whatever the user changed there.
        carefreeInstallSwitch.setChecked(accessibilityEnabled);
    }

    @Override
    protected void onHttpResponse(HttpResponse response) {
        // 检查更新返回
        if (response instanceof CheckUpdateResponse) {
            // 请求成功
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                // Only reached when the task finished without error. The entity fields are reused:
                // code holds the server version, message holds the download URL, and subject title
                // and author hold the dialog title suffix and body.
                final BaseEntity entity = response.getBaseEntity();
                // 判断是否有新版本
                if (entity.getCode() > DownloadFormatter.getVersionCode(this)) {
                    downloadUrl = entity.getMessage();
                    // 立即升级
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int networkType = NetworkUtils.getNetworkType(SettingActivity.this);
                            // Wi-Fi, or a negative value from getNetworkType, starts UpdateServer
                            // directly. Any other network type first asks for confirmation in a
                            // second dialog, whose "continue" button starts the same service.
                            if (networkType == ConnectivityManager.TYPE_WIFI || networkType < 0) {
                                Intent intent = new Intent(activity, UpdateServer.class);
                                // UpdateServer receives the URL under the key downurl. It is read
                                // from the field when the button is pressed, not when the dialog
                                // is built.
                                intent.putExtra("downurl", downloadUrl);
                                startService(intent);
                            } else {
                                // 非wifi网络时确认是否继续
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(activity, UpdateServer.class);
                                        intent.putExtra("downurl", downloadUrl);
                                        startService(intent);
                                    }
                                };
                                ToastUtil.showDialog(SettingActivity.this, "网络提醒", "当前使用非wifi流量下载，请确认是否继续", "继续", listener, "取消", null);
                            }
                        }
                    };
                    // 显示提示信息对话框
                    ToastUtil.showDialog(this, "发现新版本" + entity.getSubjectTitle(), entity.getSubjectAuthor(), "马上更新", listener, "下次再说", null);
                } else {
                    ToastUtil.showToast(this, "恭喜您，您安装的已经是最新版了！");
                }
            }
            // Runs for every CheckUpdateResponse, success or failure, so the loading dialog from
            // checkUpdate always closes. A failed request shows nothing else.
            dismissLoadingDialog();
        }
    }

    /**
     * 注册点击事件回调
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_jingmo_install:
                    // Turning this on requires DownloadFormatter.isRooted(); otherwise a prompt shows
                    // and the setting stays off. Every branch re-syncs the control from the stored
                    // value.
                    if (AppSettings.isJingmoInstall(activity)) {
                        AppSettings.setJingmoInstall(activity, false);
                        refreshSilentInstallSwitch();
                        return;
                    } else {
                        // Only a rooted device can switch silent install on. Otherwise
                        // jingmo_prompt1 is shown and the stored value stays false.
                        if (DownloadFormatter.isRooted()) {
                            AppSettings.setJingmoInstall(activity, true);
                            refreshSilentInstallSwitch();
                            return;
                        } else {
                            ToastUtil.showToast(activity, R.string.jingmo_prompt1);
                            refreshSilentInstallSwitch();
                            return;
                        }
                    }
                case R.id.rl_apps_path://设置APK下载路径
                    showApkPathDialog();
                    break;
                case R.id.btn_initialization://初始化应用
                    // Cannot clear the data itself. It explains the steps, and its confirm button
                    // opens the system app-details page for this package, where the user clears
                    // the data.
                    ToastUtil.showDialog(activity, "初始化乐享", "1.进入应用程序信息界面\r\n2.找到并点击\"清除数据\"\r\n即可完成初始化乐享", "初始化", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri packageURI = Uri.parse("package:com.drasaza.market");
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                            startActivity(intent);
                        }
                    }, "取消", null);
                    break;
                case R.id.btn_logout:
                    // The stored user id is cleared before RESULT_OK is set, so the caller already
                    // sees the logged-out state once this screen finishes.
                    AppSettings.setUserId(activity, null);
                    ToastUtil.showToast(activity, "您已成功退出登录");
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                case R.id.btn_update://检查更新
                    checkUpdate();
                    break;
                case R.id.btn_clear://清除缓存
                    showClearCacheDialog();
                    break;
                case R.id.btn_feedback://问题反馈
                    Intent intentFb = new Intent(activity, FeedbackActivity.class);
                    startActivity(intentFb);
                    break;
                case R.id.btn_help://帮助中心
                    Intent intentHp = new Intent(activity, HelpActivity.class);
                    // HelpActivity is opened with extra_type 1.
                    intentHp.putExtra("extra_type", 1);
                    startActivity(intentHp);
                    break;
                case R.id.btn_about://关于我们
                    Intent intentAbout = new Intent(activity, About.class);
                    startActivity(intentAbout);
                    break;


            }
        }
    };


}
