/*
 * Browses device storage for installable game packages: plain APKs, and archives (zip, dpk, gazip,
 * xapk, gpk) that hold an APK at their top level. With more than one storage path the screen
 * starts at a list of storage roots; otherwise it opens primary external storage. loadFiles scans
 * the current directory on a background thread, fills the shared fileItems list and icon cache,
 * and then posts handler codes that onHandlerMessage handles on the main thread to publish the
 * list into shownItems and the adapter. Tapping a folder or ".." row changes currentPath and
 * reloads. Tapping an APK hands it to the installer, and tapping an archive opens InstallActivity
 * after a free-space check.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.storage.StorageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.ZipModel;
import com.drasaza.market.ui.adapter.InstalledAdapter;
import com.drasaza.market.util.tools.ApkInstaller;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.file.ZipExtractor;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class FileExplorer extends BaseActivity {
    /**
     * Directory being listed, or the pseudo-path "SdCardSelect" for the list of storage roots;
     * item clicks and the back key change it before calling loadFiles.
     */
    private String currentPath;
    private ListView fileList;
    /**
     * List built by loadFiles; it is filled on the scan thread and handed to the adapter only when
     * message 0 is handled on the main thread.
     */
    private List<Map<String, Object>> fileItems;
    /**
     * List the adapter currently displays; click positions and the back key index into this one,
     * so they match the rows on screen while a new scan is being built in fileItems.
     */
    private List<Map<String, Object>> shownItems;
    /**
     * Scratch map for the row being built; both the main thread and the scan thread write it.
     */
    private HashMap<String, Object> currentItem;
    private TextView emptyView;
    private InstalledAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * False while a scan is running; loadFiles returns at once while it is false, and it becomes
     * true again when the result is published.
     */
    private boolean ready = true;
    /**
     * APK path to icon, kept for the life of the activity so rescans do not reload the same APK
     * icon; only APK icons are stored here.
     */
    private HashMap<String, Drawable> iconCache;
    private Drawable folderIcon = null;
    /**
     * Free bytes read once in initViews; archive clicks compare it with the archive's uncompressed
     * size.
     */
    long freeSpace = 0;
    /**
     * Storage root picked from the storage list; at that root the ".." row leads back to the
     * storage list instead of to the parent directory.
     */
    private String rootPath = "";
    private int tintColor;

    /**
     * Storage mount paths; an empty array when lookup fails, so the length checks in loadFiles
     * still work.
     */
    private String[] storagePaths = null;

    /**
     * Starts at the storage-list pseudo-path with no chosen root and an empty icon cache.
     */
    public FileExplorer() {
        this.currentPath = "SdCardSelect";
        this.rootPath = "";
        this.iconCache = new HashMap();
        this.fileItems = null;
        this.currentItem = null;
    }

    /**
     * initViews must run before loadFiles, because loading uses the refresh layout, adapter and
     * storage paths that it sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_file_explorer);
        tintColor = AppSettings.getSkinColor(activity);
        setupColorArea();

        initViews();
        loadFiles(false);
    }

    /**
     * 初始化界面控件和存储信息
     */
    private void initViews() {
        // 没有内容时显示的TextView
        emptyView = (TextView) findViewById(R.id.tv_empty);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.p2rlvFile);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppSettings.getSkinColor(activity));
        final TextView sdCard = (TextView) findViewById(R.id.SdCardInfo);
        // Used space is derived as total minus free, e.g. 32 GB total and 10 GB free is shown as
        // 22 GB used.
        long sdCardTotal = NetworkUtils.getTotalStorage();
        freeSpace = NetworkUtils.getFreeSpace(this);
        sdCard.setText("内存卡:总大小 " + FileUtils.formatSize(sdCardTotal) + " 已用 " + FileUtils.formatSize(sdCardTotal - freeSpace) + " 可用 " + FileUtils.formatSize(freeSpace));
        this.findViewById(R.id.btn_back).setOnClickListener(backClickListener);
        fileList = (ListView) findViewById(R.id.sdCard_list);
        fileList.setOnItemClickListener(itemClickListener);
        fileList.setDividerHeight(0);
        adapter = new InstalledAdapter(activity);
        fileList.setAdapter(adapter);
        StorageManager mStorageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        try {
            // Falls back to an empty array on any failure, so loadFiles then opens primary
            // external storage directly.
            storagePaths = NetworkUtils.getStoragePaths(this);
        } catch (Exception e) {
            storagePaths = new String[0];
        }

        promptSilentInstall();
    }

    /**
     * 提示开启静默安装
     */
    private void promptSilentInstall() {
        // The prompt appears only when silent install is off and the user has not chosen to stop
        // reminders; the third button stores that choice.
        if (!AppSettings.isJingmoInstall(this) && !AppSettings.isNeverOpenJingMo(this)) {
            ToastUtil.showDialog(this, "温馨提示", "开启静默安装可以快速无提示安装游戏(需要root)", "马上开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(FileExplorer.this, SettingActivity.class);
                            startActivity(intent);
                        }
                    }, "关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    },
                    true, true, "不再提醒", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppSettings.setNeverOpenJingMo(FileExplorer.this, true);
                        }
                    });
        }
    }

    /**
     * 加载文件列表
     */
    private void loadFiles(final boolean byPullRefresh) {
        // Drops the request while a scan is still running, so two threads never fill fileItems at
        // once.
        if (!ready) {
            return;
        }
        this.ready = false;
        // The spinner is shown only for pull-to-refresh; other loads start without it.
        refreshLayout.setRefreshing(byPullRefresh);
        this.fileItems = new ArrayList();
        // One tinted folder icon is shared by every folder row and ".." row in this scan.
        folderIcon = getResources().getDrawable(R.drawable.fold);
        folderIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        if (this.currentPath.equals("SdCardSelect")) {
            // With two or more storage paths the storage list is built here on the main thread;
            // with one or none, browsing starts at primary external storage.
            if (storagePaths.length > 1) {
                for (int i = 0; i < storagePaths.length; ++i) {
                    // OTG paths are left out, and the label number comes from the index in
                    // storagePaths, so skipped paths leave gaps: paths [internal, usbotg, sd] give
                    // 内存卡1 and 内存卡3.
                    if (!storagePaths[i].contains("usbotg") && !storagePaths[i].contains("/otg")) {
                        this.currentItem = new HashMap();
                        Drawable drawable = getResources().getDrawable(R.drawable.sdcard);
                        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                        this.currentItem.put("icon", drawable);
                        this.currentItem.put("FileName", "内存卡" + (i + 1));
                        this.currentItem.put("FileInfo", storagePaths[i]);
                        this.currentItem.put("FilePath", storagePaths[i]);
                        this.fileItems.add(this.currentItem);
                    }
                }
                adapter.setData(fileItems, true);
                shownItems = fileItems;
                refreshLayout.setRefreshing(false);
                // ready is reset here because this branch never posts message 0.
                this.ready = true;
                return;
            } else {
                currentPath = Environment.getExternalStorageDirectory().toString();
            }
        }

        // The scan runs off the main thread; its results reach the UI only through handler
        // messages.
        new Thread() {
            @Override
            public void run() {
                File file = new File(currentPath);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                List tempZipItems = new ArrayList();
                // listFiles gives null for a missing or unreadable directory; then only the empty
                // view is shown and an empty list is published.
                File[] listFiles = file.listFiles(fileFilter);
                if (listFiles != null) {
                    for (int i = 0; i < listFiles.length; ++i) {
                        currentItem = new HashMap();
                        Date lastDate = new Date(listFiles[i].lastModified());
                        String currentFileTime = sdf.format(lastDate);
                        if (listFiles[i].isDirectory()) {
                            if (listFiles[i].getName().startsWith(".")) {
                                continue;
                            }
                            // Folders whose first level holds no subfolder and no matching file
                            // are left out; only one level is checked, so a folder whose only
                            // child is an empty folder still appears.
                            File[] children = listFiles[i].listFiles(fileFilter);
                            if (children == null || children.length == 0) {
                                continue;
                            }
                            currentItem.put("icon", folderIcon);
                            currentItem.put("FileName", listFiles[i].getName());
                            currentItem.put("FileInfo", currentFileTime);
                            currentItem.put("FilePath", listFiles[i].getPath());
                            fileItems.add(currentItem);
                        } else {
                            String currentINstallPath = listFiles[i].getPath();
                            // A cached icon means this APK path was loaded in an earlier scan; the
                            // branch below then reuses it.
                            Drawable tmp = (Drawable) iconCache.get(currentINstallPath);
                            if (tmp == null) {
                                if (currentINstallPath.toLowerCase().endsWith(".apk")) {
                                    // APKs the package manager cannot parse are not listed.
                                    if (!isValidApk(activity, currentINstallPath)) {
                                        continue;
                                    }
                                    Drawable apkIcon = loadApkIcon(activity, currentINstallPath);
                                    if (apkIcon == null) {
                                        // Before API 21 an APK without a loadable icon is dropped;
                                        // Context.getDrawable(int) exists from API 21, so later
                                        // versions show a tinted default icon.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                            continue;
                                        }
                                        // 没找到icon，用默认图标代替
                                        apkIcon = getDrawable(R.drawable.ic_android);
                                        apkIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                                    }
                                    iconCache.put(currentINstallPath, apkIcon);
                                    currentItem.put("icon", apkIcon);
                                    String tipStr = currentFileTime + " " + FileUtils.formatSize(FileUtils.fileLength(listFiles[i]));
                                    currentItem.put("FileName", listFiles[i].getName());
                                    currentItem.put("FileInfo", tipStr);
                                    currentItem.put("FilePath", listFiles[i].getPath());
                                    // APKs and archives go into tempZipItems and folders into
                                    // fileItems, so the two groups can be ordered separately.
                                    tempZipItems.add(currentItem);
                                } else if (currentINstallPath.toLowerCase().endsWith(".zip") || currentINstallPath.toLowerCase().endsWith(".dpk") || currentINstallPath.toLowerCase().endsWith(".gazip") || currentINstallPath.toLowerCase().endsWith(".xapk") || currentINstallPath.toLowerCase().endsWith(".gpk")) {
                                    try {
                                        // parseZipFile replaces currentItem with a map that may
                                        // already hold an icon from a top-level PNG; only archives
                                        // with a top-level APK (the "IsApk" key) are listed, and
                                        // any read error skips the archive.
                                        currentItem = parseZipFile(listFiles[i]);
                                        if (currentItem.containsKey("IsApk")) {
                                            String tipStr = currentFileTime + " " + FileUtils.formatSize(FileUtils.fileLength(listFiles[i]));
                                            currentItem.put("FileName", listFiles[i].getName());
                                            currentItem.put("FileInfo", tipStr);
                                            currentItem.put("FilePath", listFiles[i].getPath());
                                            tempZipItems.add(currentItem);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (currentINstallPath.toLowerCase().endsWith(".apk")) {
                                // For a cached APK path, validity is still checked on every scan;
                                // only icon loading is skipped.
                                if (!isValidApk(activity, currentINstallPath)) {
                                    continue;
                                }
                                currentItem.put("icon", tmp);
                                String tipStr = currentFileTime + " " + FileUtils.formatSize(FileUtils.fileLength(listFiles[i]));
                                currentItem.put("FileName", listFiles[i].getName());
                                currentItem.put("FileInfo", tipStr);
                                currentItem.put("FilePath", listFiles[i].getPath());
                                tempZipItems.add(currentItem);
                            } else if (currentINstallPath.toLowerCase().endsWith(".zip") || currentINstallPath.toLowerCase().endsWith(".dpk") || currentINstallPath.toLowerCase().endsWith(".gazip") || currentINstallPath.toLowerCase().endsWith(".xapk") || currentINstallPath.toLowerCase().endsWith(".gpk")) {
                                try {
                                    currentItem = parseZipFile(listFiles[i]);
                                    if (currentItem.containsKey("IsApk")) {
                                        String tipStr = currentFileTime + " " + FileUtils.formatSize(FileUtils.fileLength(listFiles[i]));
                                        currentItem.put("FileName", listFiles[i].getName());
                                        currentItem.put("FileInfo", tipStr);
                                        currentItem.put("FilePath", listFiles[i].getPath());
                                        tempZipItems.add(currentItem);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Only folders are sorted here; the empty view is chosen from the folder count
                    // alone, before package rows are added.
                    if (!(fileItems.isEmpty())) {
                        Collections.sort(fileItems, new Comparator() {
                            public int compare(Object arg0, Object arg1) {
                                return compareNames((Map) arg0, (Map) arg1);
                            }

                            public int compareNames(Map<String, Object> map1,
                                                    Map<String, Object> map2) {
                                String name1 = (String) map1.get("FileName");
                                String name2 = (String) map2.get("FileName");

                                // Names are lowercased before comparing, e.g. "Games" sorts before
                                // "music" even though 'G' and 'm' differ in case.
                                return name1.toLowerCase().compareTo(
                                        name2.toLowerCase());
                            }
                        });
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(5);
                    }
                    // Package rows go ahead of folders, in the order listFiles returned them,
                    // without sorting.
                    fileItems.addAll(0, tempZipItems);
                    // The ".." row goes first. At the chosen storage root with several storages it
                    // leads back to the storage list; elsewhere it leads to the parent directory,
                    // but no ".." row is added at the primary external storage root.
                    if ((currentPath.equals(rootPath)) && (storagePaths.length > 1)) {
                        currentItem = new HashMap();
                        currentItem.put("icon", folderIcon);
                        currentItem.put("FileName", "..");
                        currentItem.put("FileInfo", "返回上级");
                        currentItem.put("FilePath", "SdCardSelect");
                        fileItems.add(0, currentItem);
                    } else if ((file.getParent() != null) && !((currentPath.equals(Environment.getExternalStorageDirectory().toString())))) {
                        currentItem = new HashMap();
                        currentItem.put("icon", folderIcon);
                        currentItem.put("FileName", "..");
                        currentItem.put("FileInfo", "返回上级");
                        currentItem.put("FilePath", file.getParent());
                        fileItems.add(0, currentItem);
                    }
                } else {
                    // 如果没有内容，显示TextView
                    handler.sendEmptyMessage(5);
                }
                // Message 0 is sent on both branches, so ready is reset and the list is published
                // even for an unreadable directory.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Returns true when s contains c at most count times. Trace with count 0 and "a/b.apk": the
     * first '/' passes the 0 > 0 test and raises correctCount to 1, the loop ends, and 1 <= 0
     * gives false. A further match after the limit is reached returns false early.
     */
    private boolean isCharCountWithin(String s, char c, int count) {
        int correctCount = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                if (correctCount > count) {
                    return false;
                }
                correctCount++;
            }
        }
        return correctCount <= count;
    }

    /**
     * Accepts every directory and any file ending in a package extension, compared in lower case;
     * used both for the listing and for the non-empty folder check.
     */
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            String fileName = file.getPath();
            return (file.isDirectory())
                    || (fileName.toLowerCase().endsWith(".zip"))
                    || (fileName.toLowerCase().endsWith(".apk"))
                    || (fileName.toLowerCase().endsWith(".dpk"))
                    || (fileName.toLowerCase().endsWith(".gazip"))
                    || (fileName.toLowerCase().endsWith(".xapk"))
                    || (fileName.toLowerCase().endsWith(".gpk"));
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View parentView,
                                int position, long id) {
            // The position indexes shownItems, the list the adapter holds.
            final String itemPath = (String) (shownItems.get(position)).get("FilePath");
            // Picking a storage from the storage list records it as rootPath, so the ".." row at
            // that root later returns to the list.
            if (currentPath == "SdCardSelect") {
                rootPath = itemPath;
            }

            // Anything that is not a directory and not the storage-list marker is opened as a
            // package; the rest navigate.
            if (!(new File(itemPath).isDirectory()) && (itemPath != "SdCardSelect")) {
                showLoadingDialog();
                new Thread() {
                    @Override
                    public void run() {
                        // The extension is the part after the last dot, e.g. "/sdcard/Game.APK"
                        // splits to a last part of "APK", which lowercases to "apk".
                        String[] tempStr = itemPath.split("\\.");
                        if (tempStr[(tempStr.length - 1)].toLowerCase().equals("apk")) {
                            ApkInstaller.install(activity, itemPath);
                            // Message 2 closes the loading dialog once the installer call returns.
                            handler.sendEmptyMessage(2);
                        } else {

                            ZipModel zipModel = ZipExtractor.readZipInfo(itemPath);

                            // The archive's uncompressed size must not exceed the free space read
                            // in initViews; otherwise message 1 shows the no-space dialog.
                            if (freeSpace < zipModel.getUnSize()) {
                                handler.sendEmptyMessage(1);
                            } else {
                                if ((tempStr != null) && (tempStr.length > 0)) {
                                    // InstallActivity receives the archive path, the export path
                                    // and the uncompressed size read by ZipExtractor.
                                    Intent exportIntent = new Intent(FileExplorer.this, InstallActivity.class);
                                    exportIntent.putExtra("ImportFilePath", itemPath);
                                    exportIntent.putExtra("ExportPath", zipModel.getExportPath());
                                    exportIntent.putExtra("unZipSize", zipModel.getUnSize());
                                    startActivity(exportIntent);
                                }
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }
                }.start();
            } else {
                // Folder and ".." rows set the new path and reload; a "SdCardSelect" path makes
                // loadFiles show the storage list again.
                currentPath = itemPath;
                loadFiles(false);
            }
        }
    };

    // 打开zip包，找到其中的apk包，获取icon
    private HashMap<String, Object> parseZipFile(File tempFile) throws IOException {
        HashMap<String, Object> map = new HashMap();
        // Entry names are decoded as GBK.
        ZipFile zf = new ZipFile(tempFile, "GBK");
        try {
            Enumeration entries = zf.getEntries();
            boolean findApk, findIcon;
            findApk = findIcon = false;
            // Stops once both an APK and a PNG have been found, or when the entries run out.
            while (entries.hasMoreElements() && (!findApk || !findIcon)) {
                ZipEntry zipEnt = (ZipEntry) entries.nextElement();
                String zipEntName = zipEnt.getName();
                // Doubled slashes are collapsed before counting, and any name that still contains
                // '/' is skipped, so only top-level files count.
                zipEntName = zipEntName.replace("//", "/");
                if (!isCharCountWithin(zipEntName, '/', 0) || zipEnt.isDirectory()) {
                    continue;
                }
                if (zipEntName.endsWith(".apk")) {
                    // Only the presence of an APK entry is recorded; the APK itself is not opened.
                    map.put("IsApk", true);
                    findApk = true;
                } else if (zipEntName.endsWith(".png")) { //找icon
                    // Each top-level PNG met before the loop stops is decoded and replaces the
                    // previous icon; the stream is closed even when decoding fails.
                    InputStream in = zf.getInputStream(zipEnt);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    Drawable d = new BitmapDrawable(bitmap);
                    map.put("icon", d);
                    findIcon = true;
                }
            }
            return map;
        } finally {
            // The archive is closed on every path; read exceptions still propagate to loadFiles,
            // which skips the file.
            zf.close();
        }
    }

    // 加载apk的icon图标
    public static Drawable loadApkIcon(Context context, String apkPath) {
        // getPackageArchiveInfo reads the uninstalled file's manifest; the source dirs are set so
        // loadIcon resolves resources from that file. An OutOfMemoryError while loading gives
        // null, the same result as an unparseable file.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    /**
     * True only when the package manager can parse the archive; a null result or any exception
     * counts as invalid.
     */
    public boolean isValidApk(Context context, String fileName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Only the back button id closes the screen.
     */
    private AdapterView.OnClickListener backClickListener = new AdapterView.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.btn_back:
                    FileExplorer.this.finish();
            }
        }
    };

    /**
     * Messages 0, 1 and 2 still queued from background threads are removed so they are not handled
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.handler.removeMessages(0);
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }

    /**
     * 刷新监听
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Pull-to-refresh rescans the current path; it is ignored while a scan is running.
        @Override
        public void onRefresh() {
            loadFiles(true);
        }
    };

    /**
     * While the first shown row is "..", the back key moves to that row's path; otherwise it
     * performs normal back. The key is always consumed, and with no rows nothing happens.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shownItems != null && shownItems.size() > 0) {
                if ((shownItems.get(0)).get("FileName") == "..") {
                    currentPath = (String) (shownItems.get(0)).get("FilePath");
                    loadFiles(false);
                } else {
                    onBackPressed();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*******************************************handler******************************************************/
    // 处理后台线程发来的消息
    @Override
    public void onHandlerMessage(Message msg) {
        // Codes: 0 publishes the scan and resets ready, 1 shows the no-space dialog, 2 closes the
        // loading dialog, 3 rebinds fileItems without touching ready, 4 hides and 5 shows the
        // empty view.
        switch (msg.what) {
            case 0:
                dismissLoadingDialog();
                adapter.setData(fileItems, true);
                shownItems = fileItems;
                refreshLayout.setRefreshing(false);
                ready = true;
                break;
            case 1:
                ToastUtil.showDialog(this, "您没有可用的解压空间，请清理空间后重试");
                break;
            case 2:
                dismissLoadingDialog();
                break;
            case 3:
                adapter.setData(fileItems, true);
                break;
            case 4:
                emptyView.setVisibility(View.GONE);
                break;
            case 5:
                emptyView.setVisibility(View.VISIBLE);
                break;
            default:
                super.onHandlerMessage(msg);
                break;
        }
    }

}
