/*
 * Robolectric tests drive the app's comment screens end to end against the test backend. Requests
 * go out through the app's own RequestManager, and answers are awaited by polling with
 * Backend.waitFor. Static helpers log a user in, post comments or replies, and start activities
 * from the intents that screens hand out, so each test can seed data first and then inspect the
 * rows the UI binds. The logged-in user is kept in AppSettings, so the order of login calls
 * decides who a later screen acts as. CommunityTest reuses these static helpers.
 */
package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.database.TypeDao;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.ReplyEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.data.entity.CommentListEntity;
import com.drasaza.market.http.request.AddCommentRequest;
import com.drasaza.market.http.request.AddReplyRequest;
import com.drasaza.market.http.request.CommentListRequest;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.CommentsResponse;
import com.drasaza.market.http.response.DocommentResponse;
import com.drasaza.market.http.response.ReplyResponse;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.CommentActivity;
import com.drasaza.market.ui.activity.CommentDetailActivity;
import com.drasaza.market.ui.activity.LoginActivity;
import com.drasaza.market.ui.activity.ReplyActivity;
import com.drasaza.market.ui.adapter.CommentAdapter3;
import com.drasaza.market.ui.adapter.ReplyAdapter;
import com.drasaza.market.ui.fragment.CommentFragment;
import com.drasaza.market.util.broadcast.ActionReceiver;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Comments of an app, posting one with stars, a comment's thread and the old reply screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    @Before
    public void setUp() {
        // Runs before every test, so the backend is up before any helper sends a request.
        Backend.start();
    }

    /** Sends a request through the app's RequestManager and returns the reply it broadcasts. */
    static HttpResponse send(RequestBuilder request, HttpResponse response) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array, because the listener lambda can only capture effectively final locals
        // but still has to hand the reply back.
        HttpResponse[] got = new HttpResponse[1];
        ActionReceiver receiver = new ActionReceiver(app, new int[]{3});
        receiver.setListener(m -> {
            // Only a broadcast of the same response class with the same id is taken, so replies to
            // other requests in flight, including ones the screens send themselves, are ignored.
            if (m.obj.getClass() == response.getClass() && ((HttpResponse) m.obj).getId() == response.getId()) {
                got[0] = (HttpResponse) m.obj;
            }
        });
        // Executed only after the listener is set, so a reply broadcast straight away is still
        // caught.
        RequestManager.execute(app, request, response);
        // Fails the test if no matching reply arrives while Backend.waitFor polls.
        assertTrue(Backend.waitFor(() -> got[0] != null));
        receiver.unregister();
        return got[0];
    }

    /** Logs in with the app's LoginRequest and keeps the user id it returns, as the app's login does. */
    static String login(String user, String password) {
        // The LoginRequest reply carries a UserEntity, and its user id becomes the session.
        HttpResponse r = send(new LoginRequest(UserEntity.class, user, password, 1), new LoginResponse());
        String id = ((UserEntity) r.getBaseEntity()).getUserId();
        // Storing the id in AppSettings is what makes later screens act as this user. A later
        // login call replaces it, so the last login wins.
        AppSettings.setUserId(RuntimeEnvironment.getApplication(), id);
        return id;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass fills in the component, so an intent taken from another screen always points at
        // the requested type.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity the given one asked for, with the intent it passed. */
    static Activity next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later check does
        // not see it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is looked up from the intent's component name. An unknown name becomes an
            // AssertionError, so the test fails instead of having to declare a checked exception.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        // Returns the text of the most recent toast shown anywhere in the app. Tests therefore
        // compare right after the action, or poll until the expected text appears.
        return ShadowToast.getTextOfLatestToast();
    }

    /** A drag from the bottom of the view to above its top, as a finger scrolls a list down. */
    static void dragUp(View v) {
        // The touch starts 10 px above the bottom edge, moves up 200 px every 10 ms for ten steps,
        // then lifts 2000 px higher at 500 ms. For a view 1000 px tall the finger ends at y =
        // -1010, which scrolls to the end of a short list so it loads its next page.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() - 10, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, v.getHeight() - 10 - i * 200, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, v.getHeight() - 10 - 2000, 0));
    }

    private static AppDetailXuanTingActivity openApp(long appId) {
        // Only the id is set; the detail screen fetches everything else.
        AppEntity app = new AppEntity();
        app.setAppId(appId);
        return start(AppDetailXuanTingActivity.class, new Intent().putExtra("extra_app", app));
    }

    /** The comment page of an open app detail screen, once its first page has arrived. */
    private static CommentFragment comments(AppDetailXuanTingActivity activity) {
        CommentFragment[] f = new CommentFragment[1];
        assertTrue(Backend.waitFor(() -> {
            // Polls the fragment manager because the pager creates the comment page later. A page
            // counts only once it has a view and its all-comments list holds at least one comment,
            // so an app with no comments never passes.
            for (Fragment x : activity.getSupportFragmentManager().getFragments()) {
                if (x instanceof CommentFragment && x.getView() != null && ((CommentFragment) x).allComments.getComments().size() > 0) {
                    f[0] = (CommentFragment) x;
                }
            }
            return f[0] != null;
        }));
        return f[0];
    }

    private static RecyclerView list(CommentFragment page) {
        return page.getView().findViewById(R.id.new_list);
    }

    private static List<CommentEntity> shown(CommentFragment page) {
        // The adapter's items hold only comments; the header row is not one of them.
        return ((CommentAdapter3) list(page).getAdapter()).getItems();
    }

    /** The row of the n-th comment shown; -1 gives the header above them. */
    private static View row(CommentFragment page, int n) {
        // Adapter position 0 is the header, so n = 0 maps to position 1 and n = -1 to the header.
        // A row that is not laid out gives a null holder, and this line then throws.
        return list(page).findViewHolderForAdapterPosition(n + 1).itemView;
    }

    private static void installed(String packageName) {
        // Registers the package with the shadow package manager, so the app's installed-package
        // lookups find it at version 1.0.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void commentPageShowsTabsStarsAndPages() {
        // The comments are posted as this user, whose id each AddCommentRequest carries.
        String user = login("tester", "test123");
        // App 24 has no comments of its own: eleven with stars 2,3,4,5,1,2,3,4,5,1,2.
        for (int i = 1; i <= 11; i++) {
            // The star is i % 5 + 1, so i = 4 gives 5, i = 5 gives 1 and i = 11 gives 2. The
            // number in the content marks each comment, so the oldest can be picked out.
            send(new AddCommentRequest(CommentEntity.class, 24, 2, user, "第" + i + "条", i % 5 + 1, "1.0", 0, 1), new DocommentResponse());
        }
        CommentFragment page = comments(openApp(24));
        View head = row(page, -1);
        TextView all = head.findViewById(R.id.allComment), good = head.findViewById(R.id.goodComment), bad = head.findViewById(R.id.badComment);
        assertEquals("全部(11)", all.getText().toString());
        // The good tab counts stars of 3 and up: 3, 4 and 5 appear twice each, which makes 6.
        // Stars 1 and 2 make the other 5.
        assertEquals("好评(6)", good.getText().toString());
        assertEquals("差评(5)", bad.getText().toString());
        // The stars sum to 32, and 32 / 11 = 2.909, which is shown with one decimal as 2.9.
        assertEquals("2.9", ((TextView) head.findViewById(R.id.tv_point)).getText().toString());
        // The eleven comments hold two of each extreme star, 1 and 5, and 2 / 11 = 18.18%, shown
        // as 18%.
        assertEquals("18%", ((TextView) head.findViewById(R.id.perNum1)).getText().toString());
        // The first page holds ten comments.
        assertEquals(10, shown(page).size());

        dragUp(list(page));
        // The drag fetches the second page, which holds only the remaining comment.
        assertTrue(Backend.waitFor(() -> shown(page).size() == 11));
        // The last row is the first comment posted, so the list runs newest first.
        assertEquals("第1条", shown(page).get(10).getContent());

        bad.performClick();
        // Waits on the bad tab's own list, then checks the adapter, which must now show only stars
        // below 3.
        assertTrue(Backend.waitFor(() -> page.badComments.getComments().size() == 5));
        for (CommentEntity c : shown(page)) {
            assertTrue(c.getStar() < 3);
        }
        good.performClick();
        assertTrue(Backend.waitFor(() -> page.goodComments.getComments().size() == 6));
        for (CommentEntity c : shown(page)) {
            assertTrue(c.getStar() >= 3);
        }
    }

    /** App 1 has a five-star and a two-star comment: while the bad tab's page loads, the five-star one is not shown. */
    @Test
    public void badTabShowsNoGoodCommentWhileItsPageLoads() {
        CommentFragment page = comments(openApp(1));
        // Checked right after the tap without waiting: the rows shown before the bad page answers
        // must already leave out the five-star comment.
        row(page, -1).findViewById(R.id.badComment).performClick();
        for (CommentEntity c : shown(page)) {
            assertTrue(c.getStar() < 3);
        }
    }

    @Test
    public void likeMarksTheCommentAndCountsIt() {
        CommentFragment page = comments(openApp(7));
        CommentEntity first = shown(page).get(0);
        // The count is read before the like, so the check holds whatever the seeded value is.
        int good = first.getGood();
        row(page, 0).findViewById(R.id.rl_zan).performClick();
        // Waits until the shown item is marked as liked, which happens once the like has gone
        // through.
        assertTrue(Backend.waitFor(() -> shown(page).get(0).isHasZan()));
        assertEquals(good + 1, shown(page).get(0).getGood());
        // TypeDao keeps a local record of the liked comment under type 2.
        assertTrue(TypeDao.hasTypedItem(page.getActivity(), first.getCommentId(), 2));
        // The like control is disabled after one use, so a second tap cannot count twice.
        assertFalse(row(page, 0).findViewById(R.id.rl_zan).isEnabled());
        // The server counted it too.
        CommentFragment again = comments(openApp(7));
        // A fresh screen reloads from the server, so this is the server's count.
        assertEquals(good + 1, shown(again).get(0).getGood());
    }

    @Test
    public void reportSendsTheReasonOnce() {
        // Reporting is done as a logged-in user.
        login("gamer02", "pass1234");
        CommentFragment page = comments(openApp(19));
        row(page, 0).findViewById(R.id.tv_report).performClick();
        // The report dialog is the latest one shown, and et_vcode is its text field for the
        // reason.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_vcode)).setText("广告");
        dialog.findViewById(R.id.btn_check).performClick();
        // Polled, because the success toast comes with the server's answer.
        assertTrue(Backend.waitFor(() -> "举报成功".equals(toast())));
        assertFalse(dialog.isShowing());

        CommentFragment again = comments(openApp(19));
        row(again, 0).findViewById(R.id.tv_report).performClick();
        // Checked straight after the tap, so a second report on the same comment is refused on the
        // tap itself, even from a new screen.
        assertEquals("已举报!", toast());
    }

    @Test
    public void rowOpensItsThread() {
        AppDetailXuanTingActivity activity = openApp(3);
        CommentFragment page = comments(activity);
        CommentEntity first = shown(page).get(0);
        row(page, 0).performClick();
        // The tap only starts CommentDetailActivity; the test reads the intent instead of
        // launching the activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.getCommentId(), ((CommentEntity) intent.getSerializableExtra("extra_comment")).getCommentId());
        // extra_from carries the app id, 3.
        assertEquals(3, intent.getLongExtra("extra_from", 0));
        assertEquals(3, ((AppEntity) intent.getSerializableExtra("extra_appentity")).getAppId());
    }

    @Test
    public void postingAsksForLoginFirst() {
        // There is no login call here, so tapping to post shows the login toast and starts
        // LoginActivity instead of the form.
        AppDetailXuanTingActivity activity = openApp(1);
        // Waits for the first page, so the screen has finished loading before the tap.
        comments(activity);
        activity.findViewById(R.id.ll_docomment).performClick();
        assertEquals(activity.getString(R.string.detail_login1), toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void postCommentWithStarsThenCoolDown() {
        login("albummaker", "album888");
        installed("com.example.starexpedition");
        AppDetailXuanTingActivity activity = openApp(1);
        CommentFragment page = comments(activity);
        activity.findViewById(R.id.ll_docomment).performClick();
        // The form is started for a result with request code 1, and the app id travels as a long.
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        Intent asked = forResult.intent;
        assertEquals(1L, asked.getLongExtra("extra_app_id", 0));
        // Launched by hand from the captured intent, because Robolectric does not start it.
        CommentActivity form = start(CommentActivity.class, asked);
        form.findViewById(R.id.star4).performClick();
        ((EditText) form.findViewById(R.id.et)).setText("  四星好评，值得一玩  ");
        // The text was entered with spaces on both sides; the posted comment below has them
        // trimmed.
        form.findViewById(R.id.btn_comment).performClick();
        assertTrue(form.isFinishing());
        // The result carries the chosen star count, 4 from star4.
        assertEquals(4, shadowOf(form).getResultIntent().getIntExtra("extra_star", 0));

        // Feeding the form's result back is what makes the detail screen post the comment.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(Backend.waitFor(() -> "评论成功".equals(toast())));
        // Polls until the new comment, trimmed, is at the top of the list.
        assertTrue(Backend.waitFor(() -> !shown(page).isEmpty() && "四星好评，值得一玩".equals(shown(page).get(0).getContent())));
        assertEquals(4, shown(page).get(0).getStar());
        // The nickname is the one the server holds for the logged-in user.
        assertEquals("专题达人", shown(page).get(0).getNickname());

        // Within a minute a second comment is refused before the form opens.
        shadowOf(activity).getNextStartedActivity();
        // The started-activity queue was drained just above, so the null check below sees only
        // what this tap starts. The comment posted a moment ago set the cool-down.
        activity.findViewById(R.id.ll_docomment).performClick();
        assertEquals("您的提交速度过快，请稍后再试", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedCommentIsKeptAsDraft() {
        installed("com.example.starexpedition");
        // A session the server does not know (as after the password was changed elsewhere).
        AppSettings.setUserId(RuntimeEnvironment.getApplication(), "expired");
        AppDetailXuanTingActivity activity = openApp(1);
        comments(activity);
        activity.findViewById(R.id.ll_docomment).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result is built by hand the way CommentActivity returns it, with star 2 and
        // unfinished text.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("extra_star", 2).putExtra("extra_content", "没写完的评论"));
        // The server refuses the unknown session, and the screen answers with the login toast.
        assertTrue(Backend.waitFor(() -> "请先登录".equals(toast())));
        // A refused post sets no cool-down time.
        assertNull(AppSettings.getCommentColdTime(activity));

        // The same intent opens the form again, and the refused text comes back as a draft.
        CommentActivity form = start(CommentActivity.class, asked);
        assertEquals("没写完的评论", ((EditText) form.findViewById(R.id.et)).getText().toString());
    }

    @Test
    public void commentNeedsTextAndStars() {
        // Only extra_app_id is needed to open the form on its own.
        CommentActivity form = start(CommentActivity.class, new Intent().putExtra("extra_app_id", 1L));
        ((EditText) form.findViewById(R.id.et)).setText("   ");
        form.findViewById(R.id.star5).performClick();
        form.findViewById(R.id.btn_comment).performClick();
        // Text that is only spaces is refused first, even though a star is chosen.
        assertEquals(form.getString(R.string.detail_docomment_hint1), toast());
        form = start(CommentActivity.class, new Intent().putExtra("extra_app_id", 1L));
        ((EditText) form.findViewById(R.id.et)).setText("好");
        form.findViewById(R.id.btn_comment).performClick();
        // With text but no star, the star check refuses the comment and the form stays open.
        assertEquals("请为应用评星", toast());
        assertFalse(form.isFinishing());
    }

    /** Posts a comment on an app as the logged-in user and returns it as the app's list gives it. */
    private static CommentEntity postComment(String user, long appId, String content) {
        // The answer is not read; the list fetch below returns the comment with its server id.
        send(new AddCommentRequest(CommentEntity.class, appId, 1, user, content, 4, "1.0", 0, 1), new DocommentResponse());
        // Fetches the app's first comment page as this user, and the first comment whose content
        // matches is returned.
        CommentListEntity page = (CommentListEntity) send(new CommentListRequest(CommentListEntity.class, appId, 0, 1, user, 1, "", 1),
                new CommentsResponse(1)).getBaseEntity();
        for (CommentEntity c : page.getComments()) {
            if (c.getContent().equals(content)) return c;
        }
        // If nothing matches, the test fails with the content as the message.
        throw new AssertionError(content);
    }

    private static CommentDetailActivity openThread(CommentEntity comment, long appId) {
        AppEntity app = new AppEntity();
        app.setAppId(appId);
        // The extras are the same ones rowOpensItsThread sees a comment row send.
        return start(CommentDetailActivity.class, new Intent().putExtra("extra_comment", comment)
                .putExtra("extra_from", appId).putExtra("extra_appentity", app));
    }

    private static List<ReplyEntity> replies(CommentDetailActivity thread) {
        ListView list = thread.findViewById(R.id.reply_list);
        // The ListView wraps its adapter in a HeaderViewListAdapter because it has header or
        // footer views; the replies live in the wrapped ReplyAdapter.
        return ((ReplyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getReplies();
    }

    @Test
    public void threadPagesRepliesAndTakesOne() {
        String owner = login("gamer02", "pass1234");
        CommentEntity comment = postComment(owner, 4, "楼主的评论");
        for (int i = 1; i <= 11; i++) {
            // All eleven replies are by the comment's owner.
            send(new AddReplyRequest(ReplyEntity.class, comment.getCommentId(), owner, "", "回复" + i), new ReplyResponse(comment.getCommentId()));
        }
        // Switches the session, so the thread is read and answered by another user.
        login("tester", "test123");
        CommentDetailActivity thread = openThread(comment, 4);
        // The first page holds ten replies.
        assertTrue(Backend.waitFor(() -> replies(thread).size() == 10));
        // Newest first: the last reply sent is at the top, and the count shows all eleven.
        assertEquals("回复11", replies(thread).get(0).getContent());
        assertEquals("11", ((TextView) thread.findViewById(R.id.tv_Reply_count)).getText().toString());
        dragUp(thread.findViewById(R.id.reply_list));
        assertTrue(Backend.waitFor(() -> replies(thread).size() == 11));

        // Tapping a reply of someone else addresses the next reply to them.
        ListView list = thread.findViewById(R.id.reply_list);
        // Taps the item at position 1 of the list; the input's hint then names that reply's author
        // after an @.
        list.performItemClick(null, 1, 0);
        assertEquals("@夜行者", ((TextView) thread.findViewById(R.id.reply_content)).getHint().toString());
        ((TextView) thread.findViewById(R.id.reply_content)).setText("楼上说得对");
        thread.findViewById(R.id.rb_docomment).performClick();
        assertTrue(Backend.waitFor(() -> "回复成功".equals(toast())));
        assertTrue(Backend.waitFor(() -> "楼上说得对".equals(replies(thread).get(0).getContent())));
        // The input is cleared once a reply is sent.
        assertEquals("", ((TextView) thread.findViewById(R.id.reply_content)).getText().toString());

        ((TextView) thread.findViewById(R.id.reply_content)).setText("再说一句");
        thread.findViewById(R.id.rb_docomment).performClick();
        // A second reply sent straight after is refused by the cool-down, and the refusal shows on
        // the tap.
        assertEquals("您的提交速度过快，请稍后再试", toast());
    }

    /** The loading footer shown while the next page of replies loads takes no reply when tapped. */
    @Test
    public void threadLoadingFooterTapTakesNoReply() {
        String owner = login("gamer02", "pass1234");
        CommentEntity comment = postComment(owner, 4, "翻页中的评论");
        for (int i = 1; i <= 11; i++) {
            send(new AddReplyRequest(ReplyEntity.class, comment.getCommentId(), owner, "", "回复" + i), new ReplyResponse(comment.getCommentId()));
        }
        login("tester", "test123");
        CommentDetailActivity thread = openThread(comment, 4);
        // Waits for the first page, so the drag below starts the second.
        assertTrue(Backend.waitFor(() -> replies(thread).size() == 10));
        ListView list = thread.findViewById(R.id.reply_list);
        dragUp(list);
        // While the next page loads, the list has one footer, the loading row.
        assertEquals(1, list.getFooterViewsCount());
        TextView input = thread.findViewById(R.id.reply_content);
        CharSequence hint = input.getHint();
        // Header views come first and the ten loaded replies fill the next ten positions, so
        // header count + 10 is the footer.
        list.performItemClick(null, list.getHeaderViewsCount() + 10, 0);
        // The hint is unchanged, so the footer tap picked no reply.
        assertEquals(hint, input.getHint());
    }

    @Test
    public void threadLikeCountsOnceAndIsReturned() {
        // A new comment starts with no likes, so its thread shows 0.
        CommentEntity comment = postComment(login("tester", "test123"), 5, "求点赞");
        CommentDetailActivity thread = openThread(comment, 5);
        TextView count = thread.findViewById(R.id.tv_zan_count);
        assertEquals("0", count.getText().toString());
        // Page 1 arriving after the like would put the server's old count back: let it land first.
        assertTrue(Backend.waitFor(() -> thread.findViewById(R.id.tv_empty1).getVisibility() == View.VISIBLE));
        thread.findViewById(R.id.rl_zan).performClick();
        assertTrue(Backend.waitFor(() -> "1".equals(count.getText().toString())));
        // The like control is disabled after one use.
        assertFalse(thread.findViewById(R.id.rl_zan).isEnabled());
        assertTrue(TypeDao.hasTypedItem(thread, comment.getCommentId(), 2));
        // The back button finishes the screen with the comment id as a long under "CommentId".
        thread.findViewById(R.id.btn_back).performClick();
        assertEquals(comment.getCommentId(), shadowOf(thread).getResultIntent().getLongExtra("CommentId", 0));
    }

    @Test
    public void threadAsksLoggedOutUserToLogIn() {
        // An empty comment is enough for the logged-out layout, where the reply bar is hidden and
        // a login button takes its place.
        CommentDetailActivity thread = openThread(new CommentEntity(), 1);
        assertEquals(View.GONE, thread.findViewById(R.id.rl_docomment).getVisibility());
        thread.findViewById(R.id.rb_loginbtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldReplyScreenListsTheThreadAndPostsThroughTheCommentForm() {
        // login's id goes straight into postComment, so the comment is the user's own.
        CommentEntity comment = postComment(login("albummaker", "album888"), 6, "老界面的评论");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class).putExtra("extra_comment", comment);
        // Kept as a controller, so this screen can be destroyed before the reopen below.
        ActivityController<ReplyActivity> controller = Robolectric.buildActivity(ReplyActivity.class, intent).setup();
        ReplyActivity screen = controller.get();
        // Nothing in the app starts it: the manifest makes it reachable.
        assertNotNull(screen.getPackageManager().resolveActivity(screen.getIntent(), 0));
        // This list's adapter is the ReplyAdapter itself, not a wrapped one.
        ReplyAdapter shownReplies = (ReplyAdapter) ((ListView) screen.findViewById(R.id.lv)).getAdapter();
        // The thread loads with the comment itself as its first row.
        assertTrue(Backend.waitFor(() -> shownReplies.getCount() == 1));
        assertEquals("老界面的评论", shownReplies.getReplies().get(0).getContent());
        screen.findViewById(R.id.ll_docomment).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // Posting goes through the same CommentActivity form, with request code 1 and the reply
        // hint.
        assertEquals(1, asked.requestCode);
        CommentActivity form = start(CommentActivity.class, asked.intent);
        assertEquals(form.getString(R.string.detail_docomment_hint2), ((EditText) form.findViewById(R.id.et)).getHint().toString());
        // A star is picked because the form refuses text alone.
        form.findViewById(R.id.star3).performClick();
        ((EditText) form.findViewById(R.id.et)).setText("旧界面回复");
        form.findViewById(R.id.btn_comment).performClick();
        // Feeding the result back posts the reply, which is added after the comment's row.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertTrue(Backend.waitFor(() -> shownReplies.getCount() == 2));
        assertEquals("旧界面回复", shownReplies.getReplies().get(1).getContent());

        // Opened again, it lists the comment's replies from the server.
        controller.pause().stop().destroy();
        ReplyActivity again = Robolectric.buildActivity(ReplyActivity.class, intent).setup().get();
        ReplyAdapter listed = (ReplyAdapter) ((ListView) again.findViewById(R.id.lv)).getAdapter();
        // A fresh screen shows the comment plus the one reply, fetched from the server.
        assertTrue(Backend.waitFor(() -> listed.getCount() == 2));
        assertEquals("旧界面回复", listed.getReplies().get(1).getContent());
    }
}
