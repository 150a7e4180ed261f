package com.drasaza.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.database.Cursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.net.HttpManager;
import com.drasaza.market.service.BootReceiver;
import com.drasaza.market.service.MessageService;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.activity.DTCheckActivity;
import com.drasaza.market.ui.activity.DownloadActivity;
import com.drasaza.market.ui.activity.DownloadTypeActivity;
import com.drasaza.market.ui.activity.SettingActivity;
import com.drasaza.market.ui.adapter.DownloadAdapter;
import com.drasaza.market.util.AppButtonText;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.broadcast.DownloadStarter;
import com.drasaza.market.util.network.downloads.BRTask;
import com.drasaza.market.util.text.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Download and install: the detail screen's button, the download queue, the stand-in's files, the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        freshDevice();
    }

    /**
     * A device with room to spare on both partitions (a download checks the free space first) and
     * no downloads: the download singletons keep the first test's context and records otherwise.
     */
    static void freshDevice() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        setStatic(DownloadManager.class, "instance", null);
        setStatic(com.drasaza.market.util.network.downloads.DownloadManager.class, "instance", null);
        setStatic(com.drasaza.market.util.network.downloads.DownloadManager.class, "taskQueue", null);
        setStatic(DownloadStarter.class, "instance", null);
        setStatic(HttpManager.class, "instance", null);
        Field tasks = com.drasaza.market.util.thread.DownloadManager.class.getDeclaredField("sTasks");
        tasks.setAccessible(true);
        ((Map<?, ?>) tasks.get(null)).clear();
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The detail screen as a list row opens it (only AppId set), once its detail has loaded. */
    static AppDetailXuanTingActivity openDetail(long appId, String title) {
        AppEntity entity = new AppEntity();
        entity.setAppId(appId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailXuanTingActivity.class).putExtra("extra_app", entity);
        AppDetailXuanTingActivity detail = Robolectric.buildActivity(AppDetailXuanTingActivity.class, intent).setup().get();
        assertTrue(Backend.waitFor(() -> title.contentEquals(((TextView) detail.findViewById(R.id.tv_type)).getText())));
        return detail;
    }

    static byte[] serverFile(String path) throws Exception {
        try (InputStream in = new URL(Backend.start().baseUrl() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** The bytes the install intent hands over, read through its content URI. */
    static byte[] installedBytes(Intent install) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadButtonFetchesApkAndHandsItToInstaller() throws Exception {
        AppDetailXuanTingActivity detail = openDetail(1, "星河远征");
        detail.findViewById(R.id.progessButton).performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(detail, 1);
        assertNotNull(download);
        assertTrue(Backend.waitFor(() -> download.getStatus() == 2));
        assertEquals(2, DownloadDao.queryAll(detail).get(0).getStatus());
        File apk = new File(new BRTask(download).getFilePath(detail));
        assertArrayEquals(serverFile("files/1.apk"), Files.readAllBytes(apk.toPath()));

        // Broadcast 5: without the overlay permission the app first offers its auto-install helper;
        // "关闭" goes on to the system installer.
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(FileProvider.getUriForFile(app, "com.drasaza.market.fileprovider", apk), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void pauseThenResumeOnMobileDataAsksFirst() throws Exception {
        AppDetailXuanTingActivity detail = openDetail(2, "像素农场物语");
        View button = detail.findViewById(R.id.progessButton);
        button.performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(detail, 2);
        button.performClick();
        assertEquals(1, download.getStatus());
        assertEquals(1, DownloadDao.queryAll(detail).get(0).getStatus());

        // Robolectric's network is mobile data: resuming asks first, "继续" resumes.
        button.performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络提醒", shadowOf(prompt).getTitle());
        assertEquals(1, download.getStatus());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Backend.waitFor(() -> download.getStatus() == 2));
        assertArrayEquals(serverFile("files/2.apk"), Files.readAllBytes(new File(new BRTask(download).getFilePath(detail)).toPath()));
    }

    @Test
    public void resumeKeepsTheBytesOnDiskAndFetchesOnlyTheRest() throws Exception {
        AppDetailXuanTingActivity detail = openDetail(4, "极速漂移者");
        byte[] whole = serverFile("files/4.apk");
        // What an interrupted download leaves: the first part of the file (here marked as zeros).
        DownloadEntity interrupted = new DownloadEntity();
        interrupted.setFileLink(Backend.start().baseUrl() + "files/4.apk");
        File apk = new File(new BRTask(interrupted).getFilePath(detail));
        Files.write(apk.toPath(), new byte[1000]);

        detail.findViewById(R.id.progessButton).performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(detail, 4);
        assertTrue(Backend.waitFor(() -> download.getStatus() == 2));
        byte[] got = Files.readAllBytes(apk.toPath());
        assertEquals(whole.length, got.length);
        assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
        assertArrayEquals(Arrays.copyOfRange(whole, 1000, whole.length), Arrays.copyOfRange(got, 1000, got.length));
    }

    @Test
    public void failedDownloadShowsTheNetworkErrorAndRetriesOnTheNextTap() throws Exception {
        AppEntity entity = new AppEntity();
        entity.setAppId(30);
        entity.setFileLink(Backend.start().baseUrl() + "files/missing.apk");
        AppButtonText.handleClick(app, entity);
        DownloadEntity download = DownloadManager.getDownloadByAppId(app, 30);
        assertTrue(Backend.waitFor(() -> download.getStatus() == 1));
        assertEquals(1, download.getExceptionType());
        assertEquals(1, DownloadDao.queryAll(app).get(0).getStatus());
        DownloadAdapter adapter = new DownloadAdapter(Robolectric.buildActivity(SettingActivity.class).setup().get());
        adapter.setDownloads(Arrays.asList(download));
        assertEquals("网络异常", ((TextView) adapter.getView(0, null, null).findViewById(R.id.tv_status)).getText().toString());

        // The failure freed the download's slot: the next tap starts it again, without the old error.
        AppButtonText.handleClick(app, entity);
        assertEquals(0, download.getExceptionType());
        assertTrue(Backend.waitFor(() -> download.getStatus() == 1 && download.getExceptionType() == 1));
    }

    @Test
    public void dataPackIsUnzippedToObbThenApkInstalled() throws Exception {
        AppDetailXuanTingActivity detail = openDetail(3, "龙脉传说");
        detail.findViewById(R.id.progessButton).performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(detail, 3);
        assertTrue(Backend.waitFor(() -> download.getZipStatus() == 1));
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.dragonvein");
        assertEquals(1, obb.list().length);
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(FileProvider.getUriForFile(app, "com.drasaza.market.fileprovider", new File(new BRTask(download).getFilePath(detail))), install.getData());
        assertArrayEquals(serverFile("files/3.apk"), installedBytes(install));
    }

    @Test
    public void downloadWithoutRoomIsToldByTheMessageService() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 0, 0);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 0, 0);
        AppDetailXuanTingActivity detail = openDetail(1, "星河远征");
        detail.findViewById(R.id.progessButton).performClick();
        assertTrue(Backend.waitFor(() -> app.getString(R.string.sd_download_prompt).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void withSeveralDownloadsOffTheSecondWaitsForTheFirst() throws Exception {
        // Several downloads off, and no reminder on mobile data before a paused one resumes.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.cb_download_multasks).performClick();
        settings.findViewById(R.id.cb_wifi_remind).performClick();
        assertFalse(AppSettings.isDownloadMultasks(app));
        Intent intent = new Intent(app, AppListActivity.class).putExtra("style", 1).putExtra("listName", "破解修改");
        ListView games = Robolectric.buildActivity(AppListActivity.class, intent).setup().get().findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> games.getChildCount() > 1));
        games.getChildAt(0).findViewById(R.id.btn_download).performClick();
        games.getChildAt(1).findViewById(R.id.btn_download).performClick();
        DownloadEntity first = DownloadManager.getDownloadByAppId(app, 7);
        DownloadEntity second = DownloadManager.getDownloadByAppId(app, 13);
        assertTrue(HttpManager.getInstance(app).isDownloading(first.getFileLink()));
        assertFalse(HttpManager.getInstance(app).isDownloading(second.getFileLink()));

        // Pausing the running download ends it too: the waiting one starts, and the first, resumed, waits in turn.
        games.getChildAt(0).findViewById(R.id.btn_download).performClick();
        assertEquals(1, first.getStatus());
        assertTrue(HttpManager.getInstance(app).isDownloading(second.getFileLink()));
        games.getChildAt(0).findViewById(R.id.btn_download).performClick();
        assertEquals(0, first.getStatus());
        assertFalse(HttpManager.getInstance(app).isDownloading(first.getFileLink()));
        assertTrue(Backend.waitFor(() -> first.getStatus() == 2 && second.getStatus() == 2));
    }

    /** Opens the app's detail, taps its download button and waits until the file is in. */
    private DownloadEntity downloadThroughDetail(long appId, String title) {
        AppDetailXuanTingActivity detail = openDetail(appId, title);
        detail.findViewById(R.id.progessButton).performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(detail, appId);
        assertTrue(Backend.waitFor(() -> download.getStatus() == 2));
        return download;
    }

    @Test
    public void dailyDownloadTaskIsReportedForSignedInUser() throws Exception {
        AppSettings.setUserId(app, AccountTest.token(AccountTest.newAccount("secret1"), "secret1"));
        downloadThroughDetail(7, "糖果方块");
        assertTrue(Backend.waitFor(() -> !StringUtils.isEmpty(AppSettings.getDailyDownload(app))));
    }

    @Test
    public void downloadsScreenAsksToExitYetListsDownloadsAndDeletesOneWithItsFile() throws Exception {
        DownloadEntity download = downloadThroughDetail(9, "天空之城建造师");
        File apk = new File(new BRTask(download).getFilePath(app));
        assertTrue(apk.length() > 0);

        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            controller.setup();
            fail("DownloadActivity did not ask to end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }

        // The list was joined before the check: its row deletes the download and its file.
        ListView list = controller.get().findViewById(R.id.lv);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("天空之城建造师0.9.8", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.findViewById(R.id.ll_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apk.exists());
        assertNull(DownloadManager.getDownloadByAppId(app, 9));
        assertEquals(0, DownloadDao.queryAll(app).size());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void netDiskLinkPageDownloadStartsTheAppDownload() throws Exception {
        String apkUrl = Backend.start().baseUrl() + "files/8.apk";
        AppEntity entity = new AppEntity();
        entity.setAppId(8);
        entity.setTitle("影刃");
        entity.setNetDisk("百度网盘#http://pan.baidu.example/s/8");
        entity.setFileLink("普通下载#" + apkUrl);
        Intent intent = new Intent(app, DTCheckActivity.class).putExtra("extra_app", entity);
        DTCheckActivity check = Robolectric.buildActivity(DTCheckActivity.class, intent).setup().get();
        ListView links = check.findViewById(R.id.lv);
        assertEquals(2, links.getAdapter().getCount());
        links.getAdapter().getView(0, null, links).findViewById(R.id.wapdown).performClick();
        Intent page = shadowOf(check).getNextStartedActivity();
        assertEquals("http://pan.baidu.example/s/8", page.getStringExtra("extra_url"));

        DownloadTypeActivity browser = Robolectric.buildActivity(DownloadTypeActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.wv)).getChildAt(0);
        assertEquals("http://pan.baidu.example/s/8", shadowOf(web).getLastLoadedUrl());
        // The page hands over its file: the app downloads it as the app's APK.
        shadowOf(web).getDownloadListener().onDownloadStart(apkUrl, "ua", "attachment; filename=8.apk", "application/vnd.android.package-archive", 49677);
        assertTrue(browser.isFinishing());
        DownloadEntity download = DownloadManager.getDownloadByAppId(app, 8);
        assertTrue(Backend.waitFor(() -> download.getStatus() == 2));
        assertArrayEquals(serverFile("files/8.apk"), Files.readAllBytes(new File(new BRTask(download).getFilePath(app)).toPath()));
    }

    @Test
    public void netDiskLinkPageKeepsRunningOnALinkNoAppOpens() {
        AppEntity entity = new AppEntity();
        entity.setAppId(8);
        Intent page = new Intent(app, DownloadTypeActivity.class).putExtra("extra_url", "http://pan.baidu.example/s/8").putExtra("extra_app", entity);
        DownloadTypeActivity browser = Robolectric.buildActivity(DownloadTypeActivity.class, page).setup().get();
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.wv)).getChildAt(0);
        shadowOf(app).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://dl/business/?t=8"));
        assertFalse(browser.isFinishing());
    }

    @Test
    public void installedPackageDeletesItsApkOnlyWhenSettingIsOn() throws Exception {
        DownloadEntity download = downloadThroughDetail(15, "方块跑酷");
        File apk = new File(new BRTask(download).getFilePath(app));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.blockrunner"));
        deliverAsSystem(added);
        assertTrue(apk.exists());

        AppSettings.setDelApk(app, true);
        deliverAsSystem(added);
        assertFalse(apk.exists());
        // Every package event is passed on to the app's screens as message 7.
        assertEquals(ActionReceiver.actionFor(app, 7), shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    /**
     * Hands a package event to the receivers the manifest declares for it, as the system does
     * (Robolectric's own broadcast matching drops the filter's "package" scheme).
     */
    private void deliverAsSystem(Intent intent) throws Exception {
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void providerServesDownloadFavSuggestAndNavigationBarTables() throws Exception {
        downloadThroughDetail(21, "轻记笔记");
        try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.drasaza.market/download"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(21, cursor.getLong(cursor.getColumnIndexOrThrow("appid")));
            assertEquals(2, cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        }
        for (String table : new String[]{"fav", "suggest", "navigationbar"}) {
            try (Cursor cursor = app.getContentResolver().query(Uri.parse("content://com.drasaza.market/" + table), null, null, null, null)) {
                assertNotNull(table, cursor);
            }
        }
    }
}
