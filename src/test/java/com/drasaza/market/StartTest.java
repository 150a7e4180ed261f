/*
 * Drives SplashActivity and the NewHomeActivity shell through Robolectric. The tests check where
 * the splash countdown and its deep links lead, how the bottom bar selects the five pager pages
 * and what they load, and the start-up work the shell does for a signed-in user. setUp starts
 * Backend and clears the shell's static instance fields, so each test's activities bind fresh
 * singletons to their own views. Timed work is moved on with runFor, which advances the main
 * looper's clock. Results that arrive from other threads are polled with Backend.waitFor.
 */
package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.service.AuxiliaryService;
import com.drasaza.market.service.MessageService;
import com.drasaza.market.service.PlayerMusicService;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.AppTypeDetailActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.SplashActivity;
import com.drasaza.market.ui.fragment.CircleProgressbar;
import com.drasaza.market.ui.fragment.UserCenterFragment;
import com.drasaza.market.ui.home.HotSubjectView;
import com.drasaza.market.ui.home.LoveSubjectView;
import com.drasaza.market.ui.home.SubjectListView;
import com.drasaza.market.util.ui.UpdateServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starting the app: the splash countdown, its links, and the five-page home shell with its start-up work. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * This is Robolectric's application, through which AppSettings is read and written and the
     * shadow's records of started services and popups are checked.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // the reward popup's sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // process-wide singletons of the home shell, each bound to the views of the first shell made
        for (Class<?> c : new Class<?>[]{UserCenterFragment.class, SubjectListView.class, HotSubjectView.class,
                LoveSubjectView.class, DownloadManager.class}) {
            // getDeclaredField throws if a class has no field named instance, so setUp fails
            // rather than silently keeping an old singleton.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            // The null target works because the field is static; setAccessible lets the write pass
            // whatever the field's access modifier is.
            f.set(null, null);
        }
    }

    /**
     * This returns null for a missing intent, so assertEquals reports a mismatch instead of the
     * test ending in a NullPointerException.
     */
    static String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A text of row position as the list's adapter binds it. */
    static String rowText(AdapterView<?> list, int position, int id) {
        // It asks the adapter for a fresh row with no recycled view, so the text is the adapter's
        // own binding and does not depend on what the list has laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * idleFor moves the main looper's simulated clock forward and runs every message that falls
     * due, so a 3000 ms countdown passes at once in real time.
     */
    private static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countdownPreloadsTheHomeFeedThenOpensHome() {
        // setup() runs create, start and resume, so the countdown and the feed preload begin here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.findViewById(R.id.tv_red_skip) instanceof CircleProgressbar);
        // needRefresh is polled because it is set by work that finishes off the main thread. The
        // home list is in AppSettings by then.
        assertTrue(Backend.waitFor(() -> splash.needRefresh));
        assertNotNull(AppSettings.getHomeList(app));
        // Nothing has been started yet, because the looper's clock has not moved.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Three simulated seconds run the countdown out. The preload has already finished, so the
        // intent carries extra_needrefreash as true.
        runFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewHomeActivity.class.getName(), className(next));
        assertTrue(next.getBooleanExtra("extra_needrefreash", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tappingTheCountdownSkipsItAndOpensHomeOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The click opens home at once, without the clock advancing.
        splash.findViewById(R.id.tv_red_skip).performClick();
        assertEquals(NewHomeActivity.class.getName(), className(shadowOf(splash).getNextStartedActivity()));
        assertTrue(splash.isFinishing());

        // Running the full countdown time afterwards must not start home a second time, so
        // skipping also ends the countdown.
        runFor(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void appDetailLinkOpensThatApp() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drasazamarket://AppDetail?AppId=12"));
        // The link's AppId parameter is read by the splash. When the countdown ends, it opens the
        // detail activity with an AppEntity under extra_app whose id is 12.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        runFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), className(next));
        assertEquals(12, ((AppEntity) next.getSerializableExtra("extra_app")).getAppId());
    }

    @Test
    public void linkWithoutANumericAppIdOpensHome() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drasazamarket://AppDetail?AppId=abc"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // abc is not a number, so the link leads nowhere special and the skip opens home as if
        // there were no link.
        splash.findViewById(R.id.tv_red_skip).performClick();
        assertEquals(NewHomeActivity.class.getName(), className(shadowOf(splash).getNextStartedActivity()));
    }

    @Test
    public void bottomBarSwitchesTheFivePages() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.vp);
        ViewGroup bar = home.findViewById(R.id.bottom_alpha);

        // The bar's children are indexed like pager pages 0 to 4. Each click moves the pager and
        // marks that child as selected.
        bar.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(bar.getChildAt(1).isSelected());
        ListView games = home.newAppFragment.getView().findViewById(R.id.game_list);
        // The games list fills from Backend with three rows; row 0 is read through the adapter.
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() == 3));
        assertEquals("战神觉醒BT版", rowText(games, 0, R.id.tv_title));

        bar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        ListView albums = home.rankFragment.getView().findViewById(R.id.rlv_list);
        // This adapter is checked for null before its count, since the condition is polled before
        // the rank page has data.
        assertTrue(Backend.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() > 0));

        bar.getChildAt(3).performClick();
        ListView categories = home.discoverFragment.getView().findViewById(R.id.lv_category);
        assertTrue(Backend.waitFor(() -> categories.getAdapter().getCount() == 9));

        bar.getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        TextView name = home.welfareFragment.getView().findViewById(R.id.tv_username);
        // No user is signed in, so the welfare page shows the login prompt as its user name.
        assertEquals("点击头像登录", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());

        bar.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(bar.getChildAt(0).isSelected());
    }

    @Test
    public void categoryTagOpensThatTabOfTheCategory() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_alpha)).getChildAt(3).performClick();
        ListView categories = home.discoverFragment.getView().findViewById(R.id.lv_category);
        assertTrue(Backend.waitFor(() -> categories.getAdapter().getCount() > 0));
        // 动作 (type 11): the tags of its apps 1, 8 and 10 are 汉化, 精品, 破解, 原创
        GridView tags = categories.getAdapter().getView(0, null, categories).findViewById(R.id.secondList);
        assertEquals(4, tags.getAdapter().getCount());
        View tag = tags.getAdapter().getView(2, null, tags).findViewById(R.id.secondName);
        assertEquals("破解", ((TextView) tag).getText().toString());
        // The tag's click starts the activity from home, and home's shadow records the intent.
        tag.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(AppTypeDetailActivity.class.getName(), className(open));

        AppTypeDetailActivity type = Robolectric.buildActivity(AppTypeDetailActivity.class, open).setup().get();
        ViewPager pager = type.findViewById(R.id.view_pager);
        // The tag at grid position 2 opens pager page 3, one page past its position in the grid.
        assertEquals(3, pager.getCurrentItem());
        ListView apps = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> apps.getAdapter().getCount() > 0));
        // Only one app of that category carries this tag.
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals("影刃", rowText(apps, 0, R.id.tv_title));
    }

    @Test
    public void startUpWorkRunsForALoggedInUser() throws Exception {
        String mobile = AccountTest.newAccount("secret1");
        // Storing the token from AccountTest as the user id is what makes the shell treat the user
        // as signed in.
        AppSettings.setUserId(app, AccountTest.token(mobile, "secret1"));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // The first service the signed-in shell's setup starts is MessageService.
        assertEquals(MessageService.class.getName(), className(shadowOf(app).getNextStartedService()));

        // the daily login reward
        assertTrue(Backend.waitFor(() -> AppSettings.getDailyLogin(app) != null));
        // getLatestPopupWindow returns the last popup the shadow recorded, here the reward popup.
        PopupWindow reward = shadowOf(app).getLatestPopupWindow();
        assertEquals("已完成每日登录任务",
                ((TextView) reward.getContentView().findViewById(R.id.tv_missionTip)).getText().toString());

        // the unread count: the server's welcome notice
        assertTrue(Backend.waitFor(() -> home.findViewById(R.id.readNumRemaind).getVisibility() == View.VISIBLE));

        // the update filter and the version check: the stand-in serves version 2, which the dialog offers to fetch
        assertTrue(Backend.waitFor(() -> AppSettings.getAppUpdateFilter(app).contains("com.android.vending")));
        assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the positive button leaves work queued on the main looper; idle() runs it so
        // the service start is recorded.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(UpdateServer.class.getName(), className(fetch));
        // Only the URL's tail is checked, because its host and port come from Backend.
        assertTrue(fetch.getStringExtra("downurl").endsWith("files/client.apk"));
    }

    @Test
    public void dailyLoginIsSentOnlyOnADayWithoutOne() throws Exception {
        String mobile = AccountTest.newAccount("secret1");
        AppSettings.setUserId(app, AccountTest.token(mobile, "secret1"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String today = format.format(new Date());
        // A login stored for today means setup must not show the reward popup. The unread badge
        // turning visible shows that start-up work has already run.
        AppSettings.setDailyLogin(app, today);
        NewHomeActivity first = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        assertTrue(Backend.waitFor(() -> first.findViewById(R.id.readNumRemaind).getVisibility() == View.VISIBLE));
        assertNull(shadowOf(app).getLatestPopupWindow());

        // Twenty-four hours earlier normally falls on the previous calendar day. The second shell
        // therefore sends the daily login, and its reward popup appears.
        AppSettings.setDailyLogin(app, format.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L)));
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        assertTrue(Backend.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        assertNotNull(AppSettings.getDailyLogin(app));
    }

    @Test
    public void auxiliaryServiceRestartsTheMessageServiceEverySecond() {
        // create() alone starts the service's work, and idle() runs its first queued message.
        Robolectric.buildService(AuxiliaryService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageService.class.getName(), className(shadowOf(app).getNextStartedService()));
        // One simulated second later the next restart falls due, so a second MessageService start
        // is recorded.
        runFor(1000);
        assertEquals(MessageService.class.getName(), className(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void musicServiceRunsOnlyWhileADownloadIsActive() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Services started by the shell's setup are dropped, so the next checks see only what the
        // handler does.
        shadowOf(app).clearStartedServices();
        DownloadEntity active = new DownloadEntity();
        active.setAppId(26);
        // Status 0 counts as an active download here; status 2, set below, does not.
        active.setStatus(0);
        DownloadManager.getDownloads(home).add(active);
        // the check HomeFragment repeats every two minutes
        Message check = Message.obtain(null, 3);
        // The handler is called directly instead of waiting two simulated minutes for the repeat.
        home.homeFragment.onHandlerMessage(check);
        assertEquals(PlayerMusicService.class.getName(), className(shadowOf(app).getNextStartedService()));

        active.setStatus(2);
        home.homeFragment.onHandlerMessage(check);
        assertEquals(PlayerMusicService.class.getName(), className(shadowOf(app).getNextStoppedService()));
    }
}
