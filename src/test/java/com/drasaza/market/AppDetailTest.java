/*
 * Exercises the app detail screen under Robolectric against the Backend test server. Each test
 * opens the screen through DownloadTest.openDetail and follows a control to the screen, dialog,
 * toast, clipboard text or stored record it leads to. setUp must run first: it starts the backend,
 * resets the device through DownloadTest.freshDevice and gives the telephony shadow a new device
 * id, because favorites kept on the server under the device id outlive a single test. Tests then
 * poll with Backend.waitFor for asynchronous replies and check intents, adapters, local DAOs or a
 * direct server query.
 */
package com.drasaza.market;

import static com.drasaza.market.DownloadTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.FavDao;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.AppealAppActivity;
import com.drasaza.market.ui.activity.CPActivity;
import com.drasaza.market.ui.activity.FavActivity;
import com.drasaza.market.ui.activity.ImagesActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.ui.widget.wheelview.WheelView;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.util.text.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app detail screen and what it leads to: customer service, pictures, developer, gifts, recommend, favorites, share, complaint, rebate. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailTest {

    /**
     * Static so the count keeps rising across tests, since JUnit makes a new instance for each
     * test.
     */
    private static int devices;
    private Application app;
    private String deviceId;

    @Before
    public void setUp() throws Exception {
        // Started before the device reset and every screen, because the screens send requests as
        // soon as they are built.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        DownloadTest.freshDevice();
        // The device id is the favorites' identity when no one is signed in; the server keeps them
        // for the whole run, so each test is a new device.
        deviceId = String.format("86000000006%04d", ++devices);
        // Set on the telephony shadow, so the app reads this id when it asks the system for the
        // device id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work posted by a page change finishes
        // before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailShowsTheAppItsTabsOldVersionsAndBlurredHeader() {
        AppDetailXuanTingActivity detail = openDetail(1, "星河远征");
        TabLayout tabs = detail.findViewById(R.id.tab_layout);
        // App 1 has a gift, so its third tab is the gift tab.
        assertEquals(3, tabs.getTabCount());
        assertEquals("应用详情", tabs.getTabAt(0).getText().toString());
        assertEquals("礼包", tabs.getTabAt(2).getText().toString());
        // App 1 has three screenshots and two old versions on the test server.
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.ll_thumb)).getChildCount());
        assertEquals(2, ((ListView) detail.findViewById(R.id.oldversionListView)).getAdapter().getCount());
        // The header behind the icon is the icon, blurred, once Glide has it.
        assertTrue(Backend.waitFor(() -> detail.findViewById(R.id.blackblue_area).getVisibility() == View.VISIBLE));
    }

    @Test
    public void customerServiceOpensTheKefuPageOfAnAppThatOffersIt() {
        // An app without customer service hides the button completely: GONE, not just invisible.
        assertEquals(View.GONE, openDetail(2, "像素农场物语").findViewById(R.id.btn_CustomerService).getVisibility());
        AppDetailXuanTingActivity detail = openDetail(5, "迷雾王座");
        View service = detail.findViewById(R.id.btn_CustomerService);
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        String link = intent.getStringExtra("extra_url");
        // Only the start of the link and the app id parameter are checked; the rest of the query
        // is not.
        assertTrue(link, link.startsWith("https://service.gamestore.example/kefu.aspx?GameName=迷雾王座&") && link.contains("&AppId=5&"));
    }

    @Test
    public void screenshotOpensTheViewerAtThatPicture() {
        AppDetailXuanTingActivity detail = openDetail(2, "像素农场物语");
        ((LinearLayout) detail.findViewById(R.id.ll_thumb)).getChildAt(2).performClick();
        // The tap on the third screenshot starts the viewer, which is then built from that same
        // intent.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), intent.getComponent().getClassName());
        ImagesActivity images = Robolectric.buildActivity(ImagesActivity.class, intent).setup().get();
        ViewPager pager = images.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        // The viewer opens at the tapped picture's index, 2 of the three.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void developerLinkListsTheDevelopersApps() {
        AppDetailXuanTingActivity detail = openDetail(4, "极速漂移者");
        detail.findViewById(R.id.tv_cp).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CPActivity.class.getName(), intent.getComponent().getClassName());
        // The developer id travels in the intent, and the developer screen lists that developer's
        // apps from it.
        assertEquals(104, intent.getLongExtra("extra_cp_id", 0));
        CPActivity cp = Robolectric.buildActivity(CPActivity.class, intent).setup().get();
        ListView list = cp.findViewById(R.id.lv_cp);
        // The list fills asynchronously, and this developer has one app on the test server.
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 1));
    }

    @Test
    public void thirdTabListsGiftsOrElseOtherVersions() {
        AppDetailXuanTingActivity withGift = openDetail(1, "星河远征");
        ((ViewPager) withGift.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Running the looper lets the third page's fragment create its list before it is found.
        idle();
        RecyclerView gifts = withGift.findViewById(R.id.recyclerview);
        assertTrue(Backend.waitFor(() -> gifts.getAdapter().getItemCount() > 0));

        AppDetailXuanTingActivity noGift = openDetail(2, "像素农场物语");
        TabLayout tabs = noGift.findViewById(R.id.tab_layout);
        // An app with no gifts names the third tab with the suggest string instead.
        assertEquals(tabs.getTabAt(2).getText().toString(), noGift.getString(R.string.detail_suggest));
        ((ViewPager) noGift.findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        RecyclerView others = noGift.findViewById(R.id.recyclerview);
        assertTrue(Backend.waitFor(() -> others.getAdapter().getItemCount() > 0));
    }

    @Test
    public void recommendCountsOnceAndIsKeptInTheSuggestTable() {
        AppDetailXuanTingActivity detail = openDetail(6, "钢铁前线");
        TextView button = detail.findViewById(R.id.btn_suggest);
        button.performClick();
        // contentEquals compares the button's CharSequence with the text directly; the text
        // changes only after the server accepts the recommendation.
        assertTrue(Backend.waitFor(() -> "已推荐".contentEquals(button.getText())));
        assertFalse(button.isEnabled());
        // Read through the app's content provider; try-with-resources closes the cursor even if
        // the assertion fails.
        try (Cursor rows = app.getContentResolver().query(Uri.parse("content://com.drasaza.market/suggest"), null, null, null, null)) {
            assertEquals(1, rows.getCount());
        }
    }

    @Test
    public void favoriteShowsInFavoritesListToDownloadFromAndUnfavoriteRemovesIt() {
        AppDetailXuanTingActivity detail = openDetail(10, "荒原余烬");
        detail.findViewById(R.id.ib_fav).performClick();
        // The favorite is written locally after the toggle, so it has to be waited for.
        assertTrue(Backend.waitFor(() -> FavDao.exists(app, 10)));

        FavActivity favorites = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.lv);
        // One spacer header above the rows; the row's button downloads the app.
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2));
        // getView builds the row straight from the adapter, so it does not depend on the list
        // having laid the row out.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_download).performClick();
        assertNotNull(DownloadManager.getDownloadByAppId(app, 10));

        // The same button toggles, so a second click removes the favorite.
        detail.findViewById(R.id.ib_fav).performClick();
        assertTrue(Backend.waitFor(() -> !FavDao.exists(app, 10)));
        FavActivity again = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView emptied = again.findViewById(R.id.lv);
        // The loading area goes away once the reload ends; only the spacer header remains.
        assertTrue(Backend.waitFor(() -> again.findViewById(R.id.splashArea).getVisibility() == View.GONE));
        assertEquals(1, emptied.getAdapter().getCount());
    }

    @Test
    public void favoritesListCancelsTheCheckedOnes() {
        AppDetailXuanTingActivity detail = openDetail(11, "足球经理人");
        detail.findViewById(R.id.ib_fav).performClick();
        assertTrue(Backend.waitFor(() -> FavDao.exists(app, 11)));
        FavActivity favorites = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.lv);
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2));
        View row = list.getAdapter().getView(1, null, list);
        // Tapping the row's delete mark checks the row and brings up the delete bar.
        row.findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.rl_delete).getVisibility());
        favorites.findViewById(R.id.tv_delete).performClick();
        // Both the local record and the list row have to go before the wait ends.
        assertTrue(Backend.waitFor(() -> !FavDao.exists(app, 11) && list.getAdapter().getCount() == 1));
    }

    @Test
    public void favoritesKeptOnTheDeviceAreUploadedOnFirstStart() {
        // A favorite stored only on the device, with no upload marked done yet.
        AppEntity kept = new AppEntity();
        kept.setAppId(17);
        kept.setTitle("机甲风暴");
        kept.setTypeName("射击");
        FavDao.insert(app, kept);
        // Starting the home screen is what uploads the device's favorites.
        Robolectric.buildActivity(NewHomeActivity.class).setup();
        // The pending flag for this device clears once the upload is done.
        assertTrue(Backend.waitFor(() -> !AppSettings.isFavSyncPending(app, deviceId)));
        // The server then holds exactly that one favorite for this device.
        assertTrue(Backend.waitFor(() -> serverFavorites() == 1));

        // The favorites list now comes from the server, even with the device's copy gone.
        FavDao.deleteByAppId(app, 17);
        FavActivity favorites = Robolectric.buildActivity(FavActivity.class).setup().get();
        ListView list = favorites.findViewById(R.id.lv);
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == 2));
    }

    /** How many favorites the server holds for this device. */
    private int serverFavorites() {
        try {
            // Queried straight from the server with the device id; no one is signed in, so the
            // user id is sent as the text null.
            JSONObject reply = AccountTest.get("Favorite.aspx?UserId=null&IMEI=" + deviceId);
            // A non-zero code counts as no favorites, so waitFor keeps polling rather than
            // failing.
            return reply.getIntValue("Code") == 0 ? reply.getJSONArray("Data").size() : 0;
        } catch (Exception e) {
            // Checked exceptions become an AssertionError, so the method can be called inside a
            // waitFor condition.
            throw new AssertionError(e);
        }
    }

    @Test
    public void shareDoneCountsTheDailyShareTask() throws Exception {
        // A freshly made account is signed in, so its daily share task has not yet been done.
        AppSettings.setUserId(app, AccountTest.token(AccountTest.newAccount("secret1"), "secret1"));
        AppDetailXuanTingActivity detail = openDetail(12, "深海探险队");
        detail.findViewById(R.id.ib_share).performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(3); // 新浪微博
        // The share counts as done once the daily share setting holds a value.
        assertTrue(Backend.waitFor(() -> !StringUtils.isEmpty(AppSettings.getDailyShare(app))));
        assertEquals("分享成功，感谢您支持星河乐园", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complaintIsSentThenRefusedForTheRestOfTheDay() {
        AppDetailXuanTingActivity detail = openDetail(13, "魔法学院");
        detail.findViewById(R.id.tv_report).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppealAppActivity.class.getName(), intent.getComponent().getClassName());
        AppealAppActivity appeal = Robolectric.buildActivity(AppealAppActivity.class, intent).setup().get();
        appeal.findViewById(R.id.btn_send).performClick();
        // An empty complaint is refused on the device before any request is sent.
        assertEquals("请填写反馈内容方便我们处理。", ShadowToast.getTextOfLatestToast());

        ((EditText) appeal.findViewById(R.id.et_feedback)).setText("已经有新版本了");
        ((EditText) appeal.findViewById(R.id.et_updateUrl)).setText("http://www.example.com/new.apk");
        ((EditText) appeal.findViewById(R.id.et_visionCode)).setText("2.0");
        appeal.findViewById(R.id.btn_send).performClick();
        // The form closes itself after the server accepts the complaint.
        assertTrue(Backend.waitFor(appeal::isFinishing));
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.tv_report).performClick();
        // A second report on the same day starts no screen at all, so no intent is queued.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("一天只能反馈一个游戏哦，请明天再反馈吧。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vipTableAndRebateFormThatNeedsEveryFieldAndCopiesTheApplication() {
        AppDetailXuanTingActivity detail = openDetail(3, "龙脉传说");
        // Its VIP price table too: the header row and five levels.
        assertEquals(6, ((TableLayout) detail.findViewById(R.id.tb_vipPrice)).getChildCount());
        detail.findViewById(R.id.rb_fanli).performClick();
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_check).performClick();
        // With every field empty, the first complaint is about the account.
        assertEquals("请填写账号", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_account)).setText("player1");
        ((EditText) form.findViewById(R.id.et_roleName)).setText("剑客");
        ((EditText) form.findViewById(R.id.et_roleNameId)).setText("778899");
        ((EditText) form.findViewById(R.id.et_areaserverInfo)).setText("3");
        ((EditText) form.findViewById(R.id.et_money)).setText("648");
        form.findViewById(R.id.btn_check).performClick();
        // Once every field is filled, the form copies the application text instead of sending it.
        assertEquals("返利信息复制成功", ShadowToast.getTextOfLatestToast());
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // Only fixed parts of the copied text are checked; the fields between them are not pinned.
        assertTrue(copied, copied.startsWith("乐游充值信息：\n账号：player1\n角色名字：剑客\n"));
        assertTrue(copied, copied.contains("游戏：龙脉传说\n区服：3\n金额：648\n"));
    }

    /** The rebate form's date picker offers this year, and February of a leap year picked on it has a 29th. */
    @Test
    public void rebateDatePickerOffersThisYearAndLeapFebruary() {
        AppDetailXuanTingActivity detail = openDetail(3, "龙脉传说");
        detail.findViewById(R.id.rb_fanli).performClick();
        assertTrue(Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        TextView date = ShadowDialog.getLatestDialog().findViewById(R.id.et_fanli);
        date.performClick();
        // Confirming the picker without turning any wheel sets today's date.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        Calendar today = Calendar.getInstance();
        // Calendar months start at 0, hence the plus one.
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月" + today.get(Calendar.DATE) + "日",
                date.getText().toString());

        date.performClick();
        // The picker is opened again and its wheels are turned before it is confirmed.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wv_address_province)).setCurrentItem(3);
        ((WheelView) picker.findViewById(R.id.wv_address_city)).setCurrentItem(0);
        ((WheelView) picker.findViewById(R.id.wv_address_city)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.wv_address_area)).setCurrentItem(31);
        // The day index 31 lies past February's end; the expected 29 shows the picker keeps it to
        // the month's last day in a leap year.
        picker.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals("2020年2月29日", date.getText().toString());
    }
}
