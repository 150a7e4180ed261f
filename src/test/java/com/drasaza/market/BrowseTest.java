package com.drasaza.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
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
import com.drasaza.market.ui.activity.NewHomeActivity;
import com.drasaza.market.ui.activity.OpenServiceActivity;
import com.drasaza.market.ui.fragment.UserCenterFragment;
import com.drasaza.market.ui.home.ChannelManager;
import com.drasaza.market.ui.home.HotSubjectView;
import com.drasaza.market.ui.home.LoveSubjectView;
import com.drasaza.market.ui.home.SubjectListView;
import com.drasaza.market.ui.widget.CustomView.ProgressButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing: channel and preset lists with their filter drawer, the home channels, categories, the open-server schedule. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void startBackend() {
        Backend.start();
        // the device's media player: the sounds the app plays (the daily reward's shake) last 400 ms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        freshHome();
    }

    /** The home shell's app-wide singletons (its "me" and album pages, the channel store) would keep an earlier test's screen. */
    static void freshHome() {
        for (Class<?> c : new Class<?>[]{UserCenterFragment.class, SubjectListView.class, HotSubjectView.class, LoveSubjectView.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ChannelManager.instance = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The 破解修改 home channel: AppListActivity with its extras lists the cracked and modded games; a row opens app detail, its button downloads. */
    @Test
    public void channelListOpensDetailAndDownloads() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class);
        intent.putExtra("style", 1);
        intent.putExtra("listName", "破解修改");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        assertEquals("破解修改", ((TextView) list.findViewById(R.id.btn_back)).getText().toString());
        ListView games = list.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> !rowTitles(games).isEmpty()));
        assertEquals(Arrays.asList("糖果方块", "魔法学院", "龙脉传说", "三国群雄录", "迷雾王座", "影刃", "赛车大亨"), rowTitles(games));

        games.getChildAt(1).findViewById(R.id.rl_list).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());

        games.getChildAt(1).findViewById(R.id.btn_download).performClick();
        DownloadEntity download = DownloadManager.getDownloadByAppId(list, 13);
        assertNotNull(download);
        assertTrue(download.getFileLink().endsWith("files/13.apk"));
    }

    /** A row bound to an app with a plain-text file link turns gray; bound again to an app that downloads, it takes the skin colour back. */
    @Test
    public void recycledRowTakesTheSkinColourBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class).putExtra("style", 1);
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        ListView games = list.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> !rowTitles(games).isEmpty()));
        BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) games.getAdapter()).getWrappedAdapter();
        ProgressButton button = games.getChildAt(0).findViewById(R.id.btn_download);
        AppEntity app = (AppEntity) button.getTag();
        String link = app.getFileLink();
        app.setFileLink("提取码 8x2k");
        rows.notifyDataSetChanged();
        rowTitles(games);
        assertEquals(Color.GRAY, button.getCurrentTextColor());

        app.setFileLink(link);
        rows.notifyDataSetChanged();
        rowTitles(games);
        assertSame(button, games.getChildAt(0).findViewById(R.id.btn_download));
        assertEquals(AppSettings.getSkinColor(list), button.getCurrentTextColor());
    }

    /** The filter drawer: the list's language stays preset, a game type picked there narrows the list to that type, and tapped again it no longer applies. */
    @Test
    public void filterDrawerNarrowsList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class);
        intent.putExtra("language", "cn");
        intent.putExtra("listName", "中文游戏");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        ListView games = list.findViewById(R.id.game_list);
        TableLayout types = list.findViewById(R.id.table3);
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() > 3 && types.getChildCount() > 0));
        int all = games.getAdapter().getCount();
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
        assertEquals(Arrays.asList("糖果方块", "像素农场物语", "方块跑酷"), rowTitles(games));

        // Tapped again, the type is deselected and no longer applied.
        casual.performClick();
        list.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() == all));
    }

    /** Sizes cleared in the filter drawer drop the size range set before: the list is whole again. */
    @Test
    public void filterDrawerClearedSizesWidenTheListAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListActivity.class).putExtra("listName", "全部游戏");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        ListView games = list.findViewById(R.id.game_list);
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() > 5));
        int all = games.getAdapter().getCount();
        ((TextView) list.findViewById(R.id.max_size)).setText("30");
        list.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() == 5));
        list.findViewById(R.id.btn_reset).performClick();
        list.findViewById(R.id.btn_confirm).performClick();
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() == all));
    }

    private static List<String> rowTitles(ListView list) {
        return texts(list, R.id.tv_title);
    }

    private static List<String> texts(ListView list, int id) {
        shadowOf(list).populateItems();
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
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        idle();
        LinearLayout bar = home.findViewById(R.id.mRadioGroup_content);
        assertEquals(Arrays.asList("破解修改", "最新游戏", "手游开服", "热门网游", "更多"), channelNames(bar));
        bar.getChildAt(4).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), edit.intent.getComponent().getClassName());

        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, edit.intent).setup().get();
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

    /** My channels keep at least four: with four, tapping one leaves it in place and says so. */
    @Test
    public void channelsKeepAtLeastFour() {
        ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        GridView mine = channels.findViewById(R.id.userGridView);
        shadowOf(mine).populateItems();
        assertEquals(4, mine.getAdapter().getCount());
        mine.performItemClick(mine.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("分类数量不得少于4个", ShadowToast.getTextOfLatestToast());
        assertEquals(4, mine.getAdapter().getCount());
        assertEquals(5, ((GridView) channels.findViewById(R.id.otherGridView)).getAdapter().getCount());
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
        View casual = discoverRow(home, "休闲");
        casual.findViewById(R.id.rl_categoryarea).performClick();
        AppTypeDetailActivity type = Robolectric.buildActivity(AppTypeDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView games = shownList(type);
        assertTrue(Backend.waitFor(() -> !rowTitles(games).isEmpty()));
        assertEquals(Arrays.asList("糖果方块", "像素农场物语", "猫咪咖啡馆", "方块跑酷"), rowTitles(games));
    }

    /** A category without second-level types (its value an empty object) opens with only the 全部 tab. */
    @Test
    public void categoryWithoutSecondLevelTypesOpensItsAllTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppTypeDetailActivity.class)
                .putExtra("apptype_first", "休闲_1_14").putExtra("apptype_second", "{}").putExtra("apptype_secondvalue", "0");
        AppTypeDetailActivity type = Robolectric.buildActivity(AppTypeDetailActivity.class, intent).setup().get();
        assertEquals(1, ((TabLayout) type.findViewById(R.id.tab_layout)).getTabCount());
        ListView games = shownList(type);
        assertTrue(Backend.waitFor(() -> rowTitles(games).size() == 4));
    }

    /** A second-level type of a category row opens AppTypeDetailActivity on that type's tab, listing only its apps. */
    @Test
    public void secondLevelTypeOpensItsTab() {
        NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
        GridView second = discoverRow(home, "休闲").findViewById(R.id.secondList);
        shadowOf(second).populateItems();
        TextView modded = second.getChildAt(1).findViewById(R.id.secondName);
        assertEquals("修改", modded.getText().toString());
        modded.performClick();
        AppTypeDetailActivity type = Robolectric.buildActivity(AppTypeDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TabLayout tabs = type.findViewById(R.id.tab_layout);
        assertEquals("修改", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        ListView games = shownList(type);
        assertTrue(Backend.waitFor(() -> games.getAdapter().getCount() > 0));
        assertEquals(Arrays.asList("糖果方块"), rowTitles(games));
    }

    /** The row of the discover page (home page 3) that shows the named category. */
    private static View discoverRow(NewHomeActivity home, String name) {
        ((ViewGroup) home.findViewById(R.id.bottom_alpha)).getChildAt(3).performClick();
        ListView categories = home.findViewById(R.id.lv_category);
        assertTrue(Backend.waitFor(() -> categories.getAdapter().getCount() > 0));
        shadowOf(categories).populateItems();
        for (int i = 0; i < categories.getChildCount(); i++) {
            TextView text = categories.getChildAt(i).findViewById(R.id.category_name);
            if (name.contentEquals(text.getText())) {
                return categories.getChildAt(i);
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The app list of the tab AppTypeDetailActivity shows. */
    private static ListView shownList(AppTypeDetailActivity type) {
        idle();
        for (Fragment f : type.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f.getView().findViewById(R.id.game_list);
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** Open-server schedule: today's servers, then the soon tab; an entry opens its app's detail. */
    @Test
    public void openServerSchedule() {
        OpenServiceActivity open = Robolectric.buildActivity(OpenServiceActivity.class).setup().get();
        ViewPager pager = open.findViewById(R.id.vp);
        ListView today = pager.getChildAt(0).findViewById(R.id.rlv_list);
        assertTrue(Backend.waitFor(() -> today.getAdapter().getCount() > 0));
        assertEquals(Arrays.asList("龙脉传说", "迷雾王座", "三国群雄录", "仙侠奇缘"), rowTitles(today));
        assertEquals("今天 10:00  12区  烈焰", ((TextView) today.getChildAt(0).findViewById(R.id.tv_info)).getText().toString());

        ((TabLayout) open.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ListView soon = pager.getChildAt(1).findViewById(R.id.rlv_list);
        assertTrue(Backend.waitFor(() -> soon.getAdapter() != null && soon.getAdapter().getCount() > 0));
        assertEquals(Arrays.asList("龙脉传说", "魔法学院", "仙侠奇缘", "深海探险队", "三国群雄录"), rowTitles(soon));
        soon.getChildAt(1).findViewById(R.id.rl_list).performClick();
        Intent detail = shadowOf(open).getNextStartedActivity();
        assertEquals(AppDetailXuanTingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(13, ((AppEntity) detail.getSerializableExtra("extra_app")).getAppId());
    }

    /** Pulling today's list to refresh and choosing the soon tab before the reply: the reply still ends today's refresh. */
    @Test
    public void openServerRefreshOfTodayEndsWhenTheSoonTabIsChosenMeanwhile() {
        OpenServiceActivity open = Robolectric.buildActivity(OpenServiceActivity.class).setup().get();
        ViewPager pager = open.findViewById(R.id.vp);
        ListView today = pager.getChildAt(0).findViewById(R.id.rlv_list);
        assertTrue(Backend.waitFor(() -> today.getAdapter().getCount() > 0));
        SwipeRefreshLayout pull = pager.getChildAt(0).findViewById(R.id.p2rlv);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        ((TabLayout) open.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(Backend.waitFor(() -> !pull.isRefreshing()));
        assertEquals(Arrays.asList("龙脉传说", "迷雾王座", "三国群雄录", "仙侠奇缘"), rowTitles(today));
    }
}
