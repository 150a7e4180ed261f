package com.drasaza.market;

import static com.drasaza.market.CommentTest.login;
import static com.drasaza.market.CommentTest.next;
import static com.drasaza.market.CommentTest.send;
import static com.drasaza.market.CommentTest.start;
import static com.drasaza.market.CommentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.DemandGameEntity;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.http.request.AddCommentRequest;
import com.drasaza.market.http.request.AddReplyRequest;
import com.drasaza.market.http.request.ReplyDianBoRequest;
import com.drasaza.market.http.request.UserInfoCountRequest;
import com.drasaza.market.http.response.DocommentResponse;
import com.drasaza.market.http.response.ReplyDemandResponse;
import com.drasaza.market.http.response.ReplyResponse;
import com.drasaza.market.http.response.UserInfoCountResponse;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.CommentDetailActivity;
import com.drasaza.market.ui.activity.DemandGameActivity;
import com.drasaza.market.ui.activity.DemandGameDetailActivity;
import com.drasaza.market.ui.activity.FeedbackActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.NewUCContentActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.ui.adapter.CommentAdapter;
import com.drasaza.market.ui.adapter.DemandGameReplyAdapter;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.toast.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.List;

/** The user's own comments and replies, notices, the black house, demand games and feedback. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The tap throttle keeps the last tap time in a static field, which outlives the test that set it.
        Field lastClick = ToastUtil.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
    }

    private static NewUCContentActivity openUc(int ucId, String title) {
        return start(NewUCContentActivity.class, new Intent().putExtra("uc_id", ucId).putExtra("uc_title", title));
    }

    /** The list on page n of the screen's pager (a RecyclerView or a ListView). */
    private static <T extends View> T pageList(Activity activity, int n) {
        ViewPager pager = activity.findViewById(R.id.vp);
        return ((ViewGroup) pager.getChildAt(n)).findViewById(R.id.rlv_list);
    }

    /** The adapter of a ListView page, once it has rows. */
    private static Adapter rows(Activity activity, int n) {
        ListView list = pageList(activity, n);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return list.getAdapter();
    }

    /** Row n of a ListView page, bound by its adapter. */
    private static View row(Activity activity, int page, int n) {
        ListView list = pageList(activity, page);
        return rows(activity, page).getView(n, null, list);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myCommentIsEditedAndAskedForPinning() {
        String user = login("albummaker", "album888");
        send(new AddCommentRequest(CommentEntity.class, 8, 1, user, "我的新评论", 5, "1.0", 0, 1), new DocommentResponse());
        NewUCContentActivity screen = openUc(1, "我的评论");
        RecyclerView list = pageList(screen, 0);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        assertTrue(Backend.waitFor(() -> adapter.getItems().size() > 0));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("我的新评论", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());

        row.findViewById(R.id.rl_edit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_reply)).setText("改过的评论");
        dialog.findViewById(R.id.star2).performClick();
        dialog.findViewById(R.id.btn_check).performClick();
        assertTrue(Backend.waitFor(() -> "编辑评论成功".equals(toast())));
        assertEquals("改过的评论", ((CommentEntity) adapter.getItems().get(0)).getContent());
        assertEquals(2, ((CommentEntity) adapter.getItems().get(0)).getStar());

        Button status = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_commentStatus);
        assertEquals("申请置顶", status.getText().toString());
        status.performClick();
        confirm();
        assertTrue(Backend.waitFor(() -> "申请置顶中".equals(((Button) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.btn_commentStatus)).getText().toString())));

        // The server kept both: the list opened again shows them.
        NewUCContentActivity again = openUc(1, "我的评论");
        CommentAdapter fresh = (CommentAdapter) ((RecyclerView) pageList(again, 0)).getAdapter();
        assertTrue(Backend.waitFor(() -> fresh.getItems().size() > 0));
        CommentEntity kept = (CommentEntity) fresh.getItems().get(0);
        assertEquals("改过的评论", kept.getContent());
        assertEquals(25, kept.getStatus());
    }

    @Test
    public void myCommentOpensItsApp() {
        String user = login("albummaker", "album888");
        send(new AddCommentRequest(CommentEntity.class, 9, 1, user, "看看这个游戏", 4, "1.0", 0, 1), new DocommentResponse());
        NewUCContentActivity screen = openUc(1, "我的评论");
        RecyclerView list = pageList(screen, 0);
        assertTrue(Backend.waitFor(() -> ((CommentAdapter) list.getAdapter()).getItems().size() > 0));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_first).performClick();
        assertTrue(Backend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, ((AppEntity) intent.getSerializableExtra("extra_app")).getAppId());
    }

    @Test
    public void myRepliesAskForLoginThenLoad() {
        NewUCContentActivity screen = openUc(1, "我的评论");
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1, asked.requestCode);

        login("tester", "test123");
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        View reply = row(screen, 1, 0);
        assertTrue(((TextView) reply.findViewById(R.id.reply_content)).getText().toString().startsWith("我的回复:"));
        reply.findViewById(R.id.rl_myReplyTop).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(((CommentEntity) intent.getSerializableExtra("extra_comment")).getCommentId() > 0);
    }

    /** The unread count the app's badge shows. */
    private static int unread(String user) {
        return send(new UserInfoCountRequest(BaseEntity.class, user, 1), new UserInfoCountResponse()).getBaseEntity().getMessageTotal();
    }

    @Test
    public void noticesAreRoutedByTypeAndClearTheBadge() {
        // Someone answers a comment of gamer02 and gamer02's demand 1.
        String user = login("gamer02", "pass1234");
        long commentId = ((CommentEntity) send(new AddCommentRequest(CommentEntity.class, 10, 1, user, "等人回复", 3, "1.0", 0, 1),
                new DocommentResponse()).getBaseEntity()).getCommentId();
        String other = login("tester", "test123");
        send(new AddReplyRequest(ReplyEntity.class, commentId, other, "", "评论下的回复"), new ReplyResponse(commentId));
        send(new ReplyDianBoRequest(BaseEntity.class, 1, other, "点播下的回复", 1), new ReplyDemandResponse(1));

        login("gamer02", "pass1234");
        // The home screen plays a sound for the daily login reward; the host has no media to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        NewHomeActivity home = start(NewHomeActivity.class, new Intent());
        assertTrue(Backend.waitFor(() -> home.findViewById(R.id.readNumRemaind).getVisibility() == View.VISIBLE));
        ((ViewGroup) home.findViewById(R.id.bottom_alpha)).getChildAt(4).performClick();
        assertTrue(Backend.waitFor(() -> home.findViewById(R.id.tv_noticeNumber) != null));
        TextView badge = home.findViewById(R.id.tv_noticeNumber);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(unread(user) >= 2);
        home.findViewById(R.id.btn_mynotice).performClick();
        assertEquals(View.GONE, badge.getVisibility());
        NewUCContentActivity screen = (NewUCContentActivity) next(home);
        assertEquals(2, screen.getIntent().getIntExtra("uc_id", 0));
        View demandNotice = row(screen, 0, 0);
        assertTrue(((TextView) demandNotice.findViewById(R.id.tv_noticeContent)).getText().toString().endsWith("点播下的回复"));
        demandNotice.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DemandGameDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("extra_demandid", 0));

        row(screen, 0, 1).performClick();
        intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(commentId, ((CommentEntity) intent.getSerializableExtra("extra_comment")).getCommentId());
        assertEquals(0, unread(user));
    }

    @Test
    public void blackHouseListsBannedUsers() {
        NewUCContentActivity screen = openUc(4, "黑名单");
        assertEquals(2, rows(screen, 0).getCount());
        View row = row(screen, 0, 0);
        assertEquals("刷屏小号", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("理由:恶意刷屏", ((TextView) row.findViewById(R.id.tv_speed)).getText().toString());
    }

    @Test
    public void demandListAndSearch() {
        NewUCContentActivity screen = openUc(6, "点播游戏");
        assertTrue(rows(screen, 0).getCount() >= 2);
        ((EditText) screen.findViewById(R.id.et_search)).setText("糖果");
        screen.findViewById(R.id.btn_search).performClick();
        assertTrue(Backend.waitFor(() -> rows(screen, 0).getCount() == 1));
        assertEquals("求糖果方块修改版", ((DemandGameEntity) rows(screen, 0).getItem(0)).getmTitle());
        row(screen, 0, 0).findViewById(R.id.rl_title).performClick();
        assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("extra_demandid", 0));
    }

    @Test
    public void postDemandOncePerDay() {
        login("gamer02", "pass1234");
        DemandGameActivity form = start(DemandGameActivity.class, new Intent());
        ((EditText) form.findViewById(R.id.et_gamename)).setText("求星际矿工汉化版");
        ((EditText) form.findViewById(R.id.et_gamefrom)).setText("ftp://example.org/miner");
        ((EditText) form.findViewById(R.id.et_others)).setText("希望汉化");
        form.findViewById(R.id.btn_check).performClick();
        assertEquals("游戏地址必须http://或https://开头", toast());

        ((EditText) form.findViewById(R.id.et_gamefrom)).setText("https://example.org/miner");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        form.findViewById(R.id.btn_check).performClick();
        assertTrue(Backend.waitFor(() -> "点播成功，请等待处理".equals(toast())));
        assertTrue(form.isFinishing());

        // The server keeps it in "my demands", and a second one today is only offered as a draft.
        NewUCContentActivity screen = openUc(6, "点播游戏");
        rows(screen, 0); // page 0 loaded first: the page switch's request is dropped while one is in flight
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        assertEquals("求星际矿工汉化版", ((DemandGameEntity) rows(screen, 1).getItem(0)).getmTitle());
        screen.findViewById(R.id.btn_dianbo).performClick();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("点播说明(今日剩余-2)", ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());
        TextView ok = notice.findViewById(R.id.btn_check);
        assertEquals("确认(5 秒)", ok.getText().toString());
        assertFalse(ok.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("确认", ok.getText().toString());
        ok.performClick();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("今日已点播", shadowOf(refused).getTitle().toString());
        assertTrue(shadowOf(refused).getMessage().toString().startsWith("您今天已经点播过一个游戏了"));
        confirm();
        Intent draft = shadowOf(screen).getNextStartedActivity();
        assertEquals(DemandGameActivity.class.getName(), draft.getComponent().getClassName());
        assertTrue(draft.getBooleanExtra("extra_demanddraft", false));
    }

    @Test
    public void demandDraftIsKeptAndSentLater() {
        String user = login("tester", "test123");
        DemandGameActivity form = start(DemandGameActivity.class, new Intent().putExtra("extra_demanddraft", true));
        assertEquals("预存", ((Button) form.findViewById(R.id.btn_check)).getText().toString());
        assertTrue(Backend.waitFor(() -> form.userEntity != null));
        ((EditText) form.findViewById(R.id.et_gamename)).setText("先存着的点播");
        ((EditText) form.findViewById(R.id.et_gamefrom)).setText("http://example.org/later");
        ((EditText) form.findViewById(R.id.et_others)).setText("明天再提交");
        form.findViewById(R.id.btn_check).performClick();
        assertEquals("预存成功，请至我的点播处查看", toast());
        List<DemandGameEntity> drafts = JSON.parseArray(AppSettings.getPreferenceValue(form, "dianbo_" + user), DemandGameEntity.class);
        assertEquals("先存着的点播", drafts.get(0).getmTitle());

        NewUCContentActivity screen = (NewUCContentActivity) next(form);
        assertTrue(screen.getIntent().getBooleanExtra("extra_returnmydemand", false));
        rows(screen, 0); // page 0 loaded first: the page switch's request is dropped while one is in flight
        ((ViewPager) screen.findViewById(R.id.vp)).setCurrentItem(1);
        View draft = row(screen, 1, 0);
        assertEquals("待提交", ((TextView) draft.findViewById(R.id.tv_status)).getText().toString());
        draft.findViewById(R.id.rl_title).performClick();
        // Sent from the draft later: the server takes it and the draft is dropped.
        DemandGameActivity edit = (DemandGameActivity) next(screen);
        assertEquals(0, edit.getIntent().getIntExtra("extra_draftid", -1));
        assertEquals("http://example.org/later", ((EditText) edit.findViewById(R.id.et_gamefrom)).getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.findViewById(R.id.btn_check).performClick();
        assertTrue(Backend.waitFor(() -> "点播成功，请等待处理".equals(toast())));
        assertEquals("[]", AppSettings.getPreferenceValue(edit, "dianbo_" + user));
    }

    /** Offline the profile never arrives, and a draft is still saved, without the poster's name. */
    @Test
    public void demandDraftIsSavedWithoutTheProfile() {
        String user = login("tester", "test123");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DemandGameActivity form = start(DemandGameActivity.class, new Intent().putExtra("extra_demanddraft", true));
        ((EditText) form.findViewById(R.id.et_gamename)).setText("离线存的点播");
        ((EditText) form.findViewById(R.id.et_gamefrom)).setText("http://example.org/offline");
        ((EditText) form.findViewById(R.id.et_others)).setText("联网后再提交");
        form.findViewById(R.id.btn_check).performClick();
        assertEquals("预存成功，请至我的点播处查看", toast());
        List<DemandGameEntity> drafts = JSON.parseArray(AppSettings.getPreferenceValue(form, "dianbo_" + user), DemandGameEntity.class);
        assertEquals("离线存的点播", drafts.get(0).getmTitle());
    }

    @Test
    public void demandDetailShowsRepliesLinksAndTakesAReply() {
        login("albummaker", "album888");
        ActivityController<DemandGameDetailActivity> shown = Robolectric.buildActivity(DemandGameDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DemandGameDetailActivity.class).putExtra("extra_demandid", 1)).setup();
        DemandGameDetailActivity detail = shown.get();
        ListView list = detail.findViewById(R.id.reply_list);
        assertTrue(Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        assertEquals("求糖果方块修改版", ((TextView) detail.findViewById(R.id.comment_content)).getText().toString());
        ((TextView) detail.findViewById(R.id.reply_content)).setText("我也想要");
        detail.findViewById(R.id.rb_docomment).performClick();
        assertTrue(Backend.waitFor(() -> "回复成功".equals(toast())));
        DemandGameReplyAdapter replies = (DemandGameReplyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(Backend.waitFor(() -> "我也想要".equals(replies.getReplies().get(0).getmContent())));

        // A done demand whose result is an app id links to that app, and only once.
        detail.findViewById(R.id.tv_status).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(7, ((AppEntity) intent.getSerializableExtra("extra_app")).getAppId());
        shown.pause();
        AppDetailXuanTingActivity app = start(AppDetailXuanTingActivity.class, intent);
        assertTrue(Backend.waitFor(() -> app.findViewById(R.id.appdetail_area).getVisibility() == View.VISIBLE));
        assertNull(shadowOf(detail).getNextStartedActivity());

        // A demand still waiting links to its web page.
        DemandGameDetailActivity waiting = start(DemandGameDetailActivity.class, new Intent().putExtra("extra_demandid", 2));
        assertTrue(Backend.waitFor(() -> "想玩海岛建设类游戏".equals(((TextView) waiting.findViewById(R.id.comment_content)).getText().toString())));
        waiting.findViewById(R.id.tv_status).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    /** Logged out, a demand asks for a login in place of the reply box; back from logging in, the box is there. */
    @Test
    public void demandReplyBoxShowsAfterLoggingIn() {
        ActivityController<DemandGameDetailActivity> shown = Robolectric.buildActivity(DemandGameDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DemandGameDetailActivity.class).putExtra("extra_demandid", 1)).setup();
        DemandGameDetailActivity detail = shown.get();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_loginarea).getVisibility());
        detail.findViewById(R.id.rb_loginbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login("albummaker", "album888");
        shown.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        DemandGameDetailActivity back = shown.get();
        assertEquals(View.GONE, back.findViewById(R.id.reply_loginarea).getVisibility());
        ((TextView) back.findViewById(R.id.reply_content)).setText("登录后回复");
        back.findViewById(R.id.rb_docomment).performClick();
        assertTrue(Backend.waitFor(() -> "回复成功".equals(toast())));
    }

    @Test
    public void feedbackIsSentAndEmptyTextRefused() {
        FeedbackActivity screen = start(FeedbackActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.et_feedback)).setText("  ");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(screen.getString(R.string.feedback_hint), toast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_feedback)).setText("下载速度有点慢");
        screen.findViewById(R.id.btn_send).performClick();
        assertTrue(Backend.waitFor(screen::isFinishing));
        assertEquals(screen.getString(R.string.feedback_success), toast());
    }
}
