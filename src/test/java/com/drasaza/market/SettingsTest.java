package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.service.AppStatusReceiver;
import com.drasaza.market.service.AuxiliaryService;
import com.drasaza.market.service.MessageService;
import com.drasaza.market.service.MyAccessibilityService;
import com.drasaza.market.ui.activity.About;
import com.drasaza.market.ui.activity.ColorPickerActivity;
import com.drasaza.market.ui.activity.HelpActivity;
import com.drasaza.market.ui.activity.SettingActivity;
import com.drasaza.market.ui.widget.CustomView.ColorPickerView;
import com.drasaza.market.util.app.StorageUtils;
import com.drasaza.market.util.ui.UpdateServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        Backend.start();
    }

    private SettingActivity openSettings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Map<Integer, BooleanSupplier> switchMeanings() {
        Map<Integer, BooleanSupplier> m = new LinkedHashMap<>();
        m.put(R.id.cb_display_image, () -> !AppSettings.isNdisplayImage(app));
        m.put(R.id.cb_download_retry, () -> AppSettings.isDownloadRetry(app));
        m.put(R.id.cb_download_multasks, () -> AppSettings.isDownloadMultasks(app));
        m.put(R.id.cb_auto_install, () -> AppSettings.isAutoInstallRemind(app));
        m.put(R.id.cb_wifi_remind, () -> AppSettings.isWifiRemind(app));
        m.put(R.id.cb_delete_apk, () -> AppSettings.isDelApk(app));
        m.put(R.id.cb_notify_app_update, () -> AppSettings.isAppUpdate(app));
        m.put(R.id.cb_new_game, () -> AppSettings.isNewGame(app));
        m.put(R.id.cb_anti_kill, () -> AppSettings.isAntiKill(app));
        m.put(R.id.cb_boot, () -> AppSettings.isBoot(app));
        return m;
    }

    /** Each switch flips its own setting; a reopened screen shows the saved state, so a second tap flips it back. */
    @Test
    public void switchesAreSavedAndReadBack() {
        Map<Integer, BooleanSupplier> meanings = switchMeanings();
        Map<Integer, Boolean> before = new LinkedHashMap<>();
        SettingActivity settings = openSettings();
        for (Map.Entry<Integer, BooleanSupplier> e : meanings.entrySet()) {
            before.put(e.getKey(), e.getValue().getAsBoolean());
            settings.findViewById(e.getKey()).performClick();
            assertEquals(app.getResources().getResourceEntryName(e.getKey()),
                    !before.get(e.getKey()), e.getValue().getAsBoolean());
        }
        settings = openSettings();
        for (Map.Entry<Integer, BooleanSupplier> e : meanings.entrySet()) {
            settings.findViewById(e.getKey()).performClick();
            assertEquals(app.getResources().getResourceEntryName(e.getKey()),
                    before.get(e.getKey()), e.getValue().getAsBoolean());
        }
    }

    /** With "delete the APK after install" on, installing a downloaded package deletes its APK; off, it stays. */
    @Test
    public void deleteApkSwitchIsUsedWhenThePackageIsInstalled() throws Exception {
        DownloadEntity download = new DownloadEntity();
        download.setAppId(901);
        download.setPackageName("com.example.installed");
        download.setFileLink("http://files.example/game901.apk");
        download.setStatus(2);
        DownloadDao.insert(app, download);
        resetDownloadCache();
        File apk = new File(StorageUtils.getStoragePath(app) + "/Android/data/com.drasaza.market/apps/"
                + download.getFileLink().hashCode() + ".apk");
        apk.getParentFile().mkdirs();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed"));

        apk.createNewFile();
        new AppStatusReceiver().onReceive(app, added);
        assertTrue(apk.exists());

        openSettings().findViewById(R.id.cb_delete_apk).performClick();
        new AppStatusReceiver().onReceive(app, added);
        assertFalse(apk.exists());
    }

    /** Start on boot (on by default): the boot broadcast, through the manifest's receiver, starts the message and auxiliary services; switched off, boot starts nothing. */
    @Test
    public void bootSwitchIsUsedByTheBootReceiver() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AuxiliaryService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        openSettings().findViewById(R.id.cb_boot).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** The storage path picked in settings is kept, offered as the checked one next time, and used for downloads. */
    @Test
    public void apkPathChoiceIsKeptAndUsed() {
        File sd = new File(app.getCacheDir(), "sdcard1");
        sd.mkdirs();
        shadowOf(app.getSystemService(android.os.storage.StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("sd1", sd, "SD card", android.os.Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.rl_apps_path).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(1);
        assertEquals(sd.getPath(), StorageUtils.getStoragePath(app));

        openSettings().findViewById(R.id.rl_apps_path).performClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
    }

    /** Silent install needs root: without it the switch refuses with a prompt and stays off. */
    @Test
    public void silentInstallNeedsRoot() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_jingmo_install).performClick();
        assertFalse(AppSettings.isJingmoInstall(app));
        assertEquals(app.getString(R.string.jingmo_prompt1), ShadowToast.getTextOfLatestToast());
    }

    /** The carefree install switch opens the system accessibility screen, where the app's declared service is listed. */
    @Test
    public void accessibilityInstallOpensSystemSettingsForTheDeclaredService() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.cb_auto_quyiinstall).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        assertTrue(AppSettings.isShengxinInstall(app));

        ComponentName service = new ComponentName(app, MyAccessibilityService.class);
        ServiceInfo info = app.getPackageManager().getServiceInfo(service, PackageManager.GET_META_DATA);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", info.permission);
        assertEquals(R.xml.accessibility_service, info.metaData.getInt("android.accessibilityservice"));

        // Once the user turns the service on there, the screen shows it on when it comes back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                service.flattenToString());
        settings = openSettings();
        settings.findViewById(R.id.cb_auto_quyiinstall).performClick();
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertEquals("已开启乐享省心装服务", ShadowToast.getTextOfLatestToast());
    }

    /** About opens the about page with the client's version in the web view. */
    @Test
    public void aboutShowsTheAboutPageWithTheVersion() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_about).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        About about = Robolectric.buildActivity(About.class, next).setup().get();
        com.tencent.smtt.sdk.WebView web = about.findViewById(R.id.wv);
        android.webkit.WebView inner = (android.webkit.WebView) web.getChildAt(0);
        assertEquals(UrlConfig.aboutUrl + "1.0", shadowOf(inner).getLastLoadedUrl());
    }

    /** A newer client is offered with its name and notes; the update downloads with progress and goes to the installer. */
    @Test
    public void newerClientIsOfferedDownloadedAndInstalled() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_update).performClick();
        assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本1.1", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // On mobile data (Robolectric's network) it asks before downloading.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络提醒", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateServer.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getStringExtra("downurl").endsWith("/files/client.apk"));

        Robolectric.buildService(UpdateServer.class, start).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue(Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(DownloadTest.installedBytes(install).length > 0);
        assertEquals(0, shadowOf(nm).size());
    }

    /** Installed as the newest version (the stand-in's 2), the check says the client is up to date. */
    @Test
    public void sameVersionIsUpToDate() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_update).performClick();
        assertTrue(Backend.waitFor(() -> "恭喜您，您安装的已经是最新版了！".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Logged in, settings offers the logout: it forgets the user and tells the user centre (RESULT_OK). */
    @Test
    public void logoutFromSettings() {
        AppSettings.setUserId(app, "u1");
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_logout).performClick();
        assertTrue(com.drasaza.market.util.text.StringUtils.isEmpty(AppSettings.getUserId(app)));
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, openSettings().findViewById(R.id.btn_logout).getVisibility());
    }

    /** Help from settings opens the FAQ; a question opens to its answer. The rules page has its own groups. */
    @Test
    public void helpShowsFaqAndRules() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.btn_help).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(settings).getNextStartedActivity())
                .setup().get();
        ExpandableListView list = help.findViewById(R.id.listView);
        assertEquals("帮助", ((TextView) help.findViewById(R.id.btn_back)).getText().toString());
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(list.isGroupExpanded(0));

        help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("extra_type", 2)).setup().get();
        list = help.findViewById(R.id.listView);
        assertEquals("赏罚规则", ((TextView) help.findViewById(R.id.btn_back)).getText().toString());
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
    }

    /** The level page marks the user's next level, in the skin colour, with the experience still needed. */
    @Test
    public void levelPageMarksTheNextLevel() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("extra_type", 3)
                .putExtra("extra_userlevel", 5).putExtra("extra_needexp", 42)).setup().get();
        ExpandableListView list = help.findViewById(R.id.listView);
        assertEquals(33, list.getExpandableListAdapter().getGroupCount());
        TextView row = list.getChildAt(5).findViewById(R.id.textTitle);
        assertEquals("Lv6 剑士 (升级还需42点经验)", row.getText().toString());
        assertEquals(AppSettings.getSkinColor(app), row.getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) list.getChildAt(4).findViewById(R.id.textTitle)).getCurrentTextColor());
    }

    /** A palette colour becomes the skin colour, stays checked when the picker opens again, and the screens use it. */
    @Test
    public void paletteColourIsSavedAndUsed() {
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.colorList);
        String[] colours = app.getResources().getStringArray(R.array.default_color_array);
        grid.getChildAt(2).findViewById(R.id.colorItem).performClick();
        assertEquals(Color.parseColor(colours[2]), AppSettings.getSkinColor(app));

        picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        grid = picker.findViewById(R.id.colorList);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.item_selected).getVisibility());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("extra_type", 3))
                .setup().get();
        ExpandableListView list = help.findViewById(R.id.listView);
        assertEquals(Color.parseColor(colours[2]),
                ((TextView) list.getChildAt(0).findViewById(R.id.textTitle)).getCurrentTextColor());
    }

    /** The custom slot opens the colour wheel; the colour picked there becomes the skin colour and the custom slot stays selected. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customColourIsPickedAndKept() {
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        GridView grid = picker.findViewById(R.id.colorList);
        int last = grid.getCount() - 1;
        grid.getChildAt(last).findViewById(R.id.colorItem).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.colorpicker).getVisibility());

        ColorPickerView wheel = picker.findViewById(R.id.cp_colorView);
        // The wheel's image is stretched over its 300dp square: the pixel of the image under the touched point.
        Bitmap image = ((BitmapDrawable) wheel.getDrawable()).getBitmap();
        int side = DownloadFormatter.dpToPx(app, 300f);
        int picked = image.getPixel(40 * image.getWidth() / side, 60 * image.getHeight() / side);
        assertNotEquals(0, Color.alpha(picked));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 60, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 40, 60, 0));
        picker.findViewById(R.id.colorCheck).performClick();
        assertEquals(View.GONE, picker.findViewById(R.id.colorpicker).getVisibility());
        assertEquals(picked, AppSettings.getSkinColor(app));

        picker = Robolectric.buildActivity(ColorPickerActivity.class).setup().get();
        grid = picker.findViewById(R.id.colorList);
        assertEquals(View.VISIBLE, grid.getChildAt(last).findViewById(R.id.item_selected).getVisibility());
    }

    private static void resetDownloadCache() throws Exception {
        java.lang.reflect.Field instance = DownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
