/*
 * Checks daily tasks, gift packs and leaderboards from end to end by building screens with
 * Robolectric and comparing them with what the server reports through AccountTest's get helper.
 * Each test signs in a new account by storing its session id as the user id in AppSettings, so the
 * screens and the direct server calls act for the same user. Gold is read back from
 * User/UserInfo.aspx after each action. asksForExit wraps setups that call System.exit, so a test
 * can assert the exit instead of the JVM ending.
 */
package com.drasaza.market;

import static com.drasaza.market.AccountTest.get;
import static com.drasaza.market.AccountTest.newAccount;
import static com.drasaza.market.AccountTest.token;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.GiftEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.GiftActivity;
import com.drasaza.market.ui.activity.GiftDetailActivity;
import com.drasaza.market.ui.activity.GiftMyActivity;
import com.drasaza.market.ui.activity.MissionActity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.SearchActivity;
import com.drasaza.market.ui.activity.UserRankingListActivity;
import com.drasaza.market.ui.fragment.AppGiftFragment;
import com.drasaza.market.ui.fragment.UserCenterFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // the home shell's "me" page is a process-wide singleton; each test gets a new one
        Field instance = UserCenterFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static before any activity is built makes the next home shell create its
        // own fragment instead of one left from an earlier test.
        instance.set(null, null);
        // Robolectric plays no media file of its own: every source (R.raw.shake) counts as a short sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Signs a new account in on the device and returns its session id. */
    private String signedIn() throws Exception {
        String mobile = newAccount("secret1");
        // token logs in with the mobile that newAccount returned and the same password, so the two
        // passwords must match.
        String token = token(mobile, "secret1");
        // Storing the session id as the user id is what lets the screens treat the device as
        // signed in to this account.
        AppSettings.setUserId(app, token);
        return token;
    }

    private static int gold(String token) throws Exception {
        // getIntValue yields 0 when the reply has no Gold field, so a missing field reads as an
        // empty balance rather than throwing.
        return get("User/UserInfo.aspx?UserId=" + token).getIntValue("Gold");
    }

    private static String text(View root, int id) {
        // Button extends TextView, so this helper also reads button labels such as btn_missionUrl.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---- 8. daily tasks ----------------------------------------------------------------------

    /** The automatic daily login task: the home shell of a signed-in user reports it and shows the reward popup. */
    @Test
    public void dailyLoginRewardPopsUpOnTheHomeShell() throws Exception {
        String token = signedIn();
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        // A non-null daily-login value shows that the home shell has reported the task.
        assertTrue(Backend.waitFor(() -> AppSettings.getDailyLogin(app) != null));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("已完成每日登录任务", text(popup, R.id.tv_missionTip));
        // The popup amount must equal the entire balance, which holds only while this reward is
        // the account's sole gold: with a balance of 5 the label must read "+5".
        assertEquals("+" + gold(token), text(popup, R.id.tv_money));
    }

    /** The search task: 去完成 opens search, a search completes the task, and back on the list its reward is claimed. */
    @Test
    @Config(qualifiers = "h800dp")
    public void searchTaskIsDoneThroughSearchAndItsRewardClaimed() throws Exception {
        String token = signedIn();
        // The h800dp qualifier gives a screen tall enough for the rows to be laid out. ListView
        // creates child views only for rows on screen, so getChildAt(3) needs the fourth row to be
        // visible.
        ActivityController<MissionActity> controller = Robolectric.buildActivity(MissionActity.class).setup();
        MissionActity missions = controller.get();
        ListView list = missions.findViewById(R.id.lv_missionList);
        assertTrue(Backend.waitFor(() -> list.getChildCount() == 4));
        View searchRow = list.getChildAt(3);
        assertEquals("搜索游戏", text(searchRow, R.id.tv_title));
        assertEquals("去完成", text(searchRow, R.id.btn_missionUrl));
        searchRow.findViewById(R.id.btn_missionUrl).performClick();
        Intent intent = shadowOf(missions).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());

        // Building the search screen from the recorded intent keeps any extras that the mission
        // list put on it.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("星河");
        search.findViewById(R.id.tv_search).performClick();
        // A non-null daily-search value shows that the search was reported as completing the task.
        assertTrue(Backend.waitFor(() -> AppSettings.getDailySearchGame(app) != null));

        // Pausing and resuming the controller is how the test has the list shown again; after
        // that, the fourth row's label must change to 领取.
        controller.pause().resume();
        assertTrue(Backend.waitFor(() -> "领取".equals(text(list.getChildAt(3), R.id.btn_missionUrl))));
        list.getChildAt(3).findViewById(R.id.btn_missionUrl).performClick();
        assertTrue(Backend.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        // As with the login popup, the amount must equal the whole balance, so no other gold may
        // have been credited to this account before the claim.
        assertEquals("+" + gold(token), text(popup, R.id.tv_money));
        assertTrue(Backend.waitFor(() -> !list.getChildAt(3).findViewById(R.id.btn_missionUrl).isEnabled()));
        // Once claimed, the button is disabled and reads 已完成, so the reward cannot be claimed
        // twice from the list.
        assertEquals("已完成", text(list.getChildAt(3), R.id.btn_missionUrl));
    }

    // ---- 9. gift packs -----------------------------------------------------------------------

    /** Thrown by the test's security manager where the process would end. */
    private static class ExitAsked extends SecurityException {
    }

    /** Runs start with System.exit turned into ExitAsked; true when an exit was asked for. */
    private static boolean asksForExit(Runnable start) {
        // Kept so that the finally block can put back whatever manager was installed, including
        // none.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // A dedicated type lets asksForExit tell an exit apart from any other
                // SecurityException that the setup might throw.
                throw new ExitAsked();
            }
        });
        try {
            start.run();
            return false;
        } catch (RuntimeException e) {
            // The exit may reach here wrapped in another exception by the activity setup, so the
            // whole cause chain is searched.
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitAsked) {
                    return true;
                }
            }
            // Any other failure is rethrown unchanged, so real errors are not reported as exits.
            throw e;
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** A user with 10 gold: the daily login reward plus the claimed search reward. */
    private String signedInWithTenGold() throws Exception {
        String token = signedIn();
        get("User/myTask.aspx?Act=DailyLogin&UserId=" + token);
        get("User/myTask.aspx?Act=DailySearchGame&UserId=" + token);
        // The task list is scanned for the entry whose TaskId is 4, and its TaskNo is what the
        // ReceiveAward call needs.
        for (Object task : get("User/myTask.aspx?UserId=" + token).getJSONArray("Data")) {
            if (((JSONObject) task).getIntValue("TaskId") == 4) {
                get("User/myTask.aspx?Act=ReceiveAward&TaskNo=" + ((JSONObject) task).getIntValue("TaskNo") + "&UserId=" + token);
            }
        }
        // Pinning the balance at exactly 10 ties the gift test to a cost of 10 gold: the confirm
        // must mention it and the balance must end at 0.
        assertEquals(10, gold(token));
        return token;
    }

    /**
     * The gift tab of a game's detail page (not behind the "71" check): 领取 asks the server,
     * confirms the gold cost, fetches the code and offers to copy it; the code is then the user's.
     * The row's detail opens GiftDetailActivity with the GiftEntity under extra_app.
     */
    @Test
    public void giftCodeIsClaimedAfterTheGoldConfirmAndCopied() throws Exception {
        String token = signedInWithTenGold();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.immortalpath";
        game.versionCode = 1;
        // The package is registered in the shadow package manager, so checks the screen makes
        // against installed packages find it. The AppEntity below carries only the id 19.
        shadowOf(app.getPackageManager()).installPackage(game);
        AppEntity entity = new AppEntity();
        entity.setAppId(19);
        Intent intent = new Intent(app, AppDetailXuanTingActivity.class).putExtra("extra_app", entity);
        AppDetailXuanTingActivity detail = Robolectric.buildActivity(AppDetailXuanTingActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        assertTrue(Backend.waitFor(() -> pager.getAdapter() != null));
        // Selecting page 2 makes the ViewPager create that page and its neighbours, so giftTab can
        // find AppGiftFragment with a view.
        pager.setCurrentItem(2);
        RecyclerView gifts = giftTab(detail).findViewById(R.id.recyclerview);
        assertTrue(Backend.waitFor(() -> gifts.getChildCount() > 0));
        View row = gifts.getChildAt(0);
        assertEquals("领取", text(row, R.id.btn_collect));

        row.findViewById(R.id.btn_collect).performClick();
        assertTrue(Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // The confirm must name the gold cost before anything is spent.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("10金币"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.waitFor(() -> "礼包领取成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        // On the success dialog, the negative button is the one that copies the code; the
        // clipboard check below depends on it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(Backend.waitFor(clipboard::hasPrimaryClip));
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        JSONObject mine = get("Gift_My.aspx?Page=1&UserId=" + token).getJSONArray("Data").getJSONObject(0);
        // The first entry of the user's gift list must hold exactly the copied code, which proves
        // the code now belongs to this account.
        assertEquals(code, mine.getString("GiftCode"));
        // Going from 10 to 0 shows that the claim cost all 10 gold.
        assertEquals(0, gold(token));

        row.findViewById(R.id.ll_detail).performClick();
        Intent giftIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), giftIntent.getComponent().getClassName());
        // The detail intent carries the row's GiftEntity, here with gift id 6.
        assertEquals(6, ((GiftEntity) giftIntent.getSerializableExtra("extra_app")).getGiftId());
        // The gift detail screen asks for an exit during setup under the current base URL.
        assertTrue(asksForExit(() -> Robolectric.buildActivity(GiftDetailActivity.class, giftIntent).setup()));
    }

    private static View giftTab(AppDetailXuanTingActivity detail) {
        // The fragment list is searched by type rather than by position. The view returned is null
        // if the fragment exists but has not built its view.
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof AppGiftFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no gift tab");
    }

    /** The gift centre and the old "my gifts" screen end the process unless UrlConfig.baseUrl contains "71". */
    @Test
    public void giftScreensAskToEndTheProcessWithoutThe71Marker() {
        // This precondition guards the assertions below: with the marker present the screens would
        // not ask to exit.
        assertFalse(UrlConfig.baseUrl.contains("71"));
        assertTrue(asksForExit(() -> Robolectric.buildActivity(GiftActivity.class).setup()));
        assertTrue(asksForExit(() -> Robolectric.buildActivity(GiftMyActivity.class).setup()));
    }

    // ---- 10. leaderboards --------------------------------------------------------------------

    /** The gold tab shows the server's top three on the podium and the rest in the list; the experience tab loads when chosen. */
    @Test
    public void leaderboardsShowTheTopUsersOfGoldAndExperience() throws Exception {
        UserRankingListActivity ranks = Robolectric.buildActivity(UserRankingListActivity.class).setup().get();
        ViewPager pager = ranks.findViewById(R.id.vp);
        // The server list is fetched only after the screen is built; the expected podium and list
        // come from this reply.
        JSONArray gold = get("User/UserRank.aspx?Act=Gold").getJSONArray("Data");
        View goldPage = pager.getChildAt(0);
        assertTrue(Backend.waitFor(() -> gold.getJSONObject(0).getString("NickName").equals(text(goldPage, R.id.tv_firstname))));
        assertEquals("金币 " + gold.getJSONObject(1).getString("Gold"), text(goldPage, R.id.tv_usergroup2));
        assertEquals(gold.getJSONObject(2).getString("NickName"), text(goldPage, R.id.tv_thirdname));
        // The list holds every entry after the top three: with 10 users on the server, the adapter
        // count must be 7.
        assertEquals(gold.size() - 3, ((ListView) goldPage.findViewById(R.id.lv_userlist)).getAdapter().getCount());

        // The experience page loads its data only once it is chosen, so its values are awaited
        // afresh rather than read straight away.
        pager.setCurrentItem(1);
        JSONArray exp = get("User/UserRank.aspx?Act=Exp").getJSONArray("Data");
        View expPage = pager.getChildAt(1);
        assertTrue(Backend.waitFor(() -> exp.getJSONObject(0).getString("NickName").equals(text(expPage, R.id.tv_firstname))));
        // The third podium place shows the third user's experience after the "经验 " prefix.
        assertEquals("经验 " + exp.getJSONObject(2).getString("Exp"), text(expPage, R.id.tv_usergroup3));
    }
}
