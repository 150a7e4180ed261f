/*
 * Shows an app-management screen with three pager tabs: installed apps, apps with updates, and
 * package files found on storage. onCreate builds the views, fills the first two tabs from
 * DownloadManager, and starts handler message 1, which every 1.5 s refreshes the update rows and
 * the pending-download badge. A scan thread queries MediaStore and then walks each storage root's
 * Android/data. It fills fileItems with APK entries and zipItems with archives, and reports
 * through handler messages 3 and 9. loadZipInfo then opens the archives on another thread and adds
 * those that hold an APK through messages 5 and 6. Tapping a file installs it, checked apps are
 * uninstalled or queued, and server replies arrive in onHttpResponse.
 */
package com.drasaza.market.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drasaza.market.R;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadFormatter;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.AppListEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.data.entity.ZipModel;
import com.drasaza.market.http.request.AppIdRequest;
import com.drasaza.market.http.request.AppUpdateRequest;
import com.drasaza.market.http.response.AppIdResponse;
import com.drasaza.market.http.response.AppUpdateCountResponse;
import com.drasaza.market.http.response.AppUpdateResponse;
import com.drasaza.market.ui.adapter.AppInstalledAdapter;
import com.drasaza.market.ui.adapter.InstalledAdapter;
import com.drasaza.market.ui.adapter.UpdateAdapter;
import com.drasaza.market.ui.adapter.ViewPagerAdapter;
import com.drasaza.market.ui.widget.MyViewPager;
import com.drasaza.market.util.PackageUtil;
import com.drasaza.market.util.tools.ApkInstaller;
import com.drasaza.market.util.tools.NetworkUtils;
import com.drasaza.market.util.toast.ToastUtil;
import com.drasaza.market.util.file.FileUtils;
import com.drasaza.market.util.file.ZipExtractor;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.text.StringUtils;
import com.drasaza.market.util.thread.AsyncTask;
import com.drasaza.market.util.ui.activity.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * TabLayout+ViewPager应用管理
 */
public class AppManagerActivity extends BaseActivity {
    /**
     * Network type seen on the previous status tick; updateDownloadStatus compares against it to
     * notice a change to type 0, and onCreate seeds it with the current type.
     */
    private int lastNetworkType = -1;
    /**
     * Storage root paths. initViews reads them once and scanFiles reads them again on every scan;
     * if the lookup throws or returns nothing, scanFiles returns without walking any directory.
     */
    private String[] storageRoots = null;

    private int themeColor;
    private RelativeLayout deleteBar;
    private TextView deleteButton;

    /**
     * Gate for startScan: set false when a scan begins and true again only by message 6 or message
     * 0, so a pull-to-refresh during a running scan just stops the spinner.
     */
    private boolean needsReload = true;

    private HashMap<String, Drawable> iconCache = new HashMap();

    /**
     * Page to open first, from the "extra_type" intent extra; only 1 and 2 are honoured, any other
     * value opens page 0.
     */
    private int initialTab;

    private TabLayout tabLayout;
    private MyViewPager viewPager;

    //已安装
    private View installPackagePage;
    private AppInstalledAdapter installPackageAdapter;

    //可更新
    private View updatePage;
    private ListView updateList;
    private SwipeRefreshLayout updateRefresh;
    private UpdateAdapter updateAdapter;
    private TextView updateEmptyView;

    //安装包
    private View installedPage;
    private SwipeRefreshLayout installedRefresh;
    private ListView installedList;
    private InstalledAdapter installedAdapter;
    private TextView installedEmptyView;

    private View headerView;
    private TextView headInfo;

    private ImageView loadingImage;
    private Animation loadingAnimation;
    private RelativeLayout splashArea;


    private Thread scanThread;

    /**
     * Rows of the package tab, each a map with keys icon, FileName, FileInfo, FileVersion and
     * FilePath. startScan replaces it with a new list, and from message 3 on the installed adapter
     * shows this same list.
     */
    private List<Map<String, Object>> fileItems;
    /**
     * Archive entries held back from the list until loadZipInfo finds an APK inside them; message
     * 5 then moves each such map to the front of fileItems.
     */
    private List<Map<String, Object>> zipItems;
    /**
     * Scratch map reused by both scan loops on the scan thread; each file gets a new map before
     * its checks, and a skipped file's map is just dropped.
     */
    private HashMap<String, Object> currentFileItem;
    /**
     * 1 while the progress header is attached to installedList and 0 once message 6 removes it.
     * fileItemClickListener subtracts it, plus one for the spacer header, to turn a list position
     * into a fileItems index.
     */
    private int zipHeaderState = 0;
    /**
     * True from startScan until message 3; selecting page 2 while it is true shows the loading
     * overlay.
     */
    private boolean zipScanning = false;
    /**
     * Free space compared against an archive's unpacked size before InstallActivity is started.
     */
    long freeSpace = 0;

    private String statusText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        setupColorArea();
        // Seeding with the current type means a phone already on type 0 at launch does not count
        // as a change on the first tick, so no mobile-data dialog appears then.
        lastNetworkType = NetworkUtils.getNetworkType(this.activity);
        initialTab = getIntent().getIntExtra("extra_type", 0);
        initViews();
        // The views must exist before onAppListChanged and loadUpdateList fill the adapters.
        // Message 1 starts the 1.5 s status loop last.
        onAppListChanged();
        loadUpdateList();
        handler.sendEmptyMessage(1);
    }

    /**
     * Builds the loading overlay, the progress header and the three pages, in the order installed
     * apps, updates and package files, so pager index, tab index and title index agree. It ends by
     * starting the first file scan.
     */
    private void initViews() {

        themeColor = AppSettings.getSkinColor(activity);
        freeSpace = NetworkUtils.getFreeSpace(activity);
        splashArea = (RelativeLayout) findViewById(R.id.splashArea);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        splashArea.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingImage.setColorFilter(themeColor);
        loadingAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
        loadingImage.startAnimation(loadingAnimation);
        // installedPage must exist before setLoadingVisible below, which sets its visibility;
        // calling that method earlier would dereference a null field.
        installedPage = inflater.inflate(R.layout.item_am_pager, null);
        installedEmptyView = (TextView) installedPage.findViewById(R.id.tv_empty);
        // Stops the animation started just above and hides the overlay; it comes back only when
        // page 2 is selected while zipScanning is true.
        setLoadingVisible(false);

        // This field header carries headInfo, whose text searchFiles and loadZipInfo replace while
        // they run.
        headerView = inflater.inflate(R.layout.item_list_head, null);
        headInfo = (TextView) headerView.findViewById(R.id.headInfo);
        headInfo.setText("压缩包信息读取中");
        headInfo.setVisibility(View.VISIBLE);

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_clear_ignore).setOnClickListener(clickListener);
        findViewById(R.id.btn_download).setOnClickListener(clickListener);

        View fileExplorer = findViewById(R.id.rl_filexplorer);


        // The delete bar stays hidden until refreshDeleteBar counts at least one checked app.
        deleteBar = (RelativeLayout) findViewById(R.id.rl_delete);
        deleteBar.setVisibility(View.GONE);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(clickListener);

        fileExplorer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FileExplorer.class);
                startActivity(intent);
            }
        });

        viewPager = (MyViewPager) findViewById(R.id.vp);
        viewPager.addOnPageChangeListener(pageChangeListener);
        List<View> views = new ArrayList<>();

        installPackagePage = inflater.inflate(R.layout.item_am_paper_install, null);
        ListView listView = (ListView) installPackagePage.findViewById(R.id.lv);
        // This local ImageView hides the field headerView. The spacers added to the three lists
        // are these locals. The field, the item_list_head view holding headInfo, is what
        // startScan adds and message 6 removes.
        ImageView headerView = new ImageView(activity);
        // The same spacer height goes on all three lists. Each list therefore has a header at
        // position 0, which the package-list click handler accounts for.
        int headerHeight = activity.getResources().getDimensionPixelSize(R.dimen.size4);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(headerParams);
        listView.addHeaderView(headerView);
        installPackageAdapter = new AppInstalledAdapter(activity);
        installPackageAdapter.setListener(installPackageListener);
        listView.setAdapter(installPackageAdapter);
        views.add(installPackagePage);

        updatePage = inflater.inflate(R.layout.item_am_pager, null);
        updateEmptyView = (TextView) updatePage.findViewById(R.id.tv_empty);
        updateRefresh = (SwipeRefreshLayout) updatePage.findViewById(R.id.lv);
        // Pull-to-refresh spinner drawn white on the theme colour, matching the tab bar.
        updateRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        updateRefresh.setProgressBackgroundColorSchemeColor(themeColor);
        updateList = (ListView) updatePage.findViewById(R.id.lv_list);
        updateList.setVerticalScrollBarEnabled(false);
        updateList.setScrollbarFadingEnabled(false);
        updateList.setFastScrollEnabled(false);
        updateList.setVerticalScrollBarEnabled(false);
        headerView = new ImageView(activity);
        headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(headerParams);
        updateList.addHeaderView(headerView);
        updateRefresh.setOnRefreshListener(updateRefreshListener);
        updateAdapter = new UpdateAdapter(activity);
        // Empty listener: the adapter gets a callback object but nothing here reacts to its
        // events.
        updateAdapter.setListener(new UpdateAdapter.UpdateListener() {});
        updateList.setAdapter(updateAdapter);
        views.add(updatePage);


        installedRefresh = (SwipeRefreshLayout) installedPage.findViewById(R.id.lv);
        installedRefresh.setOnRefreshListener(installedRefreshListener);
        installedRefresh.setColorSchemeColors(getResources().getColor(R.color.white));
        installedRefresh.setProgressBackgroundColorSchemeColor(themeColor);
        installedList = (ListView) installedPage.findViewById(R.id.lv_list);
        installedList.setVerticalScrollBarEnabled(false);
        installedList.setScrollbarFadingEnabled(false);
        installedList.setFastScrollEnabled(false);
        installedList.setVerticalScrollBarEnabled(false);
        headerView = new ImageView(activity);
        headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        headerView.setLayoutParams(headerParams);
        installedList.addHeaderView(headerView);
        installedRefresh.setOnRefreshListener(installedRefreshListener);
        installedAdapter = new InstalledAdapter(this);
        installedList.setOnItemClickListener(fileItemClickListener);
        installedList.setAdapter(installedAdapter);
        views.add(installedPage);

        StorageManager storageManager = (StorageManager) this.getSystemService(Context.STORAGE_SERVICE);
        // A failure leaves storageRoots null; scanFiles fetches the paths again anyway and returns
        // early if they are still missing.
        try {
            storageRoots = NetworkUtils.getStoragePaths(this);
        } catch (Exception e) {

        }
        List<String> titles = new ArrayList<>();
        titles.add("已安装");
        titles.add("可更新");
        titles.add("安装包");
        // Views and titles are added in the same order, so titles.get(i) names page i.
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        tabLayout.setBackgroundColor(themeColor);
        tabLayout.setupWithViewPager(viewPager);
        // Selected tab is opaque white with a 2.5 dp indicator; unselected text uses the same
        // white at alpha 0xBB.
        tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);
        tabLayout.setSelectedTabIndicatorHeight(DownloadFormatter.dpToPx(activity, 2.5F));
        tabLayout.setTabTextColors(0xBBFFFFFF, 0xFFFFFFFF);
        if (initialTab == 1) {
            viewPager.setCurrentItem(1);
        } else if (initialTab == 2) {
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
        // needsReload starts true, so this first scan always runs; passing false keeps the
        // pull-to-refresh spinner off.
        startScan(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanThread = null;
        handler.removeMessages(1);
    }

    @Override
    public void onHandlerMessage(Message msg) {

        switch (msg.what) {
            // Sent by the scan thread once searchFiles has put the MediaStore results into
            // fileItems. The adapter gets that list here, and the overlay and spinner go away
            // before the Android/data walk and the archive pass finish.
            case 3:
                installedAdapter.setData(fileItems);
                installedRefresh.setRefreshing(false);
                setLoadingVisible(false);
                zipScanning = false;
                break;

            // Sent from the tap thread when the archive's unpacked size is larger than freeSpace.
            case 4:
                dismissLoadingDialog();
                ToastUtil.showToast(activity, "您没有可用的解压空间，请清理空间后重试");
                break;
            case 5:
                // The archive found by the scan thread joins fileItems here, on the UI thread.
                fileItems.add(0, (Map<String, Object>) msg.obj);
                installedAdapter.setData(fileItems);
                break;
            case 6:
                // End of a scan: sent after loadZipInfo or straight from message 9 when no
                // archives were found. Re-arming needsReload lets the next refresh rescan, and
                // zeroing zipHeaderState keeps click positions right after the header is removed.
                needsReload = true;
                installedList.removeHeaderView(headerView);
                zipHeaderState = 0;
                break;
            case 7:
                // Sent by either scan pass as soon as it finds any candidate file, hiding the
                // empty-list text.
                installedEmptyView.setVisibility(View.GONE);
                break;
            case 8:
                installedEmptyView.setVisibility(View.VISIBLE);
                installedEmptyView.setText("暂无安装包");
                break;
            case 9:
                // scanFiles posts its Runnable before sending this message, and the handler runs
                // them in that order, so the files it found are already in fileItems when the
                // adapter is reset here.
                installedAdapter.setData(fileItems);
                if (this.zipItems == null || this.zipItems.size() <= 0) {
                    handler.sendEmptyMessage(6);
                } else {
                    loadZipInfo();
                }
                break;

            case 0:
                dismissLoadingDialog();
                installedAdapter.setData(fileItems);
                installedRefresh.setRefreshing(false);
                needsReload = true;
                break;
            case 1:
                // The periodic tick. removeMessages before re-posting leaves exactly one pending
                // tick, so extra sends of message 1 do not start parallel loops.
                updateDownloadStatus();
                TextView tvDownloadCount = (TextView) findViewById(R.id.tv_download_count);
                int pendingCount = DownloadManager.getPendingCount(activity);
                tvDownloadCount.setVisibility(pendingCount <= 0 ? View.INVISIBLE : View.VISIBLE);
                tvDownloadCount.setText(pendingCount + "");
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 1500L);
                break;
            // Sent after an APK is handed to ApkInstaller or InstallActivity is started, closing
            // the dialog opened by the tap.
            case 2:
                dismissLoadingDialog();
                break;
            case 10:
                // Sent when ZipExtractor could not read the tapped archive.
                dismissLoadingDialog();
                ToastUtil.showToast(activity, "该压缩包解压失败，请查看文件是否完整");
                break;
            default:
                // Message codes not handled here fall through to BaseActivity.
                super.onHandlerMessage(msg);
                break;
        }

    }

    /**
     * Uses the cached update list when DownloadManager has one and updates the tab count.
     * Otherwise it shows the empty view and, only if there are pending apps, asks the server. The
     * loading dialog opened here is closed by the AppUpdateResponse branch of onHttpResponse, or
     * at once when nothing is pending.
     */
    private void loadUpdateList() {
        List<AppEntity> apps = DownloadManager.getUpdateList(activity);
        if (apps.size() > 0) {
            updateAdapter.setApps(apps);
            updateUpdateTabTitle(apps.size());
            updateEmptyView.setVisibility(View.INVISIBLE);
        } else {
            updateEmptyView.setVisibility(View.VISIBLE);
            showLoadingDialog();
            List<AppEntity> pendingList = DownloadManager.getPendingList(activity);
            if (pendingList.size() > 0) {
                AppUpdateRequest request = new AppUpdateRequest(AppListEntity.class,
                        DownloadManager.getPendingAppIds(activity),
                        versionCode);
                AppUpdateResponse response = new AppUpdateResponse();
                RequestManager.execute(activity, request, response);
            } else {
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Runs on the UI thread. It resets both lists and attaches the progress header, then starts
     * one thread that runs searchFiles, message 3, scanFiles and message 9 in that order. Both
     * passes fill the fresh lists, and the UI thread shows them through the handler.
     */
    private void startScan(final boolean showLoading) {
        if (!needsReload) {
            installedRefresh.setRefreshing(false);
            return;
        }
        needsReload = false;
        // The spinner shows only for a pull-to-refresh; the first scan from initViews passes
        // false.
        installedRefresh.setRefreshing(showLoading);
        fileItems = new ArrayList();
        zipItems = new ArrayList();
        zipScanning = true;
        // Adds the progress header above the package list, here on the UI thread; message 6 removes it again.
        installedList.addHeaderView(headerView);
        zipHeaderState = 1;
        this.scanThread = new Thread() {
            public void run() {
                // The dotted suffixes become LIKE patterns in searchFiles; scanFiles passes the
                // same suffixes without dots to FileUtils.listFiles.
                searchFiles(activity, new String[]{".apk", ".zip", ".dpk", ".gazip", ".xapk", ".gpk", ".npk"});
                handler.sendEmptyMessage(3);
                scanFiles();
                handler.sendEmptyMessage(9);
            }
        };
        this.scanThread.start();
    }


    /**
     * Recursively lists files with the package suffixes under each root's Android/data and builds
     * rows the same way searchFiles does: APKs go to tempList, archives to zipItems. Nothing
     * checks for files already found by searchFiles, so a file seen by both passes gets two rows.
     */
    public void scanFiles() {

        try {
            storageRoots = NetworkUtils.getStoragePaths(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ((storageRoots == null) || (storageRoots.length <= 0)) {
            return;
        }
        // Bails out when there is no activity to take a PackageManager from.
        if (activity == null) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        List<Map<String, Object>> tempList = new ArrayList();


        for (String root : storageRoots) {
            String dir = root + "/Android/data";
            File file = new File(dir);

            if ((file.exists()) && (file.isDirectory())) {
                Collection<File> list = com.drasaza.market.util.file.FileUtils.listFiles(new File(dir), new String[]{"apk", "zip", "dpk", "gazip", "xapk", "gpk", "npk"}, true);

                if (list != null && list.size() > 0) {

                    // Sent once per root whose listing is not empty, before any file there is
                    // parsed.
                    handler.sendEmptyMessage(7);

                    for (File item : list) {
                        String filepath = item.getPath();

                        currentFileItem = new HashMap();

                        if (filepath.toLowerCase().endsWith(".apk")) {

                            // Parses the APK without installing it; a file that cannot be parsed
                            // gives null and gets no row at all.
                            PackageInfo pi = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);

                            if (pi != null) {

                                ApplicationInfo appInfo = pi.applicationInfo;
                                // Pointing both source dirs at the archive lets PackageManager
                                // load the label and icon from the uninstalled APK.
                                appInfo.sourceDir = filepath;
                                appInfo.publicSourceDir = filepath;
                                String name = pm.getApplicationLabel(appInfo).toString();

                                String packageName = appInfo.packageName;
                                String version = pi.versionName;
                                Drawable icon = pm.getApplicationIcon(appInfo);
                                boolean isInstalled = isPackageInstalled(packageName);
                                currentFileItem.put("icon", icon);
                                currentFileItem.put("FileName", name);
                                // The row says "已安装" (installed) or "未安装" (not installed),
                                // depending on whether the package name is found on the device.
                                currentFileItem.put("FileInfo", isInstalled ? "已安装" : "未安装");
                                currentFileItem.put("FileVersion", version + "   " + FileUtils.formatSize(FileUtils.fileLength(item)));
                                currentFileItem.put("FilePath", item.getPath());

                                tempList.add(currentFileItem);

                            }
                        } else if (FileUtils.fileLength(item) > 0) {
                            boolean isZip = false;
                            // Size rule for non-APK files: .npk and lower-cased .zip need
                            // size/1024 of at least 10240, while .dpk, .gazip, .xapk and .gpk are
                            // kept at any non-zero size. Example: a 5,000,000-byte .zip gives
                            // 4882, below 10240, so it is skipped.
                            if ((!filepath.endsWith(".npk")) || (Long.valueOf(FileUtils.fileLength(item) / 1024) >= 10240)) {
                                if (filepath.endsWith(".apk")) {
                                    isZip = false;
                                } else if (filepath.toLowerCase().endsWith(".zip")) {
                                    if (Long.valueOf(FileUtils.fileLength(item) / 1024) < 10240) {
                                        // The continue leaves this file out; the map made for it
                                        // is discarded.
                                        continue;
                                    }
                                    isZip = true;
                                } else {
                                    isZip = true;
                                }
                                // Archive rows get the generic Android icon tinted with the theme
                                // colour until loadZipInfo finds a picture inside.
                                Drawable icon = getResources().getDrawable(R.drawable.ic_android);
                                icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                                currentFileItem.put("icon", icon);
                                currentFileItem.put("FileName", item.getName());
                                currentFileItem.put("FileInfo", "含数据包游戏");
                                currentFileItem.put("FileVersion", FileUtils.formatSize(FileUtils.fileLength(item)));
                                currentFileItem.put("FilePath", item.getPath());
                                if (isZip) {
                                    // Only archive entries carry "IsZip";
                                    // loadZipInfo skips items without it.
                                    currentFileItem.put("IsZip", Boolean.valueOf(isZip));
                                    zipItems.add(currentFileItem);
                                } else {
                                    tempList.add(currentFileItem);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Appended after the MediaStore results already in fileItems, on the UI thread, since the
        // adapter shows fileItems from message 3 on.
        final List<Map<String, Object>> found = tempList;
        handler.post(new Runnable() {
            public void run() {
                fileItems.addAll(found);
                installedAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Runs on the scan thread. It asks MediaStore for external files whose path ends in one of the
     * suffixes, sorted by date_modified ascending, and walks the cursor backwards so the newest
     * files come first. The APK rows it builds are put at the front of fileItems before message 3
     * hands the list to the adapter.
     */
    public void searchFiles(Context context, String[] filters) {

        // headInfo is a view, so the text change is posted to the UI thread instead of being set
        // from the scan thread.
        handler.post(new Runnable() {
            public void run() {
                headInfo.setText("小蓝正在努力搜索亲的应用");
            }
        });
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] columns = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.TITLE};
        String selection = "";
        // Builds one OR clause per suffix on the DATA column ("_data"). For {".apk", ".zip"} the
        // result is: _data LIKE '%.apk' OR _data LIKE '%.zip'.
        for (int i = 0; i < filters.length; i++) {
            if (i != 0) {
                selection = selection + " OR ";
            }
            selection = selection + MediaStore.Files.FileColumns.DATA + " LIKE '%" + filters[i] + "'";
        }

        // A null cursor adds nothing, leaving fileItems empty until scanFiles appends its own
        // results.
        Cursor cursor = context.getContentResolver().query(uri, columns, selection, null, "date_modified");
        if (cursor != null) {
            List<Map<String, Object>> tempList = new ArrayList();
            // An empty result skips the loop, so message 7 is never sent and the empty-list text
            // stays visible.
            if (cursor.moveToLast()) {
                handler.sendEmptyMessage(7);
                PackageManager pm = context.getPackageManager();
                do {
                    String filepath = cursor.getString(0);

                    File item = new File(filepath);

                    if (item != null) {

                        currentFileItem = new HashMap();

                        if (filepath.toLowerCase().endsWith(".apk")) {

                            PackageInfo pi = pm.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);

                            if (pi != null) {

                                ApplicationInfo appInfo = pi.applicationInfo;
                                appInfo.sourceDir = filepath;
                                appInfo.publicSourceDir = filepath;
                                String name = pm.getApplicationLabel(appInfo).toString();

                                String packageName = appInfo.packageName;
                                String version = pi.versionName;
                                Drawable icon = pm.getApplicationIcon(appInfo);
                                boolean isInstalled = isPackageInstalled(packageName);
                                currentFileItem.put("icon", icon);
                                currentFileItem.put("FileName", name);
                                currentFileItem.put("FileInfo", isInstalled ? "已安装" : "未安装");
                                currentFileItem.put("FileVersion", version + "   " + FileUtils.formatSize(FileUtils.fileLength(item)));
                                currentFileItem.put("FilePath", item.getPath());

                                tempList.add(currentFileItem);

                            }
                        } else if (FileUtils.fileLength(item) > 0) {
                            boolean isZip = false;
                            if ((!filepath.endsWith(".npk")) || (Long.valueOf(FileUtils.fileLength(item) / 1024) >= 10240)) {
                                if (filepath.endsWith(".apk")) {
                                    isZip = false;
                                } else if (filepath.toLowerCase().endsWith(".zip")) {
                                    if (Long.valueOf(FileUtils.fileLength(item) / 1024) < 10240) {
                                        // Inside a do-while, continue jumps to the
                                        // moveToPrevious() condition, so the cursor still advances
                                        // past the skipped file.
                                        continue;
                                    }
                                    isZip = true;
                                } else {
                                    isZip = true;
                                }
                                Drawable icon = getResources().getDrawable(R.drawable.ic_android);
                                icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                                currentFileItem.put("icon", icon);
                                currentFileItem.put("FileName", item.getName());
                                currentFileItem.put("FileInfo", "含数据包游戏");
                                currentFileItem.put("FileVersion", FileUtils.formatSize(FileUtils.fileLength(item)));
                                currentFileItem.put("FilePath", item.getPath());
                                if (isZip) {
                                    currentFileItem.put("IsZip", Boolean.valueOf(isZip));
                                    zipItems.add(currentFileItem);
                                } else {
                                    tempList.add(currentFileItem);
                                }
                            }
                        }
                    }
                }
                while (cursor.moveToPrevious());
                // Inserted at index 0 on the scan thread. This is safe only because the adapter
                // receives fileItems later, in message 3.
                fileItems.addAll(0, tempList);
            }
            // The cursor is closed after the walk; a null cursor has nothing to close.
            cursor.close();
        }
    }


    /**
     * A package counts as installed when getPackageInfo finds it; NameNotFoundException means not
     * installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        boolean isInstalled = true;
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * Called on the UI thread from message 9; it sets the header text, then reads each archive on
     * a new thread. Only archives with a top-level APK are shown, each sent as message 5 with its
     * icon set. Archives that fail to open or hold no APK stay hidden, and message 6 ends the pass
     * either way.
     */
    private void loadZipInfo() {
        headInfo.setText("小蓝正在为您更新压缩包信息");
        zipHeaderState = 1;
        new Thread() {
            public void run() {
                if ((zipItems != null) && (zipItems.size() > 0)) {
                    Drawable drawable = null;
                    for (Map item : zipItems) {
                        if (item.get("IsZip") != null) {
                            File file = new File((String) item.get("FilePath"));
                            HashMap info = null;
                            try {
                                info = readZipInfo(file);
                                // An archive with no top-level APK is skipped here. If readZipInfo
                                // throws, info stays null and the check below skips the archive
                                // instead.
                                if (!info.containsKey("IsApk")) {
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if ((info != null) && (info.size() > 0) && (info.get("IsApk") != null)) {
                                Object object = info.get("FilePic");
                                if (object != null) {
                                    // Uses the top-level PNG found in the archive as the row icon;
                                    // when there is none, the tinted default icon is used.
                                    drawable = (Drawable) object;
                                } else {
                                    drawable = null;
                                }
                                if (drawable == null) {
                                    drawable = getResources().getDrawable(R.drawable.ic_android);
                                    drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                                }
                                item.put("icon", drawable);
                                // The same map object travels in the message and is inserted into
                                // fileItems by message 5 on the UI thread.
                                handler.obtainMessage(5, item).sendToTarget();
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(6);
            }
        }.start();
    }


    /**
     * Scans the archive's entries with GBK names until it has seen both a top-level APK and a
     * top-level PNG, or the entries run out. It returns "IsApk" and/or "FilePic" and nothing else.
     * Example: "game.apk" counts, while "assets/game.apk" has a slash and is ignored. A later
     * top-level PNG read before the loop stops replaces the earlier picture.
     */
    private HashMap<String, Object> readZipInfo(File file)
            throws IOException {
        HashMap info = new HashMap();
        // The encoding argument makes entry names stored in GBK decode correctly; the finally
        // block closes the archive even when reading an entry throws.
        ZipFile zf = new ZipFile(file, "GBK");
        try {
            Enumeration entries = zf.getEntries();
            boolean hasPic = false;
            boolean hasApk = false;
            while ((entries.hasMoreElements()) && ((!hasPic) || (!hasApk))) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String path = entry.getName();
                path = path.replace("//", "/");
                if ((checkSlashCount(path, '/', 0)) && (!entry.isDirectory())) {
                    if (path.endsWith(".apk")) {
                        info.put("IsApk", Boolean.valueOf(true));
                        hasApk = true;
                    } else if (path.endsWith(".png")) {
                        InputStream is = zf.getInputStream(entry);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        info.put("FilePic", new BitmapDrawable(bitmap));
                        hasPic = true;
                    }
                }
            }
        } finally {
            zf.close();
        }
        return info;
    }

    /**
     * Returns true when path holds at most max copies of check, and stops at the first copy beyond
     * that. With max 0: "a.apk" has no slash and gives true; "dir/a.apk" gives false at the first
     * slash.
     */
    private boolean checkSlashCount(String path, char check, int max) {
        boolean result = false;
        int count = 0;
        for (int i = 0; i < path.length(); i++) {
            if (path.charAt(i) != check) {
                continue;
            }
            if (count > max) {
                return result;
            }
            count++;
        }

        if (count <= max) {
            result = true;
        }
        return result;
    }


    /**
     * Hides the clear-ignore label on page 0 or when TypeDao has no records of type 3; otherwise
     * shows their count in the label.
     */
    private void updateClearIgnoreView() {
        TextView view = (TextView) findViewById(R.id.tv_clear_ignore);
        view.setVisibility(View.INVISIBLE);

        if (viewPager.getCurrentItem() == 0) {
            return;
        }

        int ignoreSize = TypeDao.countByType(activity, 3);

        if (ignoreSize <= 0) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(getString(R.string.am_clear_ignore, ignoreSize + ""));
    }

    /**
     * The delete bar is visible exactly when at least one app in the given list is checked, and
     * its text shows that count.
     */
    private void refreshDeleteBar(List<AppEntity> apps) {
        int checked = countChecked(apps);
        if (checked <= 0) {
            deleteButton.setText(getString(R.string.delete_nosize));
            deleteBar.setVisibility(View.GONE);
        } else {
            deleteButton.setText(getString(R.string.delete_size1, checked + ""));
            deleteBar.setVisibility(View.VISIBLE);
        }
    }

    private int countChecked(List<AppEntity> apps) {
        int checked = 0;
        for (AppEntity app : apps) {
            if (app.isChecked()) {
                checked++;
            }
        }
        return checked;
    }

    private void setAllChecked(boolean checked, List<AppEntity> apps) {
        for (AppEntity app : apps) {
            app.setChecked(checked);
        }
    }

    /**
     * Tab 1 shows the plain title for zero apps and the titled count otherwise; getTabAt(1) relies
     * on the three tabs added in initViews.
     */
    private void updateUpdateTabTitle(int size) {
        if (size <= 0) {
            tabLayout.getTabAt(1).setText(R.string.am_update);
        } else {
            tabLayout.getTabAt(1).setText(getString(R.string.am_update1, size + ""));
        }
    }


    @Override
    protected void onHttpResponse(HttpResponse response) {
        if (response instanceof AppUpdateResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity entity = (AppListEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    List<AppEntity> apps = entity.getApps();
                    // The empty view and tab count follow the size of the server list, while the
                    // adapter shows what DownloadManager returns after storing it.
                    updateEmptyView.setVisibility(apps.size() > 0
                            ? View.INVISIBLE
                            : View.VISIBLE);
                    DownloadManager.setUpdateList(activity, apps);
                    updateAdapter.setApps(DownloadManager.getUpdateList(activity));
                    updateUpdateTabTitle(apps.size());
                }
            } else {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            dismissLoadingDialog();
        }
        if (response instanceof AppIdResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                BaseEntity entity = response.getBaseEntity();
                if (entity.getCode() == 0) {
                    AppIdResponse idResponse = (AppIdResponse) response;
                    String title = idResponse.getTitle();
                    AppEntity app = new AppEntity();
                    // The detail screen gets an entity with only the app id from the reply and the
                    // title carried in the response object.
                    app.setAppId(entity.getAppId());
                    app.setTitle(title);
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", app);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(activity, entity.getMessage());
                }
            } else {
                ToastUtil.showToast(activity, response.getTaskErrorMessage());
            }
            dismissLoadingDialog();
        }
        if (response instanceof AppUpdateCountResponse) {
            if (response.getTaskError() == AsyncTask.TaskError.NONE) {
                AppListEntity entity = (AppListEntity) response.getBaseEntity();
                if (entity.getCode() == 0) {
                    // Errors and non-zero codes here are ignored silently; no toast or dialog
                    // change follows.
                    AppUpdateRequest request = new AppUpdateRequest(AppListEntity.class,
                            DownloadManager.getPendingAppIds(activity),
                            versionCode);
                    AppUpdateResponse httpResponse = new AppUpdateResponse();
                    RequestManager.execute(activity, request, httpResponse);
                }
            }
        }
    }


    @Override
    protected void onPackagesChanged() {

        List<AppEntity> apps = DownloadManager.getAppList(activity);

        installPackageAdapter.setApps(apps);
        updateClearIgnoreView();
        if (apps.size() <= 0) {
            tabLayout.getTabAt(0).setText(R.string.am_installed);
        } else {
            tabLayout.getTabAt(0).setText(getString(R.string.am_installed1, apps.size() + ""));
        }
    }

    @Override
    protected void onPackageReplaced(String dataString) {
        List<DownloadEntity> downloads = DownloadManager.getDownloads(activity);
        if ((downloads != null) && (downloads.size() > 0)) {
            for (DownloadEntity download : downloads) {
                if (dataString.contains(download.getPackageName())) {
                    download.setStatus(2);
                    DownloadDao.updateStatus(activity, download);
                }
            }
        }

    }


    @Override
    protected void onAppListChanged() {

        List<AppEntity> apps = DownloadManager.getAppList(activity);

        installPackageAdapter.setApps(apps);
        updateClearIgnoreView();
        if (apps.size() <= 0) {
            tabLayout.getTabAt(0).setText(R.string.am_installed);
        } else {
            tabLayout.getTabAt(0).setText(getString(R.string.am_installed1, apps.size() + ""));
        }

    }

    @Override
    protected void onPackageRemoved(String packageName) {
        List<AppEntity> apps = DownloadManager.getAppList(activity);

        installPackageAdapter.setApps(apps);
        if (apps.size() <= 0) {
            tabLayout.getTabAt(0).setText(R.string.am_installed);
        } else {
            tabLayout.getTabAt(0).setText(getString(R.string.am_installed1, apps.size() + ""));
        }
    }


    /**
     * Runs on every tick of message 1 and touches only the rows currently laid out in updateList.
     * The spacer header has no ll_operation and is skipped. networkState is 1 for type -1, 2 when
     * the type has just become 0, and 0 otherwise. Example: previous tick type 1 and now type 0
     * gives 2; the next tick, still on 0, gives 0.
     */
    public void updateDownloadStatus() {
        final int count = updateList.getChildCount();
        int networkType = NetworkUtils.getNetworkType(activity);
        int networkState = 0;

        if (networkType == -1) {
            networkState = 1;
        }
        if ((networkType == 0) && (lastNetworkType != networkType)) {
            networkState = 2;
        }
        for (int i = 0; i < count; i++) {
            View child = updateList.getChildAt(i);
            LinearLayout llOperation = (LinearLayout) child.findViewById(R.id.ll_operation);
            if (llOperation == null) {
                continue;
            }

            TextView updateOperation = (TextView) child.findViewById(R.id.tv_operation);
            TextView updateSize = (TextView) child.findViewById(R.id.tv_size);
            AppEntity app = (AppEntity) llOperation.getTag();
            DownloadEntity download = DownloadManager.getDownloadByAppId(activity, app.getAppId());
            // Rows with no download record, or with status -1, show the plain update label and
            // nothing else changes.
            if (download == null || download.getStatus() == -1) {
                updateOperation.setText(R.string.am_do_update);
                continue;
            }
            if (download.getStatus() == 0) {
                // In either network state, status-0 downloads move to status 1, go to
                // the task DownloadManager and are saved.
                if ((networkState == 1) || (networkState == 2)) {
                    download.setStatus(1);
                    com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, download);
                    DownloadDao.updateStatus(activity, download);
                }
                Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
                updateOperation.setText(R.string.am_do_updating);
                long downloadSize = download.getDownloadSize();
                long tempSize = download.getDownloadBeforeSize();
                // Saving the current size as the before-size each tick lets the next tick compare
                // against this one.
                download.setDownloadBeforeSize(downloadSize);
                // A download at 0 bytes shows the connecting text instead of speed and progress.
                if (downloadSize == 0) {
                    updateSize.setText(R.string.download_connecting);
                } else {
                    float speed = download.getmCurrentSpeed();
                    String speedString = DownloadFormatter.formatSpeedAndRemaining(downloadSize, speed, app.getSize() * 1024);
                    updateSize.setText(speedString
                            + "     " + DownloadFormatter.formatSizeMegaBytes(downloadSize)
                            + "/" + DownloadFormatter.formatSizeLarge(app.getSize()));
                }
                continue;
            }
            // Status 1 shows "继续" (continue) with the full size. Other statuses show installing
            // when file data is present, the zip status is not 1 and unzipping was not cancelled;
            // otherwise they show install.
            if (download.getStatus() == 1) {
                updateSize.setText(DownloadFormatter.formatSizeLarge(app.getSize()));
                updateOperation.setText("继续");
            } else if (!StringUtils.isEmpty(download.getFileData()) && download.getZipStatus() != 1
                    && !download.isCancelZip()) {
                updateOperation.setText(R.string.installing);
            } else {
                updateOperation.setText(R.string.install);
                updateSize.setText(DownloadFormatter.formatSizeLarge(app.getSize()));
            }
        }

        // Shown only with the reminder setting on. "继续" re-evaluates the rows shown when it is
        // tapped.
        if ((networkState == 2) && (AppSettings.isWifiRemind(activity))) {
            // networkState is 2 only on the tick where the type changes to 0, so the dialog
            // appears once per switch, not on every tick.
            ToastUtil.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < updateList.getChildCount(); i++) {
                        View child = updateList.getChildAt(i);
                        LinearLayout llOperation = (LinearLayout) child.findViewById(R.id.ll_operation);
                        if (llOperation == null) {
                            continue;
                        }

                        TextView updateOperation = (TextView) child.findViewById(R.id.tv_operation);
                        TextView updateSize = (TextView) child.findViewById(R.id.tv_size);
                        AppEntity app = (AppEntity) llOperation.getTag();
                        DownloadEntity download = DownloadManager.getDownloadByAppId(activity, app.getAppId());
                        // Here a record with status -1 is reset to 0, queued and saved, while the
                        // row keeps the update label until the next tick.
                        if (download == null || download.getStatus() == -1) {
                            updateOperation.setText(R.string.am_do_update);
                            // rows without a download record have nothing to restart
                            if (download != null) {
                                download.setStatus(0);
                                com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, download);
                                DownloadDao.updateStatus(activity, download);
                            }
                            continue;
                        }
                        if (download.getStatus() == 0) {
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim);
                            updateOperation.setText(R.string.am_do_updating);
                            long downloadSize = download.getDownloadSize();
                            long tempSize = download.getDownloadBeforeSize();
                            download.setDownloadBeforeSize(downloadSize);
                            if (downloadSize == 0) {
                                updateSize.setText(R.string.download_connecting);
                            } else {
                                float speed = download.getmCurrentSpeed();
                                String speedString = DownloadFormatter.formatSpeedAndRemaining(downloadSize, speed, app.getSize() * 1024);
                                updateSize.setText(speedString
                                        + "     " + DownloadFormatter.formatSizeMegaBytes(downloadSize)
                                        + "/" + DownloadFormatter.formatSizeLarge(app.getSize()));
                            }
                            continue;
                        }
                        // Paused downloads are set back to 0, dispatched, queued and saved. This
                        // pass still shows "继续", and the next tick shows their progress.
                        if (download.getStatus() == 1) {

                            updateSize.setText(DownloadFormatter.formatSizeLarge(app.getSize()));
                            updateOperation.setText("继续");
                            download.setStatus(0);
                            com.drasaza.market.util.network.downloads.DownloadManager.dispatchTask(activity, download);
                            com.drasaza.market.util.network.downloads.DownloadManager.enqueueTask(activity, download);
                            DownloadDao.updateStatus(activity, download);

                        } else if (!StringUtils.isEmpty(download.getFileData()) && download.getZipStatus() != 1
                                && !download.isCancelZip()) {
                            updateOperation.setText(R.string.installing);
                        } else {
                            updateOperation.setText(R.string.install);
                            updateSize.setText(DownloadFormatter.formatSizeLarge(app.getSize()));
                        }
                    }
                }
            }, "取消", null);
        }

        // Stored last, after the rows and the dialog, so the next tick sees this tick's type as
        // the previous one.
        lastNetworkType = networkType;
    }

    /**
     * Switches between the package page and the loading overlay; the animation runs only while the
     * overlay is shown.
     */
    private void setLoadingVisible(boolean visible) {
        if (!visible) {
            this.loadingImage.clearAnimation();
            installedPage.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            splashArea.setVisibility(View.GONE);
        } else {
            installedPage.setVisibility(View.GONE);
            this.loadingImage.startAnimation(loadingAnimation);
            loadingImage.setVisibility(View.VISIBLE);
            splashArea.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.tv_clear_ignore:
                    // Clears all type-3 records, updates the label, then asks the server for a
                    // fresh update list built from getUninstalledAppsParam; the reply arrives in
                    // onHttpResponse.
                    TypeDao.deleteByType(activity, 3);
                    updateClearIgnoreView();
                    AppUpdateRequest request = new AppUpdateRequest(AppListEntity.class,
                            DownloadManager.getUninstalledAppsParam(activity),
                            versionCode);
                    AppUpdateResponse response = new AppUpdateResponse();
                    RequestManager.execute(activity, request, response);
                    break;
                case R.id.btn_download:
                    Intent intent = new Intent(activity, DownloadActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_check: {
                    List<AppEntity> apps;
                    if (viewPager.getCurrentItem() == 0) {
                        apps = DownloadManager.getAppList(activity);
                    } else {
                        apps = DownloadManager.getUpdateList(activity);
                    }
                    int checked = countChecked(apps);
                    // Select-all toggle: if any app is unchecked, all get checked; if all are
                    // checked, all get cleared. Example: 3 apps with 1 checked gives true and
                    // checks all three. An empty list gives false and changes nothing.
                    boolean allChecked = apps.size() != checked;
                    setAllChecked(allChecked, apps);
                    if (viewPager.getCurrentItem() == 0) {
                        installPackageAdapter.notifyDataSetChanged();
                    } else {
                        updateAdapter.notifyDataSetChanged();
                    }
                    refreshDeleteBar(apps);

                }
                break;

                // Page 0 uninstalls the checked apps and any other page queues them as downloads
                // (see deleteItems). With silent install on, it goes straight to confirmDelete.
                // Otherwise it offers the settings screen, or deletes after "以后提醒" (remind later).
                // Once that flag is set, a plain confirmation dialog is used instead.
                case R.id.tv_delete: {
                    final List<AppEntity> apps;
                    if (viewPager.getCurrentItem() == 0) {
                        apps = DownloadManager.getAppList(activity);
                    } else {
                        apps = DownloadManager.getUpdateList(activity);
                    }

                    if (AppSettings.isJingmoInstall(activity)) {
                        confirmDelete(apps);
                        if (viewPager.getCurrentItem() == 0) {
                            installPackageAdapter.notifyDataSetChanged();
                        } else {
                            updateAdapter.notifyDataSetChanged();
                        }
                        refreshDeleteBar(apps);
                    } else if (!AppSettings.isJingmoInstall(activity) && !AppSettings.isNeverOpenJingMo(activity)) {
                        ToastUtil.showDialog(activity, "温馨提示", "开启静默安装可以快速删除游戏(需要root)", "马上开启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(activity, SettingActivity.class);
                                startActivity(intent);
                            }
                        }, "以后提醒", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Setting the flag sends later taps to the plain confirmation
                                // dialog instead of this prompt.
                                AppSettings.setNeverOpenJingMo(activity, true);
                                confirmDelete(apps);
                                if (viewPager.getCurrentItem() == 0) {
                                    installPackageAdapter.notifyDataSetChanged();
                                } else {
                                    updateAdapter.notifyDataSetChanged();
                                }
                                refreshDeleteBar(apps);
                            }
                        });
                    } else {
                        ToastUtil.showDialog(activity, "温馨提示", "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                confirmDelete(apps);
                                if (viewPager.getCurrentItem() == 0) {
                                    installPackageAdapter.notifyDataSetChanged();
                                } else {
                                    updateAdapter.notifyDataSetChanged();
                                }
                                refreshDeleteBar(apps);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                    }

                }
                break;
            }
        }
    };

    /**
     * Asks for confirmation only on a rooted device with silent install on; in every other case
     * deleteItems runs at once.
     */
    private void confirmDelete(final List<AppEntity> apps) {
        if (DownloadFormatter.isRooted()) {
            if (AppSettings.isJingmoInstall(this)) {
                ToastUtil.showDialog(this, "温馨提示", "确定要删除吗", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItems(apps);
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                deleteItems(apps);
            }
        } else {
            deleteItems(apps);
        }
    }

    /**
     * On page 0, checked apps are uninstalled through PackageUtil; on other pages they are added
     * to DownloadManager downloads. Every app is unchecked afterwards, checked or not, so the list
     * leaves with no selection.
     */
    private void deleteItems(List<AppEntity> apps) {
        for (int i = 0; i < apps.size(); i++) {
            AppEntity app = apps.get(i);
            if (app.isChecked()) {
                if (viewPager.getCurrentItem() == 0) {
                    PackageUtil.uninstall(activity, app.getPackageName());
                } else {
                    DownloadManager.addDownload(activity, app);
                }
            }
            app.setChecked(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (deleteBar.getVisibility() == View.VISIBLE) {
            List<AppEntity> apps;
            if (viewPager.getCurrentItem() == 0) {
                apps = DownloadManager.getAppList(activity);
            } else {
                apps = DownloadManager.getUpdateList(activity);
            }
            setAllChecked(false, apps);
            if (viewPager.getCurrentItem() == 0) {
                installPackageAdapter.notifyDataSetChanged();
            } else {
                updateAdapter.notifyDataSetChanged();
            }
            refreshDeleteBar(apps);
        } else {
            super.onBackPressed();
        }
    }


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // Pages 0 and 1 reload the update list, which may start a request, and refresh the
        // clear-ignore label while hiding the delete bar and overlay. Page 2 shows the overlay
        // only while the scan thread has not yet sent message 3.
        @Override
        public void onPageSelected(int pos) {
            switch (pos) {

                case 0:
                    loadUpdateList();
                    viewPager.setCurrentItem(0);


                    deleteBar.setVisibility(View.GONE);
                    updateClearIgnoreView();
                    setLoadingVisible(false);
                    break;

                case 1:
                    loadUpdateList();
                    viewPager.setCurrentItem(1);
                    deleteBar.setVisibility(View.GONE);
                    updateClearIgnoreView();
                    setLoadingVisible(false);
                    break;

                case 2:
                    deleteBar.setVisibility(View.GONE);

                    viewPager.setCurrentItem(2);
                    if (zipScanning) {
                        setLoadingVisible(true);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The spinner stops at once. Any request started by loadUpdateList reports back
     * through onHttpResponse.
     */
    private SwipeRefreshLayout.OnRefreshListener updateRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadUpdateList();
            updateRefresh.setRefreshing(false);
        }
    };

    /**
     * startScan returns at once while a scan is still running, since needsReload is false then,
     * and only stops the spinner.
     */
    private SwipeRefreshLayout.OnRefreshListener installedRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            startScan(true);
        }
    };

    /**
     * Maps the checked radio button's child index to the pager page; index 1 also reloads the
     * update list, and the delete bar is recounted from that page's list.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            List<AppEntity> apps;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getId() == checkedId) {
                    if (i == 1) {
                        loadUpdateList();
                    }
                    viewPager.setCurrentItem(i);
                    if (i == 0) {
                        apps = DownloadManager.getAppList(activity);
                    } else {
                        apps = DownloadManager.getUpdateList(activity);
                    }
                    refreshDeleteBar(apps);
                    updateClearIgnoreView();
                }
            }
        }
    };
    AdapterView.OnItemClickListener fileItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ((fileItems == null) || (fileItems.size() <= 0)) {
                return;
            }

            if (position - 1 - zipHeaderState < 0) {
                return;
            }
            HashMap<String, Object> item = (HashMap) fileItems.get(position - 1 - zipHeaderState);
            if ((item == null) || (item.size() <= 0)) {
                return;
            }

            final String path = (String) item.get("FilePath");

            if (new File(path).isDirectory()) {
                return;
            }

            showLoadingDialog();
            new Thread() {
                public void run() {
                    // APKs go to ApkInstaller. Any other file is read as an archive and handed to
                    // InstallActivity with its path, export path and unpacked size; an unreadable
                    // one sends message 10.
                    if (path.toLowerCase().endsWith(".apk")) {
                        ApkInstaller.install(activity, path);
                        handler.sendEmptyMessage(2);
                    } else {
                        ZipModel zip = ZipExtractor.readZipInfo(path);
                        if (zip != null) {
                            // freeSpace was read once in initViews, so this compares
                            // against the figure from when the screen opened.
                            if (freeSpace < zip.getUnSize()) {
                                handler.sendEmptyMessage(4);
                            } else {
                                Intent intent = new Intent(activity, InstallActivity.class);
                                intent.putExtra("ImportFilePath", path);
                                intent.putExtra("ExportPath", zip.getExportPath());
                                intent.putExtra("unZipSize", zip.getUnSize());
                                startActivity(intent);
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            handler.sendEmptyMessage(10);
                        }
                    }
                }
            }.start();
        }
    };
    /**
     * onSelectionChanged recounts checks from DownloadManager's app list. onDetailClick looks up
     * the app id by package name, and the title kept in AppIdResponse is used when onHttpResponse
     * opens the detail screen.
     */
    private AppInstalledAdapter.AppInstalledListener installPackageListener = new AppInstalledAdapter.AppInstalledListener() {
        @Override
        public void onSelectionChanged() {
            List<AppEntity> apps = DownloadManager.getAppList(activity);
            refreshDeleteBar(apps);
        }

        @Override
        public void onDetailClick(AppEntity app) {
            showLoadingDialog();
            AppIdRequest request = new AppIdRequest(BaseEntity.class, app.getPackageName(), versionCode);
            AppIdResponse httpResponse = new AppIdResponse(app.getTitle());
            RequestManager.execute(activity, request, httpResponse);
        }
    };

}
