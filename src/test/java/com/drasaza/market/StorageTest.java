/*
 * Exercises the app's storage and transfer code against Robolectric's database, files, storage
 * stats and network state. It covers the download, favourite, type and channel DAOs and the
 * content provider behind them, and the no-images setting in ImageLoader. It also runs
 * HttpManager's resumed download against a local com.sun HttpServer and UnzipWorker's extraction
 * of a data pack. The static block starts Backend when the class loads, before any test runs. Each
 * test makes its own rows and files, with the download helper filling every column that the
 * read-back assertions compare.
 */
package com.drasaza.market;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.database.ChannelDao;
import com.drasaza.market.data.database.DownloadColumns;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.database.FavDao;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.net.FormParam;
import com.drasaza.market.net.HttpManager;
import com.drasaza.market.net.UiProgressCallback;
import com.drasaza.market.ui.Grid.ChannelItem;
import com.drasaza.market.util.network.downloads.BRTask;
import com.drasaza.market.util.network.downloads.image.ImageLoader;
import com.drasaza.market.util.network.downloads.image.ImageTask;
import com.drasaza.market.util.thread.UnzipWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The database DAOs and DataProvider, AppSettings rules, a resumed file download and a data pack unzip. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    static {
        // Other test classes in this JVM need UrlConfig to have read the stand-in's address first.
        Backend.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * It uses a fixed size of 2048, version 1.0, status 0 and a package name ending in the app id,
     * so rows read back can be compared field by field.
     */
    private static DownloadEntity download(long appId, String title) {
        DownloadEntity d = new DownloadEntity();
        d.setAppId(appId);
        d.setTitle(title);
        d.setSize(2048);
        d.setFileLink("http://127.0.0.1:1/files/" + appId + ".apk");
        d.setFileData("");
        d.setPackageName("com.example.app" + appId);
        d.setClassId(1);
        d.setVersion("1.0");
        d.setStatus(0);
        return d;
    }

    @Test
    public void downloadRowsAreKeptOnePerAppAndUpdatedByApp() {
        DownloadDao.insert(app, download(1, "old"));
        // The second insert for app 1 replaces the first row instead of adding one. The Uri it
        // returns addresses that row for the direct query further down.
        Uri row = DownloadDao.insert(app, download(1, "new"));
        DownloadDao.insert(app, download(2, "other"));

        List<DownloadEntity> all = DownloadDao.queryAll(app);
        assertEquals(2, all.size());
        // queryAll's order is not assumed, so app 1's row is picked by its id.
        DownloadEntity first = all.get(0).getAppId() == 1 ? all.get(0) : all.get(1);
        assertEquals("new", first.getTitle());
        assertEquals(2048, first.getSize());
        assertEquals("com.example.app1", first.getPackageName());
        assertEquals("1.0", first.getVersion());

        DownloadEntity paused = download(1, "new");
        paused.setStatus(2);
        paused.setZipStatus(1);
        paused.setCancelZip(true);
        // updateStatus finds the row by app id and writes the status, zip status and cancel flag;
        // the true flag is stored as 1.
        DownloadDao.updateStatus(app, paused);
        try (Cursor c = app.getContentResolver().query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(c.getColumnIndex(DownloadColumns.STATUS)));
            assertEquals(1, c.getInt(c.getColumnIndex(DownloadColumns.ZIP_STATUS)));
            assertEquals(1, c.getInt(c.getColumnIndex(DownloadColumns.CANCEL_ZIP)));
        }
        // Downloads left running when the app died are paused on the next start.
        DownloadDao.resetStatus(app);
        // Deleting app 1 leaves only app 2, whose status of 0 resetStatus has turned into 1.
        DownloadDao.delete(app, paused);
        all = DownloadDao.queryAll(app);
        assertEquals(1, all.size());
        assertEquals(1, all.get(0).getStatus());
        try {
            // A path the provider does not match is rejected with IllegalArgumentException, so
            // reaching fail() means it was served.
            app.getContentResolver().query(Uri.parse("content://com.drasaza.market/other"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void favouritesStoreTheTypeWithTheStyle() {
        AppEntity entity = new AppEntity();
        entity.setAppId(9);
        entity.setTitle("fav");
        entity.setTypeName("角色扮演");
        // The type 角色扮演 and the style 汉化 come back as 角色|汉化: the first two characters of the type
        // name, a bar, then the style.
        entity.setStyle("汉化");
        entity.setPackageName("com.example.fav");
        FavDao.insert(app, entity);

        assertTrue(FavDao.exists(app, 9));
        assertFalse(FavDao.exists(app, 10));
        AppEntity back = FavDao.queryAll(app).get(0);
        assertEquals("fav", back.getTitle());
        assertEquals("角色|汉化", back.getStyle());
        FavDao.deleteByAppId(app, 9);
        assertFalse(FavDao.exists(app, 9));
    }

    @Test
    public void suggestAndNavigationBarTables() {
        // Rows are kept per item and type, so item 5 under type 2 is a different row from item 5
        // under type 3.
        TypeDao.insertTypedItem(app, 5, 2);
        TypeDao.insertTypedItem(app, 6, 3);
        TypeDao.insertTypedItem(app, 7, 3);
        assertTrue(TypeDao.hasTypedItem(app, 5, 2));
        assertFalse(TypeDao.hasTypedItem(app, 5, 3));
        assertEquals(2, TypeDao.countByType(app, 3));
        // Deleting type 3 removes items 6 and 7 and leaves item 5 under type 2.
        TypeDao.deleteByType(app, 3);
        assertEquals(0, TypeDao.countByType(app, 3));
        assertTrue(TypeDao.hasTypedItem(app, 5, 2));

        ChannelDao.insertChannel(app, new ChannelItem(1, "首页", 1, 1));
        ChannelDao.insertChannel(app, new ChannelItem(2, "网游", 2, 1));
        ChannelDao.insertChannel(app, new ChannelItem(3, "单机", 3, 1));
        // This unselects channel 3 and gives it order 9, which the query for unselected channels
        // reads back.
        ChannelDao.updateChannel(app, 3, 0, 9);
        assertTrue(ChannelDao.hasChannel(app, 3));
        // Channel 1 (like 5 and 7) is never listed.
        List<ChannelItem> selected = ChannelDao.queryChannels(app, "selected=?", new String[]{"1"});
        assertEquals(1, selected.size());
        assertEquals("网游", selected.get(0).getName());
        // The selection string is passed through as written; the space before the placeholder
        // makes no difference to SQLite.
        List<ChannelItem> others = ChannelDao.queryChannels(app, "selected= ?", new String[]{"0"});
        assertEquals(9, others.get(0).getOrderId());
        ChannelDao.deleteAllChannels(app);
        assertFalse(ChannelDao.hasChannel(app, 2));
    }

    @Test
    public void noImagesOnMobileDataTurnsDownloadsIntoFileReads() {
        // Robolectric's network is mobile data; images are shown until the user turns them off.
        AppSettings.setNdisplayImage(app, true);
        ImageTask image = new ImageTask("http://127.0.0.1:1/img/icon/1.png");
        // With the setting on, load returns nothing and marks the task to be read from a file
        // instead of fetched.
        assertNull(ImageLoader.load(app, image));
        assertEquals(ImageTask.GetType.FILE, image.getGetType());
    }

    /** The file is fetched from where the partial one stops when the server honours Range, and again whole when it doesn't. */
    @Test
    public void partialFileIsResumedWithRange() throws Exception {
        byte[] whole = new byte[50000];
        // Seeding Random with 1 gives the same 50000 bytes on every run.
        new Random(1).nextBytes(whole);
        // These one-element arrays let the server handler and the callback write values that the
        // test thread reads.
        String[] rangeSeen = new String[1];
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            rangeSeen[0] = range;
            // Only paths starting with /ranged honour Range. The digits of bytes=20000- give
            // 20000, so that path gets a 206 with the last 30000 bytes, while /plain gets a 200
            // with all 50000.
            int from = range != null && ex.getRequestURI().getPath().startsWith("/ranged") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            ex.sendResponseHeaders(from > 0 ? 206 : 200, whole.length - from);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(whole, from, whole.length - from);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            for (String path : new String[]{"/ranged.apk", "/plain.apk"}) {
                File file = new File(app.getFilesDir(), path);
                // Each path starts from the same 20000-byte partial file in the app's files
                // directory.
                Files.write(file.toPath(), Arrays.copyOf(whole, 20000));
                long[] last = new long[2];
                HttpManager.getInstance(app).download(base + path, file.getPath(),
                        new FormParam[]{new FormParam("RANGE", "bytes=20000-")}, new UiProgressCallback(20000) {
                            @Override
                            public void onProgressWithSpeedUi(long bytesRead, long total, float progress, float speed) {
                                last[0] = bytesRead;
                                last[1] = total;
                            }
                        });
                // Both paths must reach 50000 bytes of progress and a file equal to whole. For
                // /plain, that means the full 200 reply has to replace the partial file rather
                // than be appended to it.
                assertTrue(Backend.waitFor(() -> last[0] == whole.length));
                assertEquals("bytes=20000-", rangeSeen[0]);
                assertEquals(whole.length, last[1]);
                assertArrayEquals(path, whole, Files.readAllBytes(file.toPath()));
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void dataPackIsUnzippedToObbAndApk() throws Exception {
        // StatFs then reports 1000000 blocks total, free and available for external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
        DownloadEntity entity = download(3, "pack");
        entity.setFileData("http://127.0.0.1:1/files/3.zip");
        entity.setDataSize(1);
        BRTask task = new BRTask(entity);
        // The zip is written at the path where the task expects its downloaded data file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(task.getDataFilePath(app)))) {
            // An entry under Android/obb lands at that path in external storage, and the other
            // entry becomes the task's apk file.
            zip.putNextEntry(new ZipEntry("Android/obb/com.example.app3/main.3.obb"));
            zip.write(new byte[3000]);
            zip.putNextEntry(new ZipEntry("game.apk"));
            zip.write("apk bytes".getBytes());
        }
        UnzipWorker worker = new UnzipWorker(app);
        worker.start();
        worker.enqueue(task);
        // The zip status turns 1 on the worker's own thread, so it is polled; the worker was
        // started before the task was queued.
        assertTrue(Backend.waitFor(() -> entity.getZipStatus() == 1));
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.app3/main.3.obb");
        assertEquals(3000, obb.length());
        // The nine bytes of "apk bytes" plus the 3000 obb bytes make up the 3009 checked next.
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(task.getFilePath(app)).toPath())));
        // The unzip progress counts every byte written.
        assertEquals(3009, entity.getZipSize());
    }
}
