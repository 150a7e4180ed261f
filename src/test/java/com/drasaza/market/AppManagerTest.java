package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.ZipModel;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.AppManagerActivity;
import com.drasaza.market.ui.activity.FileExplorer;
import com.drasaza.market.ui.activity.InstallActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.adapter.AppInstalledAdapter;
import com.drasaza.market.ui.adapter.InstalledAdapter;
import com.drasaza.market.ui.adapter.UpdateAdapter;
import com.drasaza.market.util.file.ZipExtractor;
import com.drasaza.market.util.tools.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Installed apps, their updates, local packages and installing from a file. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        DownloadTest.freshDevice();
        // An older 像素农场物语 (the store has version code 30) is installed on the device.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.pixelfarm";
        info.versionCode = 20;
        info.versionName = "2.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "像素农场物语";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The home screen reads the installed apps into DownloadManager as it starts.
        DownloadManager.setAppList(app, NetworkUtils.getAppList(app));
    }

    /** From the home screen to the app manager's updates tab: the home asks which installed apps have updates. */
    @Test
    public void homeAsksForUpdatesOfInstalledAppsThatTheManagerLists() throws Exception {
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.litenotes";
        notes.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(notes);
        BrowseTest.freshHome();
        AppSettings.updateLastCheckUpdate(app);
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // (The home feed's reply is waited for too, so that it does not reach a later test.)
        assertTrue(Backend.waitFor(() -> DownloadManager.getPendingList(app).size() == 2 && AppSettings.getHomeList(app) != null));
        home.switchPage(4);
        assertTrue(Backend.waitFor(() -> home.welfareFragment.getView() != null));
        home.welfareFragment.getView().findViewById(R.id.btn_AppManager).performClick();
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TabLayout tabs = manager.findViewById(R.id.tab_layout);
        assertTrue(Backend.waitFor(() -> tabs.getTabAt(1).getText().toString().equals(manager.getString(R.string.am_update1, "2"))));
        ListView updates = listOf(manager.getWindow().getDecorView(), UpdateAdapter.class);
        row(updates, "像素农场物语");
        row(updates, "轻记笔记");
    }

    private AppManagerActivity open(int tab) {
        Intent intent = new Intent(app, AppManagerActivity.class).putExtra("extra_type", tab);
        return Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
    }

    /** The list under root whose rows come from an adapter of this type. */
    private static ListView listOf(View root, Class<?> adapterType) {
        if (root instanceof ListView) {
            Adapter adapter = ((ListView) root).getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapterType.isInstance(adapter)) {
                return (ListView) root;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = listOf(((ViewGroup) root).getChildAt(i), adapterType);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The position of the list item whose title is the given text. */
    private static int rowIndex(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title);
            if (text != null && text.getText().toString().startsWith(title)) {
                return i;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The row view of the list item whose title is the given text. */
    private static View row(ListView list, String title) {
        return list.getAdapter().getView(rowIndex(list, title), null, list);
    }

    @Test
    public void installedAppOpensItsDetailFoundByPackageName() {
        AppManagerActivity manager = open(0);
        ListView installed = listOf(manager.getWindow().getDecorView(), AppInstalledAdapter.class);
        row(installed, "像素农场物语").findViewById(R.id.btn_detail).performClick();
        assertTrue(Backend.waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null));
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    @Test
    public void launchingAnInstalledAppWithoutALauncherActivityDoesNothing() {
        AppManagerActivity manager = open(0);
        ListView installed = listOf(manager.getWindow().getDecorView(), AppInstalledAdapter.class);
        row(installed, "像素农场物语").findViewById(R.id.btn_launch).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void updatesOfPendingAppsCanBeIgnoredAndTheIgnoredCleared() {
        // The home screen keeps the apps the server said have updates as the pending list.
        AppEntity pending = new AppEntity();
        pending.setAppId(2);
        DownloadManager.setPendingList(app, new ArrayList<>(Collections.singletonList(pending)));
        AppManagerActivity manager = open(1);
        TabLayout tabs = manager.findViewById(R.id.tab_layout);
        assertTrue(Backend.waitFor(() -> tabs.getTabAt(1).getText().toString().equals(manager.getString(R.string.am_update1, "1"))));
        ListView updates = listOf(manager.getWindow().getDecorView(), UpdateAdapter.class);
        // The installed 像素农场物语 has no start screen: its launch button starts nothing.
        row(updates, "像素农场物语").findViewById(R.id.btn_launch).performClick();
        assertNull(shadowOf(manager).getNextStartedActivity());

        row(updates, "像素农场物语").findViewById(R.id.btn_ignore).performClick();
        assertTrue(TypeDao.hasTypedItem(app, 2, 3));
        assertEquals(0, DownloadManager.getUpdateList(app).size());

        // Clearing the ignored apps asks again with the installed packages and their versions.
        shadowOf(Looper.getMainLooper()).idle();
        TextView clear = manager.findViewById(R.id.tv_clear_ignore);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals(0, TypeDao.countByType(app, 3));
        assertTrue(Backend.waitFor(() -> DownloadManager.getUpdateList(app).size() == 1));
        assertEquals("com.example.pixelfarm", DownloadManager.getUpdateList(app).get(0).getPackageName());
    }

    /** A data-pack archive as games ship them: the APK at the top, the data under Android/obb. */
    private static File writeGamePack(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("game.apk"));
            zip.write(DownloadTest.serverFile("files/14.apk"));
            zip.putNextEntry(new ZipEntry("Android/obb/com.example.neonsniper/main.1.obb"));
            zip.write(new byte[4096]);
        }
        return file;
    }

    @Test
    public void localPackagesTabListsArchivesWithAnApk() throws Exception {
        File pack = writeGamePack(new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.other/neon.xapk"));
        AppManagerActivity manager = open(2);
        ListView packages = listOf(manager.getWindow().getDecorView(), InstalledAdapter.class);
        // Done once the archive pass has dropped its progress header: the spacer and the archive.
        assertTrue(Backend.waitFor(() -> packages.getHeaderViewsCount() == 1 && packages.getAdapter().getCount() == 2));
        int position = 1;
        assertEquals("neon.xapk", ((TextView) packages.getAdapter().getView(position, null, packages).findViewById(R.id.tv_title)).getText().toString());
        packages.performItemClick(packages.getAdapter().getView(position, null, packages), position, 0);
        assertTrue(Backend.waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null));
        Intent install = shadowOf(manager).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        assertEquals(pack.getPath(), install.getStringExtra("ImportFilePath"));
    }

    /** A tap on the space above the packages opens none of them. */
    @Test
    public void tapAboveThePackagesOpensNone() throws Exception {
        writeGamePack(new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.other/neon.xapk"));
        AppManagerActivity manager = open(2);
        ListView packages = listOf(manager.getWindow().getDecorView(), InstalledAdapter.class);
        assertTrue(Backend.waitFor(() -> packages.getHeaderViewsCount() == 1 && packages.getAdapter().getCount() == 2));
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
        assertNull(shadowOf(manager).peekNextStartedActivity());
    }

    @Test
    public void fileExplorerInstallsAnArchiveByUnzippingIt() throws Exception {
        File pack = writeGamePack(new File(Environment.getExternalStorageDirectory(), "neon.zip"));
        AppManagerActivity manager = open(0);
        manager.findViewById(R.id.rl_filexplorer).performClick();
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        ListView files = explorer.findViewById(R.id.sdCard_list);
        assertTrue(Backend.waitFor(() -> files.getAdapter().getCount() > 0));
        int position = rowIndex(files, "neon.zip");
        files.performItemClick(files.getAdapter().getView(position, null, files), position, 0);
        assertTrue(Backend.waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null));
        Intent unzip = shadowOf(explorer).getNextStartedActivity();
        assertEquals(pack.getPath(), unzip.getStringExtra("ImportFilePath"));

        InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, unzip).setup().get();
        assertTrue(Backend.waitFor(installer::isFinishing));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.neonsniper/main.1.obb").exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(DownloadTest.serverFile("files/14.apk").length, DownloadTest.installedBytes(install).length);
    }

    /** Pulling the list down after opening an archive lists the archive's folder again. */
    @Test
    public void fileExplorerRefreshAfterOpeningAnArchiveListsItsFolder() throws Exception {
        writeGamePack(new File(Environment.getExternalStorageDirectory(), "neon.zip"));
        FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class).setup().get();
        ListView files = explorer.findViewById(R.id.sdCard_list);
        assertTrue(Backend.waitFor(() -> files.getAdapter().getCount() > 0));
        int shown = files.getAdapter().getCount();
        int position = rowIndex(files, "neon.zip");
        files.performItemClick(files.getAdapter().getView(position, null, files), position, 0);
        assertTrue(Backend.waitFor(() -> shadowOf(explorer).peekNextStartedActivity() != null));
        SwipeRefreshLayout pull = explorer.findViewById(R.id.p2rlvFile);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        assertTrue(Backend.waitFor(() -> !pull.isRefreshing()));
        assertEquals(shown, files.getAdapter().getCount());
        row(files, "neon.zip");
    }

    /** An archive whose APK lies in a folder: that APK is the one installed. */
    @Test
    public void archiveWithItsApkInAFolderInstallsThatApk() throws Exception {
        File pack = new File(Environment.getExternalStorageDirectory(), "neon.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            zip.putNextEntry(new ZipEntry("neon/game.apk"));
            zip.write(DownloadTest.serverFile("files/14.apk"));
        }
        ZipModel info = ZipExtractor.readZipInfo(pack.getPath());
        Intent unzip = new Intent(app, InstallActivity.class).putExtra("ImportFilePath", pack.getPath())
                .putExtra("ExportPath", info.getExportPath()).putExtra("unZipSize", info.getUnSize());
        InstallActivity installer = Robolectric.buildActivity(InstallActivity.class, unzip).setup().get();
        assertTrue(Backend.waitFor(installer::isFinishing));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadTest.serverFile("files/14.apk").length, DownloadTest.installedBytes(install).length);
    }
}
