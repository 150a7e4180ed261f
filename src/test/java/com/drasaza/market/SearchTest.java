/*
 * Drives the search, QR scan and web page screens under Robolectric, with network answers coming
 * from Backend, which every test starts first. Each screen is built with
 * Robolectric.buildActivity. When a click starts another screen, the shadow records the intent,
 * and the test builds the next screen from it, so one test follows the user from screen to screen.
 * Answers that arrive later are polled with Backend.waitFor, and each test asserts its boolean
 * result. Work a screen posts to the main thread is run by idle, and the scan test feeds the
 * camera a frame built by qrFrame.
 */
package com.drasaza.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.MipcaActivityCapture;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.SearchActivity;
import com.drasaza.market.ui.activity.WebActivity;
import com.drasaza.market.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Finding apps: search, the QR scan and the in-app web page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startBackend() {
        Backend.start();
        // the device's media player: the sounds the app plays (the daily reward's shake) last 400 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        BrowseTest.freshHome();
    }

    /**
     * Runs every task waiting on the main looper, so work a screen posted during setup is done
     * before the test clicks anything.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads, top to bottom, the text of the view with the given id in each child row.
     * populateItems first makes the list build its rows from the adapter, because no real layout
     * pass runs. Rows without that view are skipped rather than failing.
     */
    private static List<String> texts(ListView list, int id) {
        shadowOf(list).populateItems();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Search from the home search bar: hot words, suggestions from appname.db, results by key, the history and the daily search task. */
    @Test
    public void searchFromHomeBar() throws Exception {
        // A new account, logged in by storing its token as the user id, so the search below can
        // count toward that user's daily search task.
        String mobile = AccountTest.newAccount("secret5");
        AppSettings.setUserId(RuntimeEnvironment.getApplication(), AccountTest.token(mobile, "secret5"));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.search_lab).performClick();
        // The search bar starts SearchActivity, and the recorded intent is reused to build that
        // screen, so whatever the home screen put on it arrives as it would on a device.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup hot = search.findViewById(R.id.ll_hotStyle);
        // The hot words arrive from the backend after the screen is up, so the test polls until
        // the container holds exactly 8 of them.
        assertTrue(Backend.waitFor(() -> hot.getChildCount() == 8));

        EditText input = search.findViewById(R.id.et_search);
        // Typing alone, with no tap on search, fills the suggestion list with two names containing
        // the keyword, in this order.
        input.setText("方块");
        ListView suggestions = search.findViewById(R.id.search_lv);
        assertEquals(Arrays.asList("糖果方块", "方块跑酷"), texts(suggestions, R.id.tvData));
        // Picking the second suggestion (position 1, id 1) searches for that name, which also
        // makes it the newest history entry.
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);

        ListView results = search.findViewById(R.id.lv);
        // The wait also covers the daily search task: the searched game must be recorded in
        // AppSettings, not only listed.
        assertTrue(Backend.waitFor(() -> results.getAdapter().getCount() > 0
                && AppSettings.getDailySearchGame(search) != null));
        assertEquals(Arrays.asList("方块跑酷"), texts(results, R.id.tv_title));
        // Emptying the input brings the history back. Its first row's first child holds the newest
        // keyword, which is the suggestion picked above.
        input.setText("");
        assertEquals("方块跑酷", ((TextView) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.ll_historyStyle)).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /** A blank keyword is refused with a prompt; a keyword nothing matches says so and shows no results. */
    @Test
    public void searchRefusesBlankAndReportsNoResults() {
        // Built without an intent, straight onto the search screen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.lv);
        // Spaces alone count as blank. The refusal toast is checked right after the click, with no
        // wait, so it comes before any request.
        input.setText("   ");
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.search_prompt), ShadowToast.getTextOfLatestToast());

        input.setText("没有这个游戏");
        search.findViewById(R.id.tv_search).performClick();
        // The empty-result toast appears only after the backend answers, so it is polled for, and
        // the adapter is then left with no rows.
        assertTrue(Backend.waitFor(() -> search.getString(R.string.search_empty).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, results.getAdapter().getCount());
    }

    /** A new search made while the next page of the last one is still loading shows the new keyword's results. */
    @Test
    public void newSearchWhileTheNextPageLoadsShowsTheNewResults() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_search);
        ListView results = search.findViewById(R.id.lv);
        // This keyword matches more than one page, and its first page holds 20 rows.
        input.setText("example");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Backend.waitFor(() -> results.getAdapter().getCount() == 20));
        // Scrolled near the end of page 1, which asks for page 2.
        assertTrue(Backend.waitFor(() -> results.getChildCount() > 0));
        // Selects so that three rows stay below the visible ones. With 6 rows on screen, 20 - 6 -
        // 3 = 11, which shows rows 11 to 16.
        results.setSelection(20 - results.getChildCount() - 3);
        // No frame is drawn on its own, so an explicit measure and layout at the current size
        // apply the selection now. The list then sits scrolled as a user's would before the next
        // search.
        results.measure(View.MeasureSpec.makeMeasureSpec(results.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(results.getHeight(), View.MeasureSpec.EXACTLY));
        results.layout(results.getLeft(), results.getTop(), results.getRight(), results.getBottom());

        // The new keyword is searched while the page-2 request may still be pending. The list must
        // end up holding the single match, not the old keyword's page 2 appended to it.
        input.setText("方块跑酷");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Backend.waitFor(() -> results.getAdapter().getCount() == 1));
        assertEquals(Arrays.asList("方块跑酷"), texts(results, R.id.tv_title));
    }

    /** Scan from the home feed's scan icon: a QR code with an app page link opens that app's detail. */
    @Test
    public void scanOpensAppDetail() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        // Lets the home feed finish what it posted during setup, so the scan icon is in place and
        // wired before the click.
        idle();
        home.findViewById(R.id.iv_scan).performClick();
        // The scan is started for a result with request code 10. The same intent is handed back to
        // receiveResult later, so the code matches.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10, scan.requestCode);
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup();
        MipcaActivityCapture capture = controller.get();
        // The device: the preview surface appears, and the camera gives 640x480 frames, one holding a QR code.
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Each registered surface callback is called by hand with the view's holder, because the
        // test's surface is never created on its own. The camera is read only after this.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The Camera the capture screen holds, read from CameraManager's private camera field.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        // The preview size must match the 640 by 480 frame built below, so the decoder reads the
        // bytes in the layout qrFrame gave them.
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        // One preview frame carrying a QR code of an app page link whose trailing number is 5.
        shadowOf(camera).invokePreviewCallback(qrFrame("http://m.gamesite-one.example/Android/View/5", 640, 480));
        // A successful decode finishes the capture screen with RESULT_OK and puts the decoded text
        // in its result intent.
        assertTrue(Backend.waitFor(capture::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        // The capture screen goes through pause, stop and destroy, as leaving it would, before the
        // result reaches home.
        controller.pause().stop().destroy();

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        // The app id comes from the scanned link's last path segment, 5.
        assertEquals(5, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    /** A scanned code holding another web address opens it in WebActivity. */
    @Test
    public void scanWebAddressOpensWebPage() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        // This result is made by hand, with the decoded text under the result key, so the camera
        // is skipped. A link that is not an app page is passed on unchanged as extra_url.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "http://m.appstore.example/news/1.html"));
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://m.appstore.example/news/1.html", web.getStringExtra("extra_url"));
    }

    /** An NV21 camera frame, white, with a QR code of text in the middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 size is a full luma plane of width * height bytes plus half as many interleaved
        // chroma bytes. For 640 by 480 that is 307200 + 153600 = 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma 0xFF makes every pixel white, and 0x80 in the chroma plane is the neutral value, so
        // the frame stays grey-scale.
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        // Centres the code: for 640 by 480 and a 240-square matrix, left = 200 and top = 120.
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Only the luma byte of a dark module is set to 0. Chroma stays neutral, so black
                // modules sit on white.
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    /** A web page opens in place; a link inside it stays in the page, and back steps back through it before leaving. */
    @Test
    public void webPageBackNavigation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("extra_title", "返回");
        intent.putExtra("extra_url", "http://m.appstore.example/news/1.html");
        // The title extra becomes the back button's text, and extra_url is loaded as the first
        // page.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("返回", ((TextView) web.findViewById(R.id.btn_back)).getText().toString());
        // R.id.wv is a container, and its first child is the platform WebView whose shadow records
        // loads and history.
        android.webkit.WebView page = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.wv)).getChildAt(0);
        assertEquals("http://m.appstore.example/news/1.html", shadowOf(page).getLastLoadedUrl());

        // Robolectric's WebView loads nothing and keeps no history by itself: record each page as the engine would.
        shadowOf(page).pushEntryToHistory("http://m.appstore.example/news/1.html");
        // The page's client takes the link itself by returning true, and loads it in the same view
        // instead of handing it elsewhere.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.appstore.example/news/2.html"));
        assertEquals("http://m.appstore.example/news/2.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("http://m.appstore.example/news/2.html");

        // Only ACTION_DOWN is sent, and each dispatch is handled as one back press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.dispatchKeyEvent(back);
        // With two history entries, the first back returns to page 1 and leaves the screen open.
        assertEquals("http://m.appstore.example/news/1.html", page.getUrl());
        assertFalse(web.isFinishing());
        // With one entry left, back has nowhere to go in the page and finishes the screen.
        web.dispatchKeyEvent(back);
        assertTrue(web.isFinishing());
    }
}
