package com.drasaza.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.common.DownloadManager;
import com.drasaza.market.data.entity.AppEntity;
import com.drasaza.market.data.entity.DownloadEntity;
import com.drasaza.market.ui.activity.AppDetailXuanTingActivity;
import com.drasaza.market.ui.activity.AppListActivity;
import com.drasaza.market.ui.activity.AppTypeDetailActivity;
import com.drasaza.market.ui.activity.ChannelActivity;
import com.drasaza.market.ui.home.ChannelManager;
import com.drasaza.market.ui.activity.MipcaActivityCapture;
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.OpenServiceActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void startBackend() {
        Backend.start();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The 中文游戏 home channel: AppListActivity with its extras lists the Chinese games; a row opens app detail, its button downloads. */
    @Test
    public void channelListOpensDetailAndDownloads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class);
        intent.putExtra("language", "cn");
        intent.putExtra("listName", "中文游戏");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        assertEquals("中文游戏", ((TextView) list.findViewById(R.id.btn_back)).getText().toString());
        ListView games = list.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() > 0));
        shadowOf(games).populateItems();
        List<String> titles = rowTitles(games);
        assertEquals(20, titles.size());
        assertFalse(titles.contains("极速漂移者"));
        assertEquals("糖果方块", titles.get(1));

        games.getChildAt(1).findViewById(R.id.rl_list).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(7, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());

        games.getChildAt(1).findViewById(R.id.btn_download).performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(list, 7);
        assertNotNull(download);
        assertTrue(download.getFileLink().endsWith("files/7.apk"));
    }

    /** The filter drawer: the list's language stays preset, a game type picked there narrows the list to that type. */
    @Test
    public void filterDrawerNarrowsList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class);
        intent.putExtra("language", "cn");
        intent.putExtra("listName", "中文游戏");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        ListView games = list.findViewById(R.id.game_list);
        TableLayout types = list.findViewById(R.id.table3);
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() > 0 && types.getChildCount() > 0));
        list.findViewById(R.id.btn_type).performClick();

        View casual = null;
        for (View v : types.getTouchables()) {
            if (v instanceof TextView && "休闲".contentEquals(((TextView) v).getText())) {
                casual = v;
            }
        }
        casual.performClick();
        list.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() == 3));
        shadowOf(games).populateItems();
        assertEquals(Arrays.asList("糖果方块", "像素农场物语", "方块跑酷"), rowTitles(games));
    }

    private static List<String> rowTitles(ListView list) {
        return texts(list, R.id.tv_title);
    }

    private static List<String> texts(ListView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(id);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Home channels: 更多 opens ChannelActivity for a result; a channel added and one dragged ahead are saved and shown on the home bar. */
    @Test
    public void customizeHomeChannels() {
        ChannelManager.instance = null;
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        idle();
        LinearLayout bar = home.findViewById(R.id.mRadioGroup_content);
        assertEquals(Arrays.asList("破解修改", "最新游戏", "手游开服", "热门网游", "更多"), channelNames(bar));
        bar.getChildAt(4).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), edit.intent.getComponent().getClassName());

        ActivityController<ChannelActivity> controller = Robolectric.buildActivity(ChannelActivity.class, edit.intent).setup();
        ChannelActivity channels = controller.get();
        GridView mine = channels.findViewById(R.id.userGridView);
        GridView others = channels.findViewById(R.id.otherGridView);
        shadowOf(others).populateItems();
        assertEquals("中文游戏", ((TextView) others.getChildAt(3).findViewById(R.id.text_item)).getText().toString());
        others.performItemClick(others.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, others.getAdapter().getCount());

        shadowOf(mine).populateItems();
        View from = mine.getChildAt(4), to = mine.getChildAt(2);
        assertEquals("中文游戏", ((TextView) from.findViewById(R.id.text_item)).getText().toString());
        touch(mine, MotionEvent.ACTION_DOWN, from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(mine, MotionEvent.ACTION_MOVE, to);
        touch(mine, MotionEvent.ACTION_UP, to);

        channels.onBackPressed();
        assertTrue(channels.isFinishing());
        shadowOf(home).receiveResult(edit.intent, shadowOf(channels).getResultCode(), shadowOf(channels).getResultIntent());
        idle();
        assertEquals(Arrays.asList("破解修改", "最新游戏", "中文游戏", "手游开服", "热门网游", "更多"), channelNames(bar));
    }

    private static void touch(View grid, int action, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<String> channelNames(ViewGroup bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(((TextView) bar.getChildAt(i).findViewById(R.id.text_item)).getText().toString());
        }
        return names;
    }

    /** Categories: the discover page lists CategoryRequest's types; one opens AppTypeDetailActivity, whose 全部 tab lists that type. */
    @Test
    public void categoryOpensTypeList() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottom_alpha)).getChildAt(3).performClick();
        idle();
        ListView categories = home.findViewById(R.id.lv_category);
        assertTrue(Backend.waitFor(() -> categories.getAdapter().getCount() > 0));
        shadowOf(categories).populateItems();
        View casual = null;
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView name = categories.getChildAt(i).findViewById(R.id.category_name);
            System.out.println("DBG " + name.getText());
            if ("休闲".contentEquals(name.getText())) {
                casual = categories.getChildAt(i);
            }
        }
        casual.findViewById(R.id.rl_categoryarea).performClick();
        Intent typeIntent = shadowOf(home).getNextStartedActivity();
        System.out.println("DBG " + typeIntent.getExtras());
        AppTypeDetailActivity type = Robolectric.buildActivity(AppTypeDetailActivity.class, typeIntent).setup().get();
        idle();
        ListView games = type.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() > 0));
        shadowOf(games).populateItems();
        assertEquals(Arrays.asList("糖果方块", "像素农场物语", "猫咪咖啡馆", "方块跑酷"), rowTitles(games));
    }

    /** Open-server schedule: today's servers, then the soon tab; an entry opens its app's detail. */
    @Test
    public void openServerSchedule() {
        OpenServiceActivity open = Robolectric.buildActivity(OpenServiceActivity.class).setup().get();
        ViewPager pager = open.findViewById(R.id.vp);
        ListView today = pager.getChildAt(0).findViewById(R.id.rlv_list);
        assertTrue(Backend.waitFor(() -> today.getAdapter().getCount() > 0));
        shadowOf(today).populateItems();
        assertEquals(Arrays.asList("龙脉传说", "迷雾王座", "三国群雄录", "仙侠奇缘"), rowTitles(today));
        String info = ((TextView) today.getChildAt(0).findViewById(R.id.tv_info)).getText().toString();
        System.out.println("DBG " + info);

        ((TabLayout) open.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView soon = pager.getChildAt(1).findViewById(R.id.rlv_list);
        assertTrue(Backend.waitFor(() -> soon.getAdapter() != null && soon.getAdapter().getCount() > 0));
        shadowOf(soon).populateItems();
        assertEquals(Arrays.asList("龙脉传说", "魔法学院", "仙侠奇缘", "深海探险队", "三国群雄录"), rowTitles(soon));
        soon.getChildAt(1).findViewById(R.id.rl_list).performClick();
        Intent detail = shadowOf(open).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    /** Search from the home search bar: hot words, suggestions from appname.db, results by key, the history and the daily search task. */
    @Test
    public void searchFromHomeBar() throws Exception {
        String mobile = AccountTest.newAccount("secret5");
        AppSettings.setUserId(RuntimeEnvironment.getApplication(), AccountTest.token(mobile, "secret5"));
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        home.findViewById(R.id.search_lab).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ViewGroup hot = search.findViewById(R.id.ll_hotStyle);
        assertTrue(Backend.waitFor(() -> hot.getChildCount() == 8));

        EditText input = search.findViewById(R.id.et_search);
        input.setText("方块");
        ListView suggestions = search.findViewById(R.id.search_lv);
        shadowOf(suggestions).populateItems();
        assertEquals(Arrays.asList("糖果方块", "方块跑酷"), texts(suggestions, R.id.tvData));
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1);

        ListView results = search.findViewById(R.id.lv);
        assertTrue(Backend.waitFor(() -> results.getAdapter().getCount() > 0
                && !AppSettings.getDailySearchGame(search).isEmpty()));
        shadowOf(results).populateItems();
        assertEquals(Arrays.asList("方块跑酷"), texts(results, R.id.tv_title));
        input.setText("");
        assertEquals("方块跑酷", ((TextView) ((ViewGroup) ((ViewGroup) search.findViewById(R.id.ll_historyStyle)).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    /** Scan from the home feed's scan icon: a QR code with an app page link opens that app's detail. */
    @Test
    public void scanOpensAppDetail() throws Exception {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(10, scan.requestCode);
        assertEquals(MipcaActivityCapture.class.getName(), scan.intent.getComponent().getClassName());

        ActivityController<MipcaActivityCapture> controller = Robolectric.buildActivity(MipcaActivityCapture.class, scan.intent).setup();
        MipcaActivityCapture capture = controller.get();
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(640, 480);
        camera.setParameters(parameters);
        shadowOf(camera).invokePreviewCallback(qrFrame("http://m.gamesite-one.example/Android/View/123", 640, 480));
        assertTrue(Backend.waitFor(capture::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        controller.pause().stop().destroy();

        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, result);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(123, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    /** An NV21 camera frame, white, with a QR code of text in the middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 0xFF);
        Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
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
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("返回", ((TextView) web.findViewById(R.id.btn_back)).getText().toString());
        android.webkit.WebView page = (android.webkit.WebView) ((android.view.ViewGroup) web.findViewById(R.id.wv)).getChildAt(0);
        assertEquals("http://m.appstore.example/news/1.html", shadowOf(page).getLastLoadedUrl());

        // Robolectric's WebView loads nothing and keeps no history by itself: record each page as the engine would.
        shadowOf(page).pushEntryToHistory("http://m.appstore.example/news/1.html");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.appstore.example/news/2.html"));
        assertEquals("http://m.appstore.example/news/2.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("http://m.appstore.example/news/2.html");

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        web.dispatchKeyEvent(back);
        assertEquals("http://m.appstore.example/news/1.html", page.getUrl());
        assertFalse(web.isFinishing());
        web.dispatchKeyEvent(back);
        assertTrue(web.isFinishing());
    }
}
