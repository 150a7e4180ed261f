/*
 * Drives NewHomeActivity under Robolectric against the server that Backend.start brings up, and
 * checks the home list's headers, its paged rows, the banner's timing, the gold grid's refresh,
 * the one-time notice and the per-row download buttons. setUp clears shared singletons before each
 * test. openHome then blocks through Backend.waitFor until every section header is in, page 1 has
 * rows and no loading footer is left. After that, header, row and StartTest.rowText read views by
 * their list position. Timed behaviour is driven with runFor, which advances the main looper's
 * clock instead of waiting in real time.
 */
package com.drasaza.market;

import static com.drasaza.market.StartTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.database.DownloadDao;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.SplashActivity;
import com.drasaza.market.ui.fragment.UserCenterFragment;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home feed (NewHomeActivity page 0, HomeFragment with HomeView) against the stand-in's home reply. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    // list_home's headers, in HomeView's order: banner, channels, then the home reply's five sections
    private static final int BANNER = 0, GOLD = 2, SECTIONS = 7;

    /**
     * Shared by the settings calls, the download DAO and the shadowed package manager, so whatever
     * the tests store or install is seen by the activity under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openHome, or directly by tests that build the activity themselves; list is only valid
     * after openHome has run.
     */
    private NewHomeActivity home;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Nulls the static "instance" field of each class through reflection; the target is null
        // because the field is static. A singleton kept from an earlier test is then not reused
        // against this test's application.
        for (Class<?> c : new Class<?>[]{UserCenterFragment.class, DownloadManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // no version check dialog in the way
        AppSettings.updateLastCheckUpdate(app);
    }

    /** Opens home as the app does after the splash, and waits for the home reply and its page 1 of apps. */
    private void openHome(Intent intent) {
        // setup() runs the activity through create, start, resume and visible; a null intent gives
        // the activity its default launch intent, as the splash-less start.
        home = Robolectric.buildActivity(NewHomeActivity.class, intent).setup().get();
        list = home.findViewById(R.id.list_home);
        // All three conditions are needed: SECTIONS headers means the home reply is laid out,
        // rows() > 0 means page 1 arrived, and no footer means the loading footer was removed. If
        // waitFor returns false, the test fails here.
        assertTrue(Backend.waitFor(() -> list.getHeaderViewsCount() == SECTIONS && rows() > 0
                && list.getFooterViewsCount() == 0));
    }

    /**
     * The adapter's count includes header and footer views, so both are subtracted. For example, 7
     * headers plus 20 apps plus 1 loading footer gives 28 - 7 - 1 = 20 rows.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Asks the adapter to build or bind the view at that position with no view to recycle; for
     * positions below SECTIONS this is the header view itself.
     */
    private View header(int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task that falls due, so
     * scheduled banner and button updates fire at once.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void feedShowsTheHomeReplyAndThenPageOneOfTheAppList() {
        openHome(null);
        ViewPager banner = header(BANNER).findViewById(R.id.vp2);
        assertEquals(4, banner.getAdapter().getCount());
        assertEquals(4, ((RadioGroup) header(BANNER).findViewById(R.id.rg_ad)).getChildCount());
        GridView gold = header(GOLD).findViewById(R.id.appListGridView);
        assertEquals(8, gold.getAdapter().getCount());
        assertEquals("编辑精选", ((TextView) header(GOLD).findViewById(R.id.my_category_tip_text)).getText().toString());
        // the recommended list starts at page 1: the catalogue's apps 1 to 20
        assertEquals(20, rows());
        // Adapter position SECTIONS is the first row after the seven headers, i.e. the first app
        // of page 1.
        assertEquals("星河远征", rowText(list, SECTIONS, R.id.tv_title));
    }

    /** Opened after the splash's preload with no app list stored yet, home still starts the list at page 1. */
    @Test
    public void preloadedHomeWithoutStoredAppsStartsAtPageOne() {
        // The first open is needed so the later open with the refresh extra follows a completed
        // home load; the stored app list is then emptied before reopening.
        openHome(null);
        AppSettings.setHomeApp(app, "");
        openHome(new Intent(app, NewHomeActivity.class).putExtra("extra_needrefreash", true));
        assertEquals(20, rows());
        assertEquals("星河远征", rowText(list, SECTIONS, R.id.tv_title));
    }

    /** With no server to answer and no cached home list, the failed first load ends the refresh and home stays open. */
    @Test
    public void failedFirstLoadWithoutCacheEndsTheRefresh() throws Exception {
        String saved = UrlConfig.baseUrl;
        // Port 0 makes the OS pick a free port; closing the socket at the end of the try leaves
        // nothing listening there, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            UrlConfig.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // baseUrl is a static shared by every later test, so it is restored in finally even when
        // an assertion fails.
        try {
            home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
            ListView feed = home.findViewById(R.id.list_home);
            // the loading footer goes and the spinner stops
            assertTrue(Backend.waitFor(() -> feed.getFooterViewsCount() == 0));
            assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.p2rlvhome)).isRefreshing());
            assertFalse(home.isFinishing());
        } finally {
            UrlConfig.baseUrl = saved;
        }
    }

    @Test
    public void scrollingNearTheEndAsksForTheNextPage() {
        openHome(null);
        // Scrolls 50 pixels at a time until the loading footer appears; the bound of 100 steps
        // keeps a list that never asks for more from looping forever.
        for (int i = 0; i < 100 && list.getFooterViewsCount() == 0; i++) {
            list.scrollListBy(50);
        }
        // One footer means the end of page 1 was reached and page 2 was requested.
        assertEquals(1, list.getFooterViewsCount());
        // page 2 brings the last 8 of 28 apps: the loading footer goes and they follow page 1
        assertTrue(Backend.waitFor(() -> list.getFooterViewsCount() == 0));
        // 20 apps from page 1 plus the 8 of page 2 make 28.
        assertEquals(28, rows());
    }

    @Test
    public void bannerAdvancesEveryFiveSecondsAndWraps() {
        openHome(null);
        ViewPager banner = header(BANNER).findViewById(R.id.vp2);
        assertEquals(0, banner.getCurrentItem());
        // One 5000 ms step moves the pager from page 0 to 1.
        runFor(5000);
        assertEquals(1, banner.getCurrentItem());
        // Three more steps go 1 to 2 to 3 and then back to 0, because the banner has 4 pages.
        runFor(3 * 5000);
        assertEquals(0, banner.getCurrentItem());
    }

    @Test
    public void goldGamesAreSwappedByTheirRefresh() {
        openHome(null);
        View gold = header(GOLD);
        GridView grid = gold.findViewById(R.id.appListGridView);
        // The first cell's text is kept so that the swap can be detected as a change, whatever the
        // new games are.
        String first = rowText(grid, 0, R.id.text);
        gold.findViewById(R.id.my_category_more_text).performClick();
        // The refresh icon is animated while the request is out; the null check further down shows
        // the animation is cleared when the reply arrives.
        assertTrue(gold.findViewById(R.id.iv_refresh_games).getAnimation() != null);
        assertTrue(Backend.waitFor(() -> !first.equals(rowText(grid, 0, R.id.text))));
        assertNull(gold.findViewById(R.id.iv_refresh_games).getAnimation());
        assertEquals(8, grid.getAdapter().getCount());
    }

    @Test
    public void systemNoticeShowsOnceAfterTheSplashPreload() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // needRefresh becoming true is taken as the sign that the splash finished its preload;
        // only then does skipping hand home the preloaded state.
        assertTrue(Backend.waitFor(() -> splash.needRefresh));
        splash.findViewById(R.id.tv_red_skip).performClick();
        // The intent the splash started is reused for both home starts, so both see the same
        // extras.
        Intent intent = shadowOf(splash).getNextStartedActivity();

        Robolectric.buildActivity(NewHomeActivity.class, intent).setup();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("系统公告", shadowOf(notice).getTitle().toString());
        assertEquals("朕知道了", notice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click, so the dialog's dismissal takes effect before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());

        // displaySum 1: the next start does not show it again
        Robolectric.buildActivity(NewHomeActivity.class, intent).setup();
        // The latest dialog is still the same object, so the second start created no new notice.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadButtonsFollowTheAppsState() {
        // A stored download of app 23 with status 1; row 23 is expected to show the resume label
        // and the pause text in its speed field.
        DownloadEntity paused = new DownloadEntity();
        paused.setAppId(23);
        paused.setPackageName("com.example.melodyplayer");
        paused.setSize(15800);
        paused.setStatus(1);
        DownloadDao.insert(app, paused);
        // Version 1 of a package is installed before home opens; row 21 is expected to show the
        // label for an installed older version.
        PackageInfo older = new PackageInfo();
        older.packageName = "com.example.litenotes";
        older.versionCode = 1;
        shadowOf(app.getPackageManager()).installPackage(older);
        openHome(null);
        // apps 21 to 23 come with page 2, which the end of page 1 asks for
        for (int i = 0; i < 100 && list.getFooterViewsCount() == 0; i++) {
            list.scrollListBy(50);
        }
        assertTrue(Backend.waitFor(() -> rows() == 28 && list.getFooterViewsCount() == 0));

        // Position SECTIONS + 20 is app 21, so apps 21 to 23 are on screen; runFor(1000) lets
        // layout and one button refresh run.
        list.setSelection(SECTIONS + 20);
        runFor(1000);
        assertEquals("更新", button(21).getText().toString());
        assertEquals("下载", button(22).getText().toString());
        assertEquals("继续", button(23).getText().toString());
        assertEquals(home.getString(R.string.pause), ((TextView) row(23).findViewById(R.id.tv_speed)).getText().toString());

        // the buttons are refreshed every second: an app installed meanwhile can be opened
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.filehop";
        installed.versionCode = 30;
        // Version 30 of another package is installed while home is open; after the next one-second
        // refresh, row 22 is expected to show the open label.
        shadowOf(app.getPackageManager()).installPackage(installed);
        runFor(1000);
        assertEquals("打开", button(22).getText().toString());
    }

    /** The on-screen row of the recommended list for an app (apps 1 to 28 in order). */
    private View row(long appId) {
        // The list position of app n is SECTIONS + n - 1, and getChildAt counts from the first
        // visible row. For example, after setSelection(27), app 23 is child 7 + 22 - 27 = 2. A row
        // off screen gives null.
        return list.getChildAt(SECTIONS + (int) (appId - 1) - list.getFirstVisiblePosition());
    }

    private TextView button(long appId) {
        // The row's download button, whose text reflects the app's install and download state.
        return row(appId).findViewById(R.id.btn_download);
    }
}
