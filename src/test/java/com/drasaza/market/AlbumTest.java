package com.drasaza.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.MissionEntity;
import com.drasaza.market.data.entity.ReplysEntity;
import com.drasaza.market.data.entity.SubjectEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.AlbumReplyRequest;
import com.drasaza.market.http.request.DailyShareTaskRequest;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.AlbumReplyResponse;
import com.drasaza.market.http.response.DailyShareResponse;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.SubjectActivity;
import com.drasaza.market.ui.activity.SubjectDetailActivity;
import com.drasaza.market.ui.activity.SubjectReplyActivity;
import com.drasaza.market.ui.home.HotSubjectView;
import com.drasaza.market.ui.home.LoveSubjectView;
import com.drasaza.market.ui.home.SubjectListView;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.network.downloads.DownloadQueue;
import com.drasaza.market.util.network.downloads.image.ImageLoader;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.network.http.RequestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Albums: browse (home page and the old list screen), view, love, share and reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class AlbumTest {

    @Before
    public void setUp() {
        Backend.start();
        // The three album pages are app-wide singletons bound to the first screen's views.
        ReflectionHelpers.setStaticField(SubjectListView.class, "instance", null);
        ReflectionHelpers.setStaticField(HotSubjectView.class, "instance", null);
        ReflectionHelpers.setStaticField(LoveSubjectView.class, "instance", null);
        freshImageLoading();
    }

    /**
     * The image loader and its download queue are app-wide singletons that broadcast through the
     * application they were made with; each test has a new one, so they are made again, the old
     * loader no longer listening.
     */
    static void freshImageLoading() {
        Object old = ReflectionHelpers.getStaticField(ImageLoader.class, "instance");
        if (old != null) {
            ((ActionReceiver) ReflectionHelpers.getField(old, "receiver")).unregister();
            ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
        }
        ReflectionHelpers.setStaticField(DownloadQueue.class, "instance", null);
    }

    /** Sends a request through the app's RequestManager and returns the reply it broadcasts. */
    static HttpResponse send(RequestBuilder request, HttpResponse response) {
        Application app = RuntimeEnvironment.getApplication();
        HttpResponse[] got = new HttpResponse[1];
        ActionReceiver receiver = new ActionReceiver(app, new int[]{3});
        receiver.setListener(m -> {
            if (((HttpResponse) m.obj).getId() == response.getId()) {
                got[0] = (HttpResponse) m.obj;
            }
        });
        RequestManager.execute(app, request, response);
        assertTrue(Backend.waitFor(() -> got[0] != null));
        receiver.unregister();
        return got[0];
    }

    /** Logs in through the app's LoginRequest and keeps the user id as the login screen does. */
    static String login(String user, String password) {
        UserEntity entity = (UserEntity) send(new LoginRequest(UserEntity.class, user, password, 1), new LoginResponse()).getBaseEntity();
        AppSettings.setUserId(RuntimeEnvironment.getApplication(), entity.getUserId());
        return entity.getUserId();
    }

    /** The list of one album page once it shows rows, each row clickable once its cover colour is known. */
    private static ListView loaded(ListView list, int rows) {
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == rows
                && list.getChildCount() > 1 && list.getChildAt(1).hasOnClickListeners()));
        return list;
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row + 1).findViewById(R.id.tv_count1)).getText().toString();
    }

    private static SubjectEntity openedAlbum(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("extra_color"));
        return (SubjectEntity) intent.getSerializableExtra("extra_subject");
    }

    private static SubjectDetailActivity openAlbum(long id, String title) {
        SubjectEntity subject = new SubjectEntity();
        subject.setAlbumId(id);
        subject.setTitle(title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubjectDetailActivity.class)
                .putExtra("extra_subject", subject).putExtra("extra_color", 0xC8336699);
        SubjectDetailActivity detail = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        RecyclerView apps = detail.findViewById(R.id.new_list);
        assertTrue(Backend.waitFor(() -> apps.getChildCount() > 0));
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Home page 2: newest albums first, a tap opens one, the next page comes on scrolling; the hot tab by hits and a search there. */
    @Test
    public void browseAlbumsOnHomePage() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_alpha)).getChildAt(2).performClick();
        assertTrue(Backend.waitFor(() -> home.rankFragment.getView() != null
                && ((ViewGroup) home.rankFragment.getView().findViewById(R.id.vp)).getChildCount() > 1));
        ViewPager pager = home.rankFragment.getView().findViewById(R.id.vp);
        ListView latest = loaded(pager.getChildAt(0).findViewById(R.id.rlv_list), 20);
        assertEquals("实用工具精选", title(latest, 0));
        latest.getChildAt(1).performClick();
        assertEquals(4, openedAlbum(home).getAlbumId());
        latest.setSelection(14);
        assertTrue(Backend.waitFor(() -> latest.getAdapter().getCount() - latest.getHeaderViewsCount() == 22));

        pager.setCurrentItem(1);
        ListView hot = loaded(pager.getChildAt(1).findViewById(R.id.rlv_list), 20);
        assertEquals("大型角色扮演推荐", title(hot, 0));
        assertEquals("周末必玩的休闲小游戏", title(hot, 1));

        ((EditText) home.rankFragment.getView().findViewById(R.id.et_search)).setText("动作");
        home.rankFragment.getView().findViewById(R.id.btn_search).performClick();
        loaded(hot, 1);
        assertEquals("硬核动作游戏合集", title(hot, 0));
    }

    /** The album pages are one for the process: a home shell opened after the first one closed lists the albums too. */
    @Test
    public void albumsShowInALaterHomeShell() {
        for (int i = 0; i < 2; i++) {
            ActivityController<NewHomeActivity> shell = Robolectric.buildActivity(NewHomeActivity.class).setup();
            NewHomeActivity home = shell.get();
            ((ViewGroup) home.findViewById(R.id.bottom_alpha)).getChildAt(2).performClick();
            assertTrue(Backend.waitFor(() -> home.rankFragment.getView() != null
                    && ((ViewGroup) home.rankFragment.getView().findViewById(R.id.vp)).getChildCount() > 1));
            ViewPager pager = home.rankFragment.getView().findViewById(R.id.vp);
            assertEquals("实用工具精选", title(loaded(pager.getChildAt(0).findViewById(R.id.rlv_list), 20), 0));
            shell.pause().stop().destroy();
        }
    }

    /** The old album screen, reached through the manifest: lists, searches through its dialog, opens an album. */
    @Test
    public void browseAlbumsOnOldScreen() {
        SubjectActivity screen = Robolectric.buildActivity(SubjectActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.vp);
        ListView latest = loaded(pager.getChildAt(0).findViewById(R.id.rlv_list), 20);
        assertEquals("实用工具精选", title(latest, 0));
        latest.getChildAt(1).performClick();
        assertEquals(4, openedAlbum(screen).getAlbumId());

        screen.findViewById(R.id.btn_search).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_vcode)).setText("休闲");
        dialog.findViewById(R.id.btn_check).performClick();
        loaded(latest, 1);
        assertFalse(dialog.isShowing());
        assertEquals("周末必玩的休闲小游戏", title(latest, 0));
    }

    /** The album's apps come with download buttons; the hit is counted once per device. */
    @Test
    public void viewAlbumCountsHitOnce() {
        SubjectDetailActivity first = openAlbum(4, "实用工具精选");
        assertEquals("实用工具精选", text(first, R.id.tv_title));
        RecyclerView apps = first.findViewById(R.id.new_list);
        assertEquals(3, apps.getAdapter().getItemCount());
        TextView button = apps.getChildAt(0).findViewById(R.id.btn_download);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        AppEntity app = (AppEntity) button.getTag();
        assertNotNull(DownloadManager.getDownloadByAppId(first, app.getAppId()));
        assertTrue(Backend.waitFor(() -> TypeDao.hasTypedItem(first, 4, 4)));

        String hits = text(openAlbum(4, "实用工具精选"), R.id.tv_hot);
        assertEquals(hits, text(openAlbum(4, "实用工具精选"), R.id.tv_hot));
        assertEquals(1, TypeDao.countByType(first, 4));
    }

    /** Love counts on the server once and then the button stays off. */
    @Test
    public void loveAlbum() {
        SubjectDetailActivity detail = openAlbum(1, "周末必玩的休闲小游戏");
        TextView love = detail.findViewById(R.id.tv_love);
        int before = Integer.parseInt(love.getText().toString().replaceAll("\\D", ""));
        assertTrue(love.isEnabled());
        love.performClick();
        assertTrue(Backend.waitFor(() -> !love.isEnabled()));
        assertTrue(TypeDao.hasTypedItem(detail, 1, 5));

        TextView again = openAlbum(1, "周末必玩的休闲小游戏").findViewById(R.id.tv_love);
        assertEquals("喜欢：" + (before + 1), again.getText().toString());
        assertFalse(again.isEnabled());
    }

    /** Sharing from the board reports done and sends the daily share task for the signed-in user. */
    @Test
    public void shareAlbumCompletesDailyShare() {
        String user = login("albummaker", "album888");
        SubjectDetailActivity detail = openAlbum(3, "大型角色扮演推荐");
        boolean[] reported = new boolean[1];
        ActionReceiver receiver = new ActionReceiver(detail, new int[]{3});
        receiver.setListener(m -> reported[0] |= m.obj instanceof DailyShareResponse);
        detail.findViewById(R.id.rl_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertTrue(Backend.waitFor(() -> reported[0]));
        assertEquals("分享成功，感谢您支持示例乐园", ShadowToast.getTextOfLatestToast());
        receiver.unregister();
        MissionEntity again = (MissionEntity) send(new DailyShareTaskRequest(MissionEntity.class, user, 1),
                new DailyShareResponse()).getBaseEntity();
        assertEquals("今日该任务已完成", again.getMessage());
    }

    /** Replies: the reply screen opens for result 1, lists and posts, and the album counts the new reply. */
    @Test
    public void replyToAlbum() {
        login("tester", "test123");
        SubjectDetailActivity detail = openAlbum(2, "硬核动作游戏合集");
        TextView badge = detail.findViewById(R.id.tv_download_count);
        int before = badge.getVisibility() == View.VISIBLE ? Integer.parseInt(badge.getText().toString()) : 0;
        detail.findViewById(R.id.rl_download).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        SubjectReplyActivity replies = Robolectric.buildActivity(SubjectReplyActivity.class, started.intent).setup().get();
        assertEquals("硬核动作游戏合集", text(replies, R.id.tv_title));
        ListView list = replies.findViewById(R.id.lv);
        EditText input = replies.findViewById(R.id.reply_content);
        input.setText("不错");
        replies.findViewById(R.id.rb_docomment).performClick();
        assertEquals("评论不少于5个字", ShadowToast.getTextOfLatestToast());

        input.setText("这个专题真不错呀");
        replies.findViewById(R.id.rb_docomment).performClick();
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == before + 1));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

        replies.findViewById(R.id.btn_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(replies).getResultCode());
        assertEquals(1, shadowOf(replies).getResultIntent().getIntExtra("extra_commentnum", 0));
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(replies).getResultIntent());
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
    }

    /** Logged out, the reply screen asks for a login in place of the reply box; back from logging in, the box is there. */
    @Test
    public void albumReplyBoxShowsAfterLoggingIn() {
        SubjectDetailActivity detail = openAlbum(2, "硬核动作游戏合集");
        detail.findViewById(R.id.rl_download).performClick();
        ActivityController<SubjectReplyActivity> shown = Robolectric.buildActivity(SubjectReplyActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup();
        assertEquals(View.VISIBLE, shown.get().findViewById(R.id.reply_loginarea).getVisibility());
        shown.get().findViewById(R.id.rb_loginbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shown.get()).getNextStartedActivity().getComponent().getClassName());

        login("tester", "test123");
        shown.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, shown.get().findViewById(R.id.reply_loginarea).getVisibility());
        assertEquals(View.VISIBLE, shown.get().findViewById(R.id.reply_area).getVisibility());
    }

    /** A reply to another user's row goes to that user once; the next post, under the album's hint again, goes to nobody. */
    @Test
    public void postAfterAReplyToAUserIsNotAddressedToThem() {
        login("tester", "test123");
        SubjectDetailActivity detail = openAlbum(1, "周末必玩的休闲小游戏");
        detail.findViewById(R.id.rl_download).performClick();
        SubjectReplyActivity replies = Robolectric.buildActivity(SubjectReplyActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ListView list = replies.findViewById(R.id.lv);
        assertTrue(Backend.waitFor(() -> list.getChildCount() > 0));
        int before = list.getAdapter().getCount();
        // The oldest row is 夜行者's.
        list.performItemClick(list.getChildAt(before - 1), before - 1, 0);
        EditText input = replies.findViewById(R.id.reply_content);
        input.setText("同意，真的很治愈");
        replies.findViewById(R.id.rb_docomment).performClick();
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == before + 1));
        // A minute later, a post of its own.
        AppSettings.setCommentColdTime(replies, "2000-01-01 00:00:00");
        input.setText("这个专题的游戏都不错");
        replies.findViewById(R.id.rb_docomment).performClick();
        assertTrue(Backend.waitFor(() -> list.getAdapter().getCount() == before + 2));

        ReplysEntity shown = (ReplysEntity) send(new AlbumReplyRequest(ReplysEntity.class, 1, 1, 0), new AlbumReplyResponse()).getBaseEntity();
        assertEquals("", shown.getReplys().get(0).getToNickname());
        assertEquals("夜行者", shown.getReplys().get(1).getToNickname());
    }
}
